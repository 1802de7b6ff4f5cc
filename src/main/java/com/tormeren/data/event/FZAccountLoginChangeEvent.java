/*
 * Event with a single login flag that stays false until assigned.
 */
package com.tormeren.data.event;

public class FZAccountLoginChangeEvent {
    public boolean login;
}

package com.tormeren.data.event;

/**
 * Carries no data; the event type itself is the whole signal.
 */
public class ActivityQuitEvent {
}

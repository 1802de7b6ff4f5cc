/*
 * Stand-in for Matisse's IncapableCause (com.zhihu.matisse, not served): why a Filter refuses an
 * item; the picker shows the message.
 */
package com.zhihu.matisse.internal.entity;

public class IncapableCause {

    public final String message;

    public IncapableCause(String message) {
        this.message = message;
    }
}

package com.tormeren.data.bean;

public class UnreadMessageBean {
    /**
     * A single count; it stays 0 when the JSON lacks the field.
     */
    private int total;

    public int getTotal() {
        return total;
    }
}

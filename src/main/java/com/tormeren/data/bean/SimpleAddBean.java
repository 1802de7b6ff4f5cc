package com.tormeren.data.bean;

public class SimpleAddBean extends BaseAddBean {

    /**
     * Type 3, against ContentAddBean's 1; this class carries no fields of its own.
     */
    @Override
    public int getType() {
        return 3;
    }
}

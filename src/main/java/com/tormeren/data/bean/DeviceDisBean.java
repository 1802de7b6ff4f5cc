/*
 * Pairs a display name with an int icon value.
 */
package com.tormeren.data.bean;

public class DeviceDisBean {
    public String name;
    public int icon;
}

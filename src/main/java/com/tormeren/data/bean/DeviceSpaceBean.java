package com.tormeren.data.bean;

/**
 * usable and total are longs, wide enough for storage sizes that would overflow an int.
 */
public class DeviceSpaceBean {
    public long usable;
    public long total;
}

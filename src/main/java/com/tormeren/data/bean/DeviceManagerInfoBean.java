package com.tormeren.data.bean;

/**
 * One help shortcut of the device home: its icon, title and web page.
 */
public class DeviceManagerInfoBean {
    /**
     * resId is the icon's Android resource id; notice is the title shown.
     */
    public int resId;
    public String notice;
    public String url;
}

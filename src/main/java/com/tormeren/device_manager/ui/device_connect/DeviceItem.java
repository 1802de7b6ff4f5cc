/*
 * Holds the icon and name resource ids for one device entry, which DeviceListAdapter reads to fill
 * a row.
 */
package com.tormeren.device_manager.ui.device_connect;

/**
 * 设备界面 模块化 item 的传入实体
 */

public class DeviceItem {
    private int iconRes;
    private int nameRes;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }
}

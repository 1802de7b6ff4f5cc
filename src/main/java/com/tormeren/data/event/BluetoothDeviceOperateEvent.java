/*
 * Device event that pairs a byte array with a UUID; the array reference is stored exactly as
 * passed in.
 */
package com.tormeren.data.event;

import java.util.UUID;

public class BluetoothDeviceOperateEvent extends BaseDeviceEvent {
    /*代表读取到的数据的值*/
    public byte[] value;
    /*代表当前操作的特征值*/
    public UUID uuid;

    public BluetoothDeviceOperateEvent(byte[] value, UUID uuid) {
        this.value = value;
        this.uuid = uuid;
    }

}

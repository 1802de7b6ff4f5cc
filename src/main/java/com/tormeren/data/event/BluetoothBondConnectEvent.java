/*
 * Device event with a bond state code and a device address. The only constructor always overwrites
 * both initial values.
 */
package com.tormeren.data.event;

public class BluetoothBondConnectEvent extends BaseDeviceEvent {
    /**
     * 存储连接或断开
     */
    public int state = 0;
    public String address = "";

    public BluetoothBondConnectEvent(int state, String address) {
        this.state = state;
        this.address = address;
    }
}

/*
 * Connection snapshot for a Bluetooth controller: connected flag, name, MAC address, mode,
 * firmware version and two flags. The one-argument constructor leaves the other fields at their
 * defaults: driver mode, systemConnection true, supportTOrAutoDfu false and null strings. reset()
 * clears only some of these fields, while equals and hashCode compare all seven.
 */
package com.tormeren.data.event;

import com.google.common.base.Objects;

import java.io.Serializable;

public class BluetoothConnectStateEvent extends BaseDeviceEvent implements Serializable {

    /**
     * Only these two mode values are named; any other connectMode makes both isTMode() and
     * isDriverMode() return false.
     */
    public final static int CONNECT_T_MODE = 1;
    public final static int CONNECT_DRIVER_MODE = 2;

    /*是否连接 */
    public boolean connected;
    /*连接的手柄名称 */
    public String name;
    /*连接的手柄蓝牙mac地址 */
    public String macAddress;
    /*连接协议*/
    public int connectMode = CONNECT_DRIVER_MODE;
    /*蓝牙固件版本*/
    public String firmwareVersion;
    /**
     * 设备是否支持0time连接方式和bledfu方式
     */
    public boolean supportTOrAutoDfu = false;
    /*true表示系统连接，false表示app连接 */
    public boolean systemConnection = true;


    public BluetoothConnectStateEvent(boolean connected) {
        this.connected = connected;
    }

    public BluetoothConnectStateEvent(boolean connected, String name, String macAddress, String firmwareVersion, boolean supportTOrAutoDfu, int connectMode, boolean systemConnection) {
        this.connected = connected;
        this.name = name;
        this.macAddress = macAddress;
        this.firmwareVersion = firmwareVersion;
        this.supportTOrAutoDfu = supportTOrAutoDfu;
        this.connectMode = connectMode;
        this.systemConnection = systemConnection;
    }

    /**
     * Keeps firmwareVersion, supportTOrAutoDfu and systemConnection unchanged. It sets name and
     * macAddress to empty strings rather than null, so a reset event does not equal new
     * BluetoothConnectStateEvent(false), whose strings are null.
     */
    public void reset() {
        this.connected = false;
        this.name = "";
        this.macAddress = "";
        // 2 is CONNECT_DRIVER_MODE, the same value as the field's default.
        this.connectMode = 2;
    }

    public boolean isTMode() {
        return connectMode == CONNECT_T_MODE;
    }

    public boolean isDriverMode() {
        return connectMode == CONNECT_DRIVER_MODE;
    }

    @Override
    public String toString() {
        return "BluetoothConnectStateEvent{" +
                "connected=" + connected +
                ", name='" + name + '\'' + ", macAddress='" + macAddress + '\'' + ", connectMode=" + connectMode + ", firmwareVersion='" + firmwareVersion + '\'' + ", supportTOrAutoDfu=" + supportTOrAutoDfu + ", systemConnection=" + systemConnection + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a base instance.
        if (o == null || getClass() != o.getClass()) return false;
        BluetoothConnectStateEvent that = (BluetoothConnectStateEvent) o;
        // Guava's Objects.equal treats two nulls as equal, so two events from the one-argument
        // constructor compare equal when their connected flags match.
        return connected == that.connected && connectMode == that.connectMode && supportTOrAutoDfu == that.supportTOrAutoDfu && systemConnection == that.systemConnection && Objects.equal(name, that.name) && Objects.equal(macAddress, that.macAddress) && Objects.equal(firmwareVersion, that.firmwareVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(connected, name, macAddress, connectMode, firmwareVersion, supportTOrAutoDfu, systemConnection);
    }
}

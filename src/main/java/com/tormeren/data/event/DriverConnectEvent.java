/*
 * Device event with a driver-connection flag and a driver version, which start at false and 0
 * because no constructor sets them.
 */
package com.tormeren.data.event;

public class DriverConnectEvent extends BaseDeviceEvent {
    public boolean connectByDriver;
    public int driverVersion;

    @Override
    public String toString() {
        return "DriverConnectEvent{" +
                "connectByDriver=" + connectByDriver +
                ", driverVersion=" + driverVersion +
                '}';
    }
}

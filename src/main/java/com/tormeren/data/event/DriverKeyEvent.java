/*
 * Device event carrying a single integer key id, set by the constructor.
 */
package com.tormeren.data.event;

public class DriverKeyEvent extends BaseDeviceEvent {
    public int keyId;

    public DriverKeyEvent(int keyId) {
        this.keyId = keyId;
    }
}

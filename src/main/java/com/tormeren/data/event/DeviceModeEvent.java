/*
 * Device event carrying a single integer mode, set by the constructor and printed by toString.
 */
package com.tormeren.data.event;

public class DeviceModeEvent extends BaseDeviceEvent {
    public int deviceMode;

    public DeviceModeEvent(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    @Override
    public String toString() {
        return "DeviceModeEvent{" +
                "deviceMode=" + deviceMode +
                '}';
    }
}

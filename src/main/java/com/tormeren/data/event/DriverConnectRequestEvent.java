package com.tormeren.data.event;

/**
 * The driver's answer to a connect request; active stays false until the sender sets it.
 */
public class DriverConnectRequestEvent extends BaseDeviceEvent {
    /**
     * Defaults to false, so an event whose sender never sets it reads as inactive.
     */
    public boolean active;
}

/*
 * Device event carrying a single integer state code, assigned by the constructor.
 */
package com.tormeren.data.event;

public class UsbStateEvent extends BaseDeviceEvent {

    public UsbStateEvent(int usbState) {
        this.usbState = usbState;
    }

    public int usbState;


}

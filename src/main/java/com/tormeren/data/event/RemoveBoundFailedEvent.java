/*
 * Device event wrapping a BluetoothDevice. The field is package-private with no getter, so outside
 * this package the device shows up only through toString.
 */
package com.tormeren.data.event;

import android.bluetooth.BluetoothDevice;

public class RemoveBoundFailedEvent extends BaseDeviceEvent {
    BluetoothDevice mBluetoothDevice;

    public RemoveBoundFailedEvent(BluetoothDevice mBluetoothDevice) {
        this.mBluetoothDevice = mBluetoothDevice;
    }

    @Override
    public String toString() {
        return "RemoveBoundFailedEvent{" +
                "mBluetoothDevice=" + mBluetoothDevice +
                '}';
    }
}

/*
 * Pairs a Bluetooth device with one signal-strength reading held as a short. The no-argument
 * constructor leaves the device null and the reading 0.
 */
package com.tormeren.data.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙和RSSI
 *
 */

public class BluetoothDeviceWithRSSI {
    public BluetoothDevice mBluetoothDevice;
    public short mRSSI;


    public BluetoothDeviceWithRSSI() {
    }

    public BluetoothDeviceWithRSSI(BluetoothDevice bluetoothDevice, short RSSI) {
        mBluetoothDevice = bluetoothDevice;
        mRSSI = RSSI;
    }

}

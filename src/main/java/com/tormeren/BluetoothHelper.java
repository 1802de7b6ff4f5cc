package com.tormeren;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The state of Bluetooth and of the bond with a supported gamepad.
 */
public class BluetoothHelper {
    public static final int STATE_UNSUPPORTED = -2;
    public static final int STATE_OFF = -1;
    public static final int STATE_UNBONDED = 0;
    public static final int STATE_BONDED = 1;

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * deviceType -1 accepts any supported gamepad, otherwise only a gamepad of that type counts
     * as bonded.
     */
    public static int getBluetoothState(Context context, int deviceType) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Checked in order: no adapter, adapter off, then the bonds.
        if (adapter == null) {
            return STATE_UNSUPPORTED;
        }
        if (!adapter.isEnabled()) {
            return STATE_OFF;
        }
        // The first bonded device with a supported name decides. Names with no device type (-1)
        // never count.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            int type = BluetoothUtils.getDeviceType(device.getName());
            if (type >= 0 && (deviceType == -1 || type == deviceType)) {
                return STATE_BONDED;
            }
        }
        return STATE_UNBONDED;
    }
}

/*
 * Stand-in for the BLE gamepad, on Robolectric's Bluetooth shadows (the real one is hardware).
 * It advertises under its name with the "ready to pair" flag, bonds when asked, connects as a
 * HID device through the HID host profile, then offers the GATT services the app uses: the
 * Nordic UART service (write 6e400002, notify 6e400003 with its CCCD) and Device Information
 * (firmware revision 2a26). Every UART write the app makes is kept, and notify() sends a packet
 * to the app as the gamepad's notification.
 */
package com.tormeren.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GamepadStandIn {
    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final int HID_HOST = 4;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final String name;
    private final String firmware;
    private final List<byte[]> written = new CopyOnWriteArrayList<>();
    private final HidHost hidHost = new HidHost();
    private final java.util.concurrent.ExecutorService confirmations = java.util.concurrent.Executors.newSingleThreadExecutor();
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;

    public GamepadStandIn(Context context, String name, String address, String firmware) {
        this.context = context;
        this.name = name;
        this.firmware = firmware;
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileProxy(HID_HOST, hidHost);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(device).setCreatedBond(true);
    }

    public BluetoothDevice device() {
        return device;
    }

    /** The UART writes the app has made, in order. */
    public List<byte[]> written() {
        return written;
    }

    /**
     * One advertisement to every scan running: flags, manufacturer data whose first byte has bit 0
     * set while the gamepad waits to pair, and the name. False when no scan is running.
     */
    public boolean advertise(int rssi, boolean readyToPair) throws ReflectiveOperationException {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 5 + 2 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 4;
        record[4] = (byte) 0xFF;
        record[5] = 0x59;
        record[6] = 0x00;
        record[7] = (byte) (readyToPair ? 1 : 0);
        record[8] = (byte) (nameBytes.length + 1);
        record[9] = 0x09;
        System.arraycopy(nameBytes, 0, record, 10, nameBytes.length);
        ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, (Object) record);
        ScanResult result = new ScanResult(device, scanRecord, rssi, SystemClock.elapsedRealtimeNanos());
        boolean delivered = false;
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            delivered = true;
        }
        return delivered;
    }

    /** The user accepts pairing: the bond completes and the system says so. */
    public void acceptBond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        context.sendBroadcast(intent);
    }

    public boolean hidConnected() {
        return !hidHost.connected.isEmpty();
    }

    /**
     * Answers the app's GATT connection, once it has asked for one: connected, with the UART and
     * Device Information services. False while the app has not called connectGatt.
     */
    public boolean acceptGattConnection() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        if (gatts.isEmpty()) {
            return false;
        }
        if (gatt == gatts.get(gatts.size() - 1)) {
            return true;
        }
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Recorder());

        BluetoothGattService uart = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UART_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(UART_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(write);
        uart.addCharacteristic(notifyCharacteristic);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic firmwareCharacteristic = new BluetoothGattCharacteristic(FIRMWARE,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        firmwareCharacteristic.setValue(firmware.getBytes(StandardCharsets.UTF_8));
        info.addCharacteristic(firmwareCharacteristic);
        shadowGatt.addDiscoverableService(uart);
        shadowGatt.addDiscoverableService(info);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        shadowGatt.notifyConnection(device.getAddress());
        return true;
    }

    /** A notification from the gamepad on the UART notify characteristic. */
    public void notify(byte[] packet) {
        // This runs the app's callback within this call, on the caller's thread. Android delivers
        // notifications later, on a binder thread.
        notifyCharacteristic.setValue(packet);
        appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    /** Keeps each UART write as the gamepad receives it and hands every callback on to the app. */
    private class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            appCallback.onCharacteristicRead(g, characteristic, status);
        }

        /** The gamepad confirms a write a moment later, as a real link does, not within the call. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            if (UART_WRITE.equals(characteristic.getUuid())) {
                written.add(value);
            }
            // The confirmation carries a new characteristic holding the written value, so its
            // service is null and it has no descriptors. Android hands back the app's own
            // characteristic.
            confirmations.execute(() -> {
                BluetoothGattCharacteristic echo = new BluetoothGattCharacteristic(characteristic.getUuid(),
                        characteristic.getProperties(), characteristic.getPermissions());
                echo.setValue(value);
                appCallback.onCharacteristicWrite(g, echo, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
        }
    }

    /** The HID host profile: connecting the gamepad as an input device links it (ACL). */
    public class HidHost implements BluetoothProfile {
        final List<BluetoothDevice> connected = new CopyOnWriteArrayList<>();

        public boolean connect(BluetoothDevice target) {
            if (!connected.contains(target)) {
                connected.add(target);
                // Only ACL_CONNECTED is broadcast here, and at once. Android's HID host connects
                // asynchronously and also broadcasts its own connection state changes.
                Intent intent = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED);
                intent.putExtra(BluetoothDevice.EXTRA_DEVICE, target);
                context.sendBroadcast(intent);
            }
            return true;
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return new ArrayList<>(connected);
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            // The states are ignored, so connected devices come back whatever is asked. Android
            // returns only devices in one of the given states.
            return getConnectedDevices();
        }

        @Override
        public int getConnectionState(BluetoothDevice target) {
            return connected.contains(target) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        // the framework's own hooks of a profile proxy (hidden in the SDK)
        public void onServiceConnected(android.os.IBinder service) {
        }

        public void onServiceDisconnected() {
        }

        public BluetoothAdapter getAdapter() {
            return adapter;
        }
    }
}

/*
 * Stand-in for a gamepad in its bootloader (DFU mode), on Robolectric's Bluetooth shadows (the real
 * one is hardware). Once the DFU service connects, it offers Nordic's Secure DFU service (control
 * point 8ec90001 with notifications, packet 8ec90002) and answers its requests: packet receipt
 * setting, select, create, checksum (offset and CRC32 of what it received), execute. It keeps the
 * init packet and the image it was sent, and after the last execute it resets (disconnects).
 */
package com.tormeren.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class DfuTargetStandIn {
    static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MAX_OBJECT_SIZE = 4096;

    private final BluetoothDevice device;
    private final int linksBefore;
    private final ByteArrayOutputStream init = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private ByteArrayOutputStream current = init;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic controlPoint;
    private volatile int writes;

    /** The bootloader answers at this device's address, to the next GATT link the app opens. */
    public DfuTargetStandIn(BluetoothDevice device) {
        this.device = device;
        linksBefore = shadowOf(device).getBluetoothGatts().size();
    }

    public byte[] initPacket() {
        return init.toByteArray();
    }

    public byte[] image() {
        return image.toByteArray();
    }

    /** Answers the DFU service's connection: connected, with the Secure DFU service. */
    public boolean acceptConnection() {
        List<BluetoothGatt> links = shadowOf(device).getBluetoothGatts();
        if (links.size() <= linksBefore) {
            return false;
        }
        gatt = links.get(links.size() - 1);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Bootloader());
        BluetoothGattService dfu = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        dfu.addCharacteristic(controlPoint);
        dfu.addCharacteristic(new BluetoothGattCharacteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(dfu);
        shadowGatt.allowCharacteristicNotification(controlPoint);
        shadowGatt.notifyConnection(device.getAddress());
        return true;
    }

    private byte[] answer(byte[] request) {
        int op = request[0] & 0xFF;
        switch (op) {
            // Packet receipt notifications are accepted but never sent in this stub. Nordic's
            // bootloader sends a checksum notification after every that many packets.
            case 0x02: // packet receipt notifications
            case 0x04: // execute
                // Each data execute arms a reset, and the next control point write within 500 ms
                // cancels it. Nordic's bootloader resets once the data reach the size the init
                // packet names.
                if (op == 0x04 && current == image) {
                    resetSoon();
                }
                return new byte[]{0x60, (byte) op, 1};
            case 0x01: // create: a command object starts the init packet over, a data object goes on
                // The requested object size is ignored here, so objects over MAX_OBJECT_SIZE are
                // accepted. Nordic's bootloader refuses them.
                current = request[1] == 1 ? init : image;
                if (current == init) {
                    init.reset();
                }
                return new byte[]{0x60, 0x01, 1};
            case 0x06: // select: max size, offset and CRC of that object type
                ByteArrayOutputStream selected = request[1] == 1 ? init : image;
                return withInts(new byte[]{0x60, 0x06, 1}, MAX_OBJECT_SIZE, selected.size(), crc(selected));
            case 0x03: // checksum of the current object type
                return withInts(new byte[]{0x60, 0x03, 1}, current.size(), crc(current));
            default:
                return new byte[]{0x60, (byte) op, 2};
        }
    }

    /** After the last execute the bootloader starts the new image: the link drops. */
    private void resetSoon() {
        final int seen = ++writes;
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            if (writes == seen) {
                shadowOf(gatt).notifyDisconnection(device.getAddress());
            }
        }).start();
    }

    private static int crc(ByteArrayOutputStream bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes.toByteArray());
        return (int) crc.getValue();
    }

    private static byte[] withInts(byte[] head, int... values) {
        byte[] out = new byte[head.length + values.length * 4];
        System.arraycopy(head, 0, out, 0, head.length);
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < 4; b++) {
                out[head.length + i * 4 + b] = (byte) (values[i] >> (8 * b));
            }
        }
        return out;
    }

    /**
     * Takes each write as the bootloader receives it and hands every callback on to the app, in
     * order, a moment later and on the radio's own thread, as Android does.
     */
    private class Bootloader extends BluetoothGattCallback {
        private final ExecutorService radio = Executors.newSingleThreadExecutor();

        /** A radio answers a moment later, never within the call that asked. */
        private void later(Runnable callback) {
            radio.execute(() -> {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                callback.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            later(() -> appCallback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> appCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            later(() -> appCallback.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            later(() -> appCallback.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            later(() -> appCallback.onPhyUpdate(g, txPhy, rxPhy, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            if (PACKET.equals(characteristic.getUuid())) {
                current.write(value, 0, value.length);
                later(() -> appCallback.onCharacteristicWrite(g, characteristic, status));
                return;
            }
            writes++;
            byte[] response = answer(value);
            later(() -> {
                appCallback.onCharacteristicWrite(g, characteristic, status);
                controlPoint.setValue(response);
                appCallback.onCharacteristicChanged(g, controlPoint);
            });
        }
    }
}

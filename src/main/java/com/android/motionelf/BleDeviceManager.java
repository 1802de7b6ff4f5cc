/*
 * Manages one BLE gamepad link, from finding the device to tearing it down, and pushes the link's
 * state to the floating-window side of the app. A main-thread task repeats every two seconds and
 * checks devices already connected through a Bluetooth profile proxy. When an LE scan is started,
 * it picks the strongest supported advertiser and then bonds or connects to it; bond broadcasts
 * and delayed handler posts chain these steps together. Once GATT is connected, callbacks run
 * service discovery, the notification enable and a firmware read in turn, and incoming
 * notifications then update mode, touch and pointer state. Commands go out either through
 * writeGattData on the handler thread or through a batch queue drained by a dedicated writer
 * thread, while connectState, read on all these threads, gates scanning, connecting and sending.
 */
package com.android.motionelf;

import static com.tormeren.base.ui.LogHelper.logError;
import static com.tormeren.base.ui.LogHelper.logObject;
import static com.tormeren.base.ui.LogHelper.logWithoutTag;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.FloatRouter;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.UserManager;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.data.bean.FloatWindowSizeBean;
import com.tormeren.data.event.BluetoothBondConnectEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.data.event.BluetoothScanResultEvent;
import com.tormeren.data.event.FlyMouseEvent;
import com.tormeren.data.event.RemoveBoundFailedEvent;
import com.tormeren.float_window.R;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class BleDeviceManager {

    /**
     * Standard Client Characteristic Configuration descriptor. Notifications are switched on by
     * writing to it, and the confirmation of that write is what starts the firmware read.
     */
    private static final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Firmware Revision String characteristic, which lives in the Device Information
     * service below. It is read once per connection, after notifications are enabled.
     */
    private static final UUID firmwareVersionUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * UART-style service: the 0002 characteristic receives every command write, and the 0003
     * characteristic delivers the device's notifications.
     */
    private static final UUID uartServiceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID uartWriteCharUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID uartNotifyCharUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Progress of the writer thread through the batch at the head of the queue. packetSent becomes
     * true only after a packet's write call returns.
     */
    private volatile byte[] currentPacket;
    private volatile boolean packetSent;
    /**
     * Runs on its own HandlerThread. Connect steps, mode-command retry messages and most single
     * writes are posted here, so they run one after another and off the main thread.
     */
    private Handler bleHandler;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private Context context;
    /**
     * Only DISCONNECTED, CONNECTING and CONNECTED are used. Profile checks go ahead only in
     * DISCONNECTED, and the command senders only act in CONNECTED.
     */
    private int connectState = BluetoothProfile.STATE_DISCONNECTED;
    private BluetoothProfile bluetoothProfile;
    /**
     * Holds batches: each list is written packet by packet and removed only once the whole list
     * has gone out. The queue object also serves as the monitor for the writer thread's wait and
     * the enqueue methods' notify.
     */
    private final ConcurrentLinkedQueue<List<byte[]>> writeQueue = new ConcurrentLinkedQueue<>();
    private int maxRetries = 3;
    private String deviceName;
    private String deviceAddress;
    private String firmwareVersion;
    private boolean touchEnabled;
    /**
     * When true, an unbonded device gets createBond and is connected after the bond broadcast;
     * when false, GATT connects directly. The value is also passed to the mode packet builder, the
     * packet dispatcher and the state event.
     */
    private boolean autoBond = true;
    /**
     * Set from byte 11 of status packets and cleared on disconnect. It decides how notifications
     * are routed and which touch command toggleTouchMode sends.
     */
    private boolean uartMode = false;

    /**
     * Holds 1 or 2; it starts at 2 and returns to 2 on disconnect, and status packets set it.
     */
    private int controlMode = 2;
    /**
     * Supplies the start position used to offset decoded pointer coordinates. While it is null, no
     * FlyMouseEvent is posted.
     */
    private FloatWindowSizeBean floatWindowSize;
    /**
     * When false, the repeating profile check stops rescheduling itself and bondReceiver ignores
     * every broadcast.
     */
    private boolean screenActive = true;
    private boolean destroyed;
    /**
     * The last state snapshot sent out; postConnectStateEvent compares against it so unchanged
     * state is not sent again.
     */
    private BluetoothConnectStateEvent lastConnectState;

    private Thread writeThread;
    /**
     * Field initializers such as mainHandler, bondReceiver and gattCallback run before this body,
     * so they are ready even though some are declared further down. The adapter stays null if the
     * system returns no BluetoothManager, and connectProfileDevices and startLeScan then do
     * nothing.
     */
    public BleDeviceManager(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        registerBondReceiver();

        HandlerThread thread = new HandlerThread("BluetoothClientThread");
        thread.start();
        Looper looper = thread.getLooper();
        // Messages sent to this handler go to dispatchMessage, which only recognises the three
        // UART mode retry ids.
        bleHandler = new Handler(looper, this::dispatchMessage);

        startWriteThread();

        // The first profile check runs one second after construction, and scheduleScan then keeps
        // re-posting itself.
        mainHandler.postDelayed(this::scheduleScan, 1000);
    }


    private void showNotification(Notification notification) {
        DeviceNotifications.postNotification(context, notification);
    }

    /**
     * Sends the router an action that carries the GATT device as an extra, then posts a
     * notification for state 1 or 0, the only values the callers pass.
     */
    private void notifyConnectState(BluetoothGatt gatt, String action, int state) {
        FloatRouter.sendDeviceAction(context, action, "bluetooth_device", gatt.getDevice());
        showNotification(DeviceNotifications.buildNotification(context, state));
    }

    // 自动扫描任务
    private Runnable scanRunnable = this::scheduleScan;

    /**
     * Ids 8197, 8198 and 8199 each call the matching UART mode sender, and that sender re-arms the
     * same id one second later; any other id, including those from sendDeviceMessage, is ignored.
     * Returning false lets Handler fall back to its own handleMessage.
     */
    private boolean dispatchMessage(Message message) {
        int what = message.what;
        switch (what) {
            case 8197:
                sendUartTestMode();
                break;
            case 8198:
                sendQuitUartMode();
                break;
            case 8199:
                sendUartGameMode();
                break;
            default:
                break;
        }
        return false;
    }

    private void startWriteThread() {
        writeThread = new Thread() {
            @Override
            public void run() {
                // Thread.interrupted clears the interrupt flag as it checks it, so after destroy
                // the loop ends through the destroyed flag.
                while (!destroyed && !Thread.interrupted()) {
                    // The monitor stays held for a whole batch, sleeps included, so enqueuePackets
                    // and enqueuePacket block until the current batch is finished.
                    synchronized (writeQueue) {
                        try {
                            // Peek rather than poll: the batch stays at the head until every
                            // packet in it has been written.
                            List<byte[]> bytesList = writeQueue.peek();
                            if (bytesList != null) {
                                for (int i = 0; i < bytesList.size(); i++) {
                                    currentPacket = null;
                                    currentPacket = bytesList.get(i);
                                    packetSent = false;
                                    writeGattData(currentPacket);
                                    packetSent = true;
                                    // Adds a fixed 40 ms gap after each packet; a five-packet
                                    // batch therefore holds the queue for at least 200 ms.
                                    Thread.sleep(40);
                                }

                                // If writing or sleeping throws, the catch below skips this
                                // removal, and the next pass resends the same batch from its first
                                // packet.
                                if (packetSent) {
                                    packetSent = false;
                                    currentPacket = null;
                                    writeQueue.poll(); // Remove the head if everything was sent.
                                }
                            } else {
                                logObject("Bluetooth 写入线程停止....");
                                // wait releases the monitor. Only the notify in an enqueue method
                                // or the interrupt from destroy wakes the thread again. The interrupt
                                // is caught below, and the destroyed flag then ends the loop.
                                writeQueue.wait();
                            }
                        } catch (Exception e) {
                            // Covers InterruptedException from sleep or wait as well as failures
                            // from writeGattData, so the loop survives them and checks its
                            // condition again.
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        writeThread.start();
    }

    // 定时扫描任务
    private void scheduleScan() {
        connectProfileDevices();

        // While the screen is on, the task keeps itself alive. scanRunnable is one shared
        // instance, so removeCallbacks cancels the single pending copy before the next one is
        // posted two seconds out, even when setScreenActive calls in directly.
        if (screenActive) {
            logObject("屏幕已打开，激活扫描");
            // 先移除之前的回调，避免多次扫描
            mainHandler.removeCallbacks(scanRunnable);
            // 延时2秒再次执行扫描
            mainHandler.postDelayed(scanRunnable, 2 * 1000);
        } else {
            logObject("屏幕已关闭，取消扫描");
        }
    }


    private BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole receiver is off while the screen is off, bond completion included.
            if (!screenActive) return;

            String action = Strings.nullToEmpty(intent.getAction());
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Broadcasts without an EXTRA_DEVICE are dropped before the action is looked at.
            if (device == null) return;
            switch (action) {
                // 蓝牙设备连接
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // Any ACL connection stops the LE scan, including one from an unsupported
                    // device.
                    stopLeScan();
                    if (BluetoothUtils.isSupportedDevice(device) && autoBond && connectState != BluetoothProfile.STATE_CONNECTED) {
                        logWithoutTag("ACTION_ACL_CONNECTED：" + device.getName());
                        // After two seconds the bleHandler thread runs the profile check;
                        // restartScan calls connectProfileDevices and starts no LE scan.
                        bleHandler.postDelayed(() -> restartScan(), 2000);
                    }
                    break;
                // 配对相关
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    int bondState = device.getBondState();
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            logWithoutTag("BOND_NONE");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            logWithoutTag("BOND_BONDED");
                            // deviceAddress matches here only for the device whose bond
                            // connectBondedOrNew started on the autoBond path, or for the device
                            // currently connected.
                            if (TextUtils.equals(device.getAddress(), deviceAddress)) {
                                stopLeScan();
                                // The 500 ms delay comes after BOND_BONDED, and the connection
                                // then goes through the cached profile proxy rather than through
                                // GATT.
                                bleHandler.postDelayed(() -> connectProfile(device), 500);
                            }
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            logWithoutTag("BOND_BONDING");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        private void restartScan() {
            connectProfileDevices();
        }

        private void connectProfile(BluetoothDevice device) {
            BluetoothUtils.connectProfileDevice(bluetoothProfile, device);
        }
    };


    /**
     * Nine actions are registered, but onReceive acts only on ACL_CONNECTED and
     * BOND_STATE_CHANGED; destroy unregisters the receiver.
     */
    private void registerBondReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        context.registerReceiver(bondReceiver, filter);
    }

    private void unregisterBondReceiver() {
        context.unregisterReceiver(bondReceiver);
    }

    /**
     * Declared after the constructor but initialized before its body runs, so the constructor's
     * first postDelayed can use it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only the batch callback is overridden because startLeScan sets a report delay, so results
     * arrive in one-second batches.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            handleScanResults(results);
        }
    };

    /**
     * Iterates over a copy of the batch and keeps only devices whose advertised name passes
     * isSupportedName. A null or empty batch, or one with no supported name, leads to no selection
     * and no event.
     */
    private void handleScanResults(List<ScanResult> results) {
        // 过滤扫描到的手柄
        if (results != null && results.size() > 0) {
            ArrayList<ScanResult> scanResultList = Lists.newArrayList(results);
            ArrayList<ScanResult> emitResultList = new ArrayList<>();
            for (ScanResult result : scanResultList) {
                logObject("Remote Scan device:" + result.getDevice().getName());
                if (BluetoothUtils.isSupportedName(result.getDevice().getName())) {
                    emitResultList.add(result);
                }
            }
            if (emitResultList.size() > 0) {
                logWithoutTag("扫描结果：" + emitResultList.toString());
                selectBestDevice(emitResultList);
            }
        }
    }

    /**
     * Called from the main thread, the handler thread and the receiver; startLeScan calls it first
     * so a restart never leaves two scans running.
     */
    public void stopLeScan() {
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
    }

    /**
     * Only results at -70 dBm or above can win, and ties go to the later result because of >=. For
     * example, -80, -65, -65 skips the first, takes the second, then replaces it with the third.
     */
    private void selectBestDevice(List<ScanResult> mScanResultList) {
        logWithoutTag("选择设备中...");
        if (mScanResultList.size() > 0) {
            ScanResult bestDevice = null;
            int bestRssi = -70;
            for (ScanResult scanResult : mScanResultList) {
                if (scanResult.getRssi() >= bestRssi) {
                    bestRssi = scanResult.getRssi();
                    bestDevice = scanResult;
                }
            }
            BluetoothScanResultEvent bluetoothScanResultEvent = new BluetoothScanResultEvent();
            bluetoothScanResultEvent.mScanResultList = mScanResultList;
            if (bestDevice == null) {
                logWithoutTag("没有发现符合信号强度条件的设备");
            } else if (BluetoothUtils.isFlagSetInPacket(bestDevice.getScanRecord().getBytes())) {
                logWithoutTag("发现符合条件的设备:" + bestDevice.toString());
                stopLeScan();
                connectScannedDevice(bestDevice, false);
            } else {
                logWithoutTag("发现慢闪设备...");
                bluetoothScanResultEvent.mScanDeviceShineSlow = true;
            }
            HermesEventBus.getDefault().post(bluetoothScanResultEvent);
        }
    }

    /**
     * A scanned device that is already bonded has its bond removed, and this method is retried
     * once a second later with alreadyTried true. If the bond is still present on that retry, a
     * RemoveBoundFailedEvent is posted and nothing connects; an unbonded device goes straight to
     * connectDevice.
     */
    private void connectScannedDevice(ScanResult bestDevice, boolean alreadyTried) {
        if (bestDevice.getDevice() != null) {
            BluetoothDevice device = bestDevice.getDevice();
            boolean hasBond = BluetoothUtils.isDeviceBondedWithName(context, device.getName(), device.getAddress());
            if (hasBond && alreadyTried) {
                logWithoutTag("解除绑定失败！！！！");
                RemoveBoundFailedEvent removeBoundFailedEvent = new RemoveBoundFailedEvent(bestDevice.getDevice());
                HermesEventBus.getDefault().post(removeBoundFailedEvent);
                return;
            } else if (hasBond) {
                BluetoothUtils.removeBond(device);
                bleHandler.postDelayed(() -> connectScanned(bestDevice), 1000);
            } else {
                connectDevice(bestDevice.getDevice());
            }
        }
    }


    private void connectScanned(ScanResult bestDevice) {
        connectScannedDevice(bestDevice, true);
    }

    /**
     * Moves every connect attempt onto the bleHandler thread so attempts run one at a time; with
     * no handler, the call is dropped.
     */
    private void connectDevice(BluetoothDevice device) {
        if (bleHandler != null) {
            bleHandler.post(() -> connectDeviceNow(device));
        }
    }

    private void connectDeviceNow(BluetoothDevice device) {
        connectBondedOrNew(device);
    }

    /**
     * The bond state picks the route: bonded devices get a direct GATT connect, unbonded ones are
     * bonded or connected depending on autoBond, and a device mid-bond is skipped so the bond
     * broadcast can drive the next step.
     */
    private void connectBondedOrNew(BluetoothDevice device) {
        logWithoutTag("Connecting...");
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            logWithoutTag("当前设备已绑定，直接连接...");
            // Looks the device up again by address through the adapter and connects with
            // autoConnect false, so the attempt fails instead of waiting in the background.
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());
            if (remoteDevice != null) {
                bluetoothGatt = remoteDevice.connectGatt(context, false, gattCallback);
                if (bluetoothGatt != null) {
                    connectState = BluetoothProfile.STATE_CONNECTING;
                    // If onConnectionStateChange has not reported CONNECTED within 5 seconds, the
                    // state drops back to DISCONNECTED so connectProfileDevices stops refusing to scan.
                    bleHandler.postDelayed(() -> checkGattConnected(), 5 * 1000);
                } else {
                    logWithoutTag("mBluetoothGatt 获取为null！！！重试！！！！！！");
                }
            } else {
                logWithoutTag("remote device  = null ....");
            }

        } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            logWithoutTag("当前设备未绑定，直接连接...");
            if (BluetoothUtils.isSupportedName(device.getName())) {
                if (autoBond) {
                    // The address is stored before createBond so the later BOND_BONDED broadcast
                    // can match it. Event code 0 is posted before the bond call, then 1 if
                    // createBond returned true or 2 if it returned false.
                    deviceAddress = device.getAddress();
                    HermesEventBus.getDefault().post(new BluetoothBondConnectEvent(0, deviceAddress));
                    boolean success = device.createBond();
                    logWithoutTag("device.createBond():" + success);
                    if (!success) {
                        connectState = BluetoothProfile.STATE_DISCONNECTED;
                        HermesEventBus.getDefault().post(new BluetoothBondConnectEvent(2, deviceAddress));
                    } else {
                        HermesEventBus.getDefault().post(new BluetoothBondConnectEvent(1, deviceAddress));
                    }
                } else {
                    // In manual mode the previous gatt is closed, and then the field
                    // is replaced by a fresh connectGatt.
                    if (bluetoothGatt != null) {
                        logWithoutTag("mBluetoothGatt:close");
                        closeGatt();
                    }
                    bluetoothGatt = device.connectGatt(context, false, gattCallback);
                }
            }
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
            logWithoutTag("正在bonding，放弃本次操作");
        }
    }

    /**
     * Runs five seconds after a bonded-path connect attempt and does nothing if the callback has
     * already reported CONNECTED.
     */
    private void checkGattConnected() {
        // This resets the state flag and closes the pending gatt so the next pass starts from a
        // null field.
        if (connectState != BluetoothProfile.STATE_CONNECTED) {
            logWithoutTag("mBluetoothGatt 不为null！但是没有收到已连接回调！！！！重试！！！！！！");
            connectState = BluetoothProfile.STATE_DISCONNECTED;
            closeGatt();
        }
    }

    /**
     * Only asks the stack to drop the link; the gatt field is kept.
     */
    private void disconnectGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Releases the client and clears the field, so later writes, reads and disconnects skip it.
     */
    private void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * These callbacks arrive on Bluetooth binder threads, not on bleHandler or main, so fields set
     * here are read concurrently by the other threads.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            logWithoutTag("onConnectionStateChange: " + status + " " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                logWithoutTag("onConnectionStateChange: STATE_CONNECTED");
                // Replaces the field with the instance that actually reported the connection.
                bluetoothGatt = gatt;
                connectState = BluetoothProfile.STATE_CONNECTED;

                notifyConnectState(gatt, "float_window_action_device_connected", 1);

                BluetoothDevice connectDevice = bluetoothGatt.getDevice();
                if (connectDevice != null) {
                    deviceName = connectDevice.getName();
                    deviceAddress = connectDevice.getAddress();
                }
                logWithoutTag("DeviceName:" + deviceName + " DeviceMacAddress:" + deviceAddress);
                refreshConnectState();

                // Starts the setup chain, one GATT operation at a time: discovery, then the CCCD
                // write in enableNotifications, then the firmware read on descriptor-write
                // success, then the heartbeat after the read.
                bluetoothGatt.discoverServices();
            } else {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // 只处理当前连接设备的断开
                    BluetoothDevice device = gatt.getDevice();
                    if (device == null) {
                        logWithoutTag("device == null,当前无关设备，断开，无效返回！！！！！！！！！！！！！！！");
                        return;
                    }
                    if (!TextUtils.equals(device.getAddress(), deviceAddress)) {
                        logWithoutTag("当前无关设备，断开，无效返回！！！！！！！！！！！！！！！");
                        return;
                    }
                    logWithoutTag("onConnectStateChange: STATE_DISCONNECTED");
                    // Clears every per-device field and sends the resulting state, so the next
                    // connection starts from defaults.
                    connectState = BluetoothProfile.STATE_DISCONNECTED;

                    notifyConnectState(gatt, "float_window_action_device_disconnected", 0);
                    deviceName = "";
                    deviceAddress = "";
                    firmwareVersion = "";
                    controlMode = 2;
                    uartMode = false;
                    touchEnabled = false;
                    DeviceModeSender.resetDeviceMode(context);
                    refreshConnectState();
                    // Disconnect comes before close because close clears the field.
                    disconnectGatt();
                    closeGatt();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // When discovery fails, nothing further runs: the state stays CONNECTED but
            // notifications are not enabled and the firmware is not read.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logWithoutTag("onServicesDiscovered:" + status);
                enableNotifications();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            logWithoutTag("onCharacteristicRead:" + Arrays.toString(characteristic.getValue()));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(firmwareVersionUuid)) {
                    try {
                        // The characteristic bytes are decoded as UTF-8; the saved device info
                        // combines this version with the name and address cached on connect.
                        firmwareVersion = new String(characteristic.getValue(), "UTF-8");
                        logWithoutTag("Firmware Version:" + firmwareVersion);
                        UserManager.getInstance().saveDeviceInfo(deviceName, firmwareVersion, deviceAddress);
                        refreshConnectState();
                        // The first heartbeat is sent only after the firmware version has been
                        // read.
                        sendHeartBeat();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            UUID uuid = characteristic.getUuid();
            if (uartWriteCharUuid.equals(uuid)) {
                byte[] writeData = characteristic.getValue();
                if (Arrays.equals(writeData, DeviceProtocol.getMacroEnablePacket())) {
                    logObject("Uart测试模式开启指令发送成功！！！！！！！！！！！！！！！！！！！！！！");
                    bleHandler.removeMessages(8197);
                }
                if (Arrays.equals(writeData, DeviceProtocol.getMacroForbidPacket())) {
                    logObject("Uart游戏模式开启指令发送成功！！！！！！！！！！！！！！！！！！！！！！");
                    bleHandler.removeMessages(8199);
                }
                if (Arrays.equals(writeData, DeviceProtocol.getModePacket(autoBond))) {
                    logObject("Uart模式关闭指令发送成功！！！！！！！！！！！！！！！！！！！！！！");
                    bleHandler.removeMessages(8198);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            UUID uuid = descriptor.getUuid();
            // Only the CCCD write moves the chain forward to the firmware read.
            if (cccdUuid.equals(uuid)) {
                logWithoutTag("CCCD onDescriptorWrite");
                readFirmwareVersion();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (characteristic == null) {
                return;
            }

            final byte[] data = characteristic.getValue();
            final UUID uuid = characteristic.getUuid();
            // Notifications from other characteristics are dropped.
            if (uartNotifyCharUuid.equals(uuid)) {
                handleNotifyData(data, uuid);
            }
        }
    };

    // 打开UART通知特征的通知，描述符写入完成后读取固件版本
    private void enableNotifications() {
        // Returns quietly if the gatt, the service or the characteristic is missing; no descriptor
        // write then takes place, so the firmware read and heartbeat never follow.
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(uartServiceUuid);
        if (service == null) {
            logWithoutTag("获取RX_SERVICE_UUID BluetoothGattService失败！！！");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uartNotifyCharUuid);
        if (characteristic == null) {
            logWithoutTag("获取READ_CHAR_UUID BluetoothGattCharacteristic失败！！！");
            return;
        }
        logWithoutTag("设置蓝牙设备通知 --- setCharacteristicNotification："
                + bluetoothGatt.setCharacteristicNotification(characteristic, true));
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(cccdUuid);
        logWithoutTag("设置蓝牙设备通知 --- BluetoothGattDescriptor："
                + descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
        logWithoutTag("设置蓝牙设备通知 --- writeDescriptor："
                + bluetoothGatt.writeDescriptor(descriptor));
    }

    private void handleNotifyData(byte[] data, UUID uuid) {
        // For a 20-byte notification while in UART mode on device type 0, an address-tail packet
        // is wrapped, forwarded through the provider, and handled no further. Other packets in
        // that state skip dispatchPacket but still get status handling and the event.
        if (data.length == 20 && uartMode && BluetoothUtils.getDeviceType(deviceName) == 0) {
            if (GamepadPacketUtils.isAddressTail(data)) {
                byte[] sendValue = wrapPacket(data);
                DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
                deviceBaseProvider.sendAction(context, "remote_action_by_socket_send_byte_array", "byte_array", sendValue);
                return;
            }
        } else {
            DeviceModeSender.dispatchPacket(context, data, autoBond);
        }
        handleStatusPacket(data);
        HermesEventBus.getDefault().post(new BluetoothDeviceOperateEvent(data, uuid));
    }

    /**
     * Builds a 33-byte frame: two header bytes, then the data copied from index 2, with the rest
     * left zero. A 20-byte notification fills indices 2 to 21, and input longer than 31 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public byte[] wrapPacket(byte[] sendData) {
        byte[] sendValue = new byte[33];
        sendValue[0] = (byte) 0x41;
        sendValue[1] = (byte) 0xc0;
        for (int i = 0; i < sendData.length; i++) {
            sendValue[i + 2] = sendData[i];
        }
        return sendValue;
    }

    /**
     * Only 20-byte packets are looked at; header type B yields pointer events and header type A
     * yields mode and touch state.
     */
    private void handleStatusPacket(byte[] data) {
        if (data != null && data.length == 20) {
            if (GamepadPacketUtils.isHeaderAddressB(data)) {
                if (floatWindowSize != null && DeviceProtocol.isValidStatusPacket(data)) {
                    // Stick values are decoded relative to the float window's start position; byte
                    // 17 is passed on as the button command.
                    int newPointerX = DeviceProtocol.decodeStickX(data, floatWindowSize.floatWindowStartPosition[0]);
                    int newPointerY = DeviceProtocol.decodeStickY(data, floatWindowSize.floatWindowStartPosition[1]);
                    byte buttonCommand = data[17];
                    FlyMouseEvent flyMouseEvent = new FlyMouseEvent(newPointerX, newPointerY, buttonCommand, true);
                    HermesEventBus.getDefault().post(flyMouseEvent);
                }
            } else if (GamepadPacketUtils.isHeaderAddressA(data)) {
                boolean currentUartModeState = uartMode;
                // Byte 11 equal to 1 sets controlMode 1 with uartMode on, and 0 sets controlMode 2
                // with uartMode off. Any other value leaves both as they were, while the touch
                // flag from byte 18 is always updated.
                if ((data[11] & 0xff) == 1) {
                    controlMode = 1;
                    currentUartModeState = true;
                } else if ((data[11] & 0xff) == 0) {
                    controlMode = 2;
                    currentUartModeState = false;
                }
                // 触摸板是否开启的返回在单独的字节
                touchEnabled = (data[18] & 0xff) == 0xfd;
                uartMode = currentUartModeState;
                refreshConnectState();
                // UART mode together with manual connection drops the link and shows the toast on
                // the main thread.
                if (uartMode && !autoBond) {
                    disconnectGatt();
                    mainHandler.post(() -> showUseSystemConnectToast());
                }
            }
        }
    }

    private void showUseSystemConnectToast() {
        ToastUtils.showWithDuration(context.getString(R.string.t_mode_app_connect_not_support_please_use_system_connect), Toast.LENGTH_LONG);
    }

    /**
     * Skips the check while any connect is pending or active. Because of this guard,
     * checkGattConnected and startLeScan have to push a stuck CONNECTING state back to
     * DISCONNECTED.
     */
    private void connectProfileDevices() {
        if (bluetoothAdapter == null) {
            logWithoutTag("mBluetoothAdapter == null，异常！！！！！！");
            return;
        } else if (connectState != BluetoothProfile.STATE_DISCONNECTED) {
            logObject("当前已有设备连接，取消!!!!" + connectState);
            return;
        }
        logObject("屏幕开启，扫描中...");
        if (bluetoothProfile == null) {
            try {
                // The proxy arrives asynchronously. The first pass does its device check inside
                // onServiceConnected, and later passes reuse the cached proxy; profile id 4
                // matches the one closeProfileProxy releases.
                bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceDisconnected(int profile) {

                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        logWithoutTag("Profile:" + profile);
                        bluetoothProfile = proxy;
                        if (bluetoothProfile != null) {
                            connectProfileDevice(bluetoothProfile);
                        }
                    }
                }, 4);
            } catch (Exception e) {
                logError(e, "mBluetoothAdapter.getProfileProxy 获取异常！！！！！！");
                CrashReport.postCatchedException(e, Thread.currentThread());
            }
        } else {
            connectProfileDevice(bluetoothProfile);
        }
    }



    /**
     * Connects to the first connected device that BluetoothUtils accepts and ignores any others.
     */
    private void connectProfileDevice(BluetoothProfile bluetoothProfile) {
        if (bluetoothProfile != null) {
            List<BluetoothDevice> connectedDevices = bluetoothProfile.getConnectedDevices();
            for (BluetoothDevice device : connectedDevices) {
                if (BluetoothUtils.isSupportedDevice(device)) {
                    logWithoutTag("检测到已配对设备，准备连接...");
                    connectDevice(device);
                    return;
                }
            }
        }
    }

    private void closeProfileProxy() {
        if (bluetoothProfile != null && bluetoothAdapter != null) {
            bluetoothAdapter.closeProfileProxy(4, bluetoothProfile);
            bluetoothProfile = null;
        }
    }

    public void setAutoBond(boolean autoBond) {
        this.autoBond = autoBond;
        // Changing the mode restarts a fresh LE scan, which also resets connectState to
        // DISCONNECTED unless a device is connected.
        bleHandler.post(() -> startLeScan());
    }


    /**
     * Forces autoBond on and runs a scan for delay milliseconds on bleHandler.
     */
    public void scheduleScanWithDelay(final int delay) {
        autoBond = true;
        bleHandler.post(() -> runScanWithDelay(delay));
    }

    private void runScanWithDelay(final int delay) {
        scanForDuration(delay);
    }

    /**
     * Fills the message with the given id and the device; dispatchMessage reads only the id.
     */
    public void sendDeviceMessage(final int messageId, final BluetoothDevice device) {
        final Message message = bleHandler.obtainMessage();
        message.what = messageId;
        message.obj = device;
        bleHandler.sendMessage(message);
    }

    /**
     * Starts the scan now and stops it on main after duration milliseconds; for example, 10000
     * gives a ten-second scan, unless a selection stops it sooner.
     */
    private void scanForDuration(final int duration) {
        startLeScan();
        mainHandler.postDelayed(this::stopLeScan, duration);
    }

    private void startLeScan() {
        // 每次扫描，未连接时首先置连接状态为：未连接
        if (connectState != BluetoothProfile.STATE_CONNECTED) {
            connectState = BluetoothProfile.STATE_DISCONNECTED;
        }
        stopLeScan();
        logWithoutTag("Start Scan Bluetooth Device!!!");
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            // Low-power mode with a 1000 ms report delay and no hardware batching; the empty
            // filter list reports every advertiser, and handleScanResults then filters by name.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).setReportDelay(1000).setUseHardwareBatchingIfSupported(false).build();
            ArrayList<ScanFilter> scanFilter = new ArrayList<>();
            BluetoothLeScannerCompat.getScanner().startScan(scanFilter, scanSettings, scanCallback);
        } else {
            logWithoutTag("蓝牙处于关闭状态，无法扫描...");
        }
    }

    /**
     * Synchronized on this, so writes from the writer thread, bleHandler and the GATT callbacks
     * never interleave. It returns silently when the gatt, the service or the characteristic is
     * missing, and the result of writeCharacteristic is not checked.
     */
    private synchronized void writeGattData(byte[] data) {
        if (bluetoothGatt != null) {
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(uartServiceUuid);
            if (bluetoothGattService != null) {
                Log.e("BLE", "WriteData:" + CfgValidator.bytesToHex(data));

                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(uartWriteCharUuid);
                if (characteristic != null) {
                    characteristic.setValue(data);
                    bluetoothGatt.writeCharacteristic(characteristic);
                }
            }
        }
    }

    /**
     * Requires a connected gatt; the read's result arrives in onCharacteristicRead.
     */
    private void readFirmwareVersion() {
        if (bluetoothGatt != null && connectState == BluetoothProfile.STATE_CONNECTED) {
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(deviceInfoServiceUuid);
            BluetoothGattCharacteristic firmwareVersionCharacteristic = bluetoothGattService.getCharacteristic(firmwareVersionUuid);
            bluetoothGatt.readCharacteristic(firmwareVersionCharacteristic);
        } else {
            logWithoutTag("设备连接异常，无法读取FirmwareVersion");
        }
    }

    /**
     * Goes through sendData, so the write runs on bleHandler, and only while connected.
     */
    public void sendAppConnectGameCommand() {
        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            logWithoutTag("sendAppConnectGameCommand");
            sendData(DeviceProtocol.getPingPacket());
        }
    }

    /**
     * Cancels the other two mode retries, writes the packet, and re-arms 8197 to run again one
     * second later. The cycle repeats until onCharacteristicWrite sees the same bytes or the link
     * is no longer connected.
     */
    private void sendUartTestMode() {
        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            logObject("sendUartTestModeCommand");
            removeMessages(8198);
            removeMessages(8199);
            writeGattData(DeviceProtocol.getMacroEnablePacket());
            bleHandler.sendEmptyMessageDelayed(8197, 1000);
        }
    }

    /**
     * Same retry cycle as the test mode, using id 8199 and the other two ids cancelled.
     */
    public void sendUartGameMode() {
        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            logObject("sendUartGameModeCommand");
            removeMessages(8198);
            removeMessages(8197);
            writeGattData(DeviceProtocol.getMacroForbidPacket());
            bleHandler.sendEmptyMessageDelayed(8199, 1000);
        }
    }

    /**
     * Same retry cycle using id 8198; the packet is built from the current autoBond value.
     */
    public void sendQuitUartMode() {
        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            logObject("sendQuitUartModeCommand");
            removeMessages(8197);
            removeMessages(8199);
            writeGattData(DeviceProtocol.getModePacket(autoBond));
            bleHandler.sendEmptyMessageDelayed(8198, 1000);
        }
    }

    /**
     * Sends only while connected, as a single write on bleHandler with no retry.
     */
    public void sendTModeUartTest() {
        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            logWithoutTag("进入T模式Uart测试模式");
            byte[] command = DeviceProtocol.getTModeUartTestPacket();
            logWithoutTag("gamepadtestdata sendTModeUartTestMode:" + CfgValidator.bytesToHex(command));
            bleHandler.post(() -> writeUartTestData(command));
        }
    }

    private void writeUartTestData(byte[] command) {
        writeGattData(command);
    }
    public void sendTModeUartMode() {
        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            logObject("进入T模式Uart模式");
            byte[] command = DeviceProtocol.getTModeUartModePacket();
            logWithoutTag("gamepadtestdata sendTModeUartMode just Gatt:" + CfgValidator.bytesToHex(command));
            bleHandler.post(() -> writeUartModeData(command));
        }
    }

    private void writeUartModeData(byte[] command) {
        writeGattData(command);
    }

    /**
     * Device type 0 gets the touch packet in place of the quit packet.
     */
    public void sendQuitTModeUartMode() {
        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            logObject("退出T模式Uart模式");
            byte[] command;
            logWithoutTag("gamepadtest mDeviceName:" + BluetoothUtils.getDeviceType(deviceName));
            if (BluetoothUtils.getDeviceType(deviceName) == 0) {
                logWithoutTag("gamepadtest mDeviceName:getTModeUartTouchCommand");
                command = DeviceProtocol.getTModeUartTouchPacket();
            } else {
                logWithoutTag("gamepadtest mDeviceName:getTModeQuitUartModeCommand");
                command = DeviceProtocol.getTModeQuitUartPacket();
            }
            bleHandler.post(() -> writeQuitTModeData(command));
        }
    }

    private void writeQuitTModeData(byte[] command) {
        writeGattData(command);
    }


    /**
     * Can be called from GATT callbacks and status handling; every call posts a delayed snapshot,
     * and repeated identical snapshots are dropped later.
     */
    public void refreshConnectState() {
        // In touch-enabled controlMode 1 on device type 0, the T-mode UART touch packet is
        // rewritten on every state refresh.
        if (touchEnabled && controlMode == 1 && BluetoothUtils.getDeviceType(deviceName) == 0) {
            writeGattData(DeviceProtocol.getTModeUartTouchPacket());
        }
        // The snapshot is built when the delayed post runs, one second later, so it shows the
        // state at that time rather than at this call.
        mainHandler.postDelayed(() -> postConnectStateEvent(), 1000);
    }

    /**
     * Sends only when the new snapshot differs from the last by Objects.equals, so the check
     * depends on how BluetoothConnectStateEvent defines equals.
     */
    private void postConnectStateEvent() {
        BluetoothConnectStateEvent currentStateEvent = new BluetoothConnectStateEvent(connectState == BluetoothProfile.STATE_CONNECTED, deviceName, deviceAddress, firmwareVersion, touchEnabled, controlMode, autoBond);
        if (!Objects.equals(lastConnectState, currentStateEvent)) {
            logWithoutTag(currentStateEvent.toString());
            lastConnectState = currentStateEvent;

            logWithoutTag(lastConnectState.toString());
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                    .sendAction(context, "remote_action_device_state_by_bluetooth", "device_state", lastConnectState);
        }
    }

    /**
     * Always sends the current snapshot, even if unchanged, and resets the dedupe baseline to it.
     */
    public void forceConnectStateEvent() {
        BluetoothConnectStateEvent currentStateEvent = new BluetoothConnectStateEvent(connectState == BluetoothProfile.STATE_CONNECTED, deviceName, deviceAddress, firmwareVersion, touchEnabled, controlMode, autoBond);
        logWithoutTag(currentStateEvent.toString());
        lastConnectState = currentStateEvent;
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(context, "remote_action_device_state_by_bluetooth", "device_state", lastConnectState);
    }
    /**
     * A single write on bleHandler, not on the writer thread, with no 40 ms spacing.
     */
    public void sendData(byte[] data) {
        bleHandler.post(() -> writeDataInternal(data));
    }

    private void writeDataInternal(byte[] data) {
        writeGattData(data);
    }

    /**
     * Adding to an empty queue wakes the writer thread, which waits only when the queue is empty.
     */
    public void enqueuePackets(List<byte[]> packetList) {
        synchronized (writeQueue) {
            int previousSize = writeQueue.size();
            writeQueue.add(packetList);
            if (previousSize == 0) {
                writeQueue.notify();
            }
        }
    }

    /**
     * Wraps the packet in a one-item batch so it goes through the same spaced, in-order writer as
     * larger batches.
     */
    public void enqueuePacket(byte[] packet) {
        synchronized (writeQueue) {
            List<byte[]> bytesList = new ArrayList<>();
            bytesList.add(packet);
            int previousSize = writeQueue.size();
            writeQueue.add(bytesList);
            writeQueue.notify();
            if (previousSize == 0) {
                writeQueue.notify();
            }
        }
    }

    /**
     * destroyed is set before the interrupt so the writer loop exits once the interrupt is caught.
     * Handler callbacks are cleared before the looper quits so no delayed connect or scan runs
     * afterwards.
     */
    public void destroy() {
        destroyed = true;
        bleHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        bleHandler.getLooper().quitSafely();
        writeThread.interrupt();
        stopLeScan();
        closeProfileProxy();
        closeGatt();
        unregisterBondReceiver();
        disconnectGatt();
    }

    public void sendTouchModeOn() {
        bleHandler.post(() -> writeTouchModeOn());
    }

    private void writeTouchModeOn() {
        // Four-byte command with two leading bytes set and the last two zero; writeTouchModeOff
        // differs only in the second byte.
        byte[] value = new byte[4];
        value[0] = (byte) 0x13;
        value[1] = (byte) 0x11;
        writeGattData(value);
    }

    public void sendTouchModeOff() {
        bleHandler.post(() -> writeTouchModeOff());
    }

    private void writeTouchModeOff() {
        byte[] value = new byte[4];
        value[0] = (byte) 0x13;
        value[1] = (byte) 0x10;
        writeGattData(value);
    }

    /**
     * The current uartMode picks the command: off when set, on when clear.
     */
    public void toggleTouchMode() {
        if (uartMode) {
            sendTouchModeOff();
        } else {
            sendTouchModeOn();
        }
    }

    public void sendHeartBeat() {
        bleHandler.post(() -> writeHeartBeat());
    }

    /**
     * Same four-byte layout as the touch commands, with its own two leading bytes.
     */
    private void writeHeartBeat() {
        logWithoutTag("requestHeartBeat----请求心跳");
        byte[] value = new byte[4];
        value[0] = (byte) 0xBA;
        value[1] = (byte) 0xc0;
        writeGattData(value);
    }

    public void sendDeviceResetCommand() {
        bleHandler.post(() -> writeDeviceResetCommand());
    }

    private void writeDeviceResetCommand() {
        byte[] value = new byte[4];
        value[0] = (byte) 0x13;
        value[1] = (byte) 0x05;
        writeGattData(value);
    }

    public void sendWriteConfigToFlashCommand() {
        bleHandler.post(() -> writeConfigToFlashCommand());
    }

    private void writeConfigToFlashCommand() {
        writeGattData(DeviceProtocol.getWriteConfigToFlashPacket());
    }

    public void sendReadDeviceConfigCommand() {
        bleHandler.post(() -> writeReadDeviceConfigCommand());
    }

    private void writeReadDeviceConfigCommand() {
        writeGattData(DeviceProtocol.getReadDeviceConfigPacket());
    }

    /**
     * Should be set before status packets arrive; until then no pointer events are produced.
     */
    public void setFloatWindowSize(FloatWindowSizeBean floatWindowSize) {
        this.floatWindowSize = floatWindowSize;
    }

    private void removeMessages(int what) {
        bleHandler.removeMessages(what);
    }

    /**
     * Turning the screen on restarts the repeating profile check at once; turning it off stops the
     * LE scan, and the next scheduleScan pass does not reschedule itself.
     */
    public void setScreenActive(boolean screenActive) {
        this.screenActive = screenActive;
        logWithoutTag("ScreenActive:" + screenActive);
        if (this.screenActive) {
            scheduleScan();
        } else {
            stopLeScan();
        }
    }
}

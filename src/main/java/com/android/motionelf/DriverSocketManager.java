/*
 * Connects to a local driver process and exchanges small fixed-size frames with it. A connect
 * thread tries three transports in turn: a TCP socket, then a second TCP port only when ADB
 * listens on port 5555, then an Android local socket. Each attempt queues start-up commands and
 * then blocks in the read loop, so the next transport is tried only after the previous one fails
 * or closes. Inbound 8-byte frames become key, device-mode and fly-mouse events, and 80-byte
 * frames carry the driver version and foreground package, sent through HermesEventBus and the
 * "/float/provider" provider. Outbound commands are padded to 33 bytes in a shared queue, which a
 * long-lived sender thread drains only while the driver has reported a positive version.
 */
package com.android.motionelf;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.BluetoothUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.RootInstaller;
import com.tormeren.data.bean.FloatWindowSizeBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.data.event.DriverConnectRequestEvent;
import com.tormeren.data.event.FlyMouseEvent;
import com.tormeren.data.event.SocketConnectingEvent;
import com.tormeren.data.event.TCPIPConnectFailedEvent;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 负责与驱动的Socket数据收发工作，依次尝试TCP、TCPIP和LocalSocket连接
 * */
public class DriverSocketManager {

    private final Context context;
    private final LocalSocketAddress localSocketAddress;
    private LocalSocket localSocket;
    /**
     * Both streams point at whichever transport connected last. Each connect method reassigns
     * them, and the sender thread and receiveLoop read them from other threads.
     */
    private OutputStream outputStream;
    private InputStream inputStream;
    private Socket tcpSocket;

    private Socket tcpIpSocket;
    private Thread connectThread;

    /**
     * Besides holding the padded frames, this queue is the monitor for wait/notify between the
     * enqueue methods and the sender thread.
     */
    private final ConcurrentLinkedQueue<byte[]> sendQueue;
    /**
     * Each read overwrites this buffer from index 0. handleFrame tells frames apart only by how
     * many bytes that single read returned, 8 or 80.
     */
    private byte[] receiveBuffer = new byte[256];

    /**
     * Sized by DeviceProtocol.commandBufferSize and reused by every mapping command. This is
     * fine because padToFrame copies it into a fresh array before it is queued, so later refills
     * never change frames that are already queued.
     */
    private byte[] commandBuffer = new byte[DeviceProtocol.commandBufferSize];
    /**
     * Set by stop() and cleared by startConnect. It is checked between transports, inside the read
     * loop and inside the TCPIP retry loop.
     */
    private boolean stopRequested = false;

    /**
     * A value of -1 means no driver version is known. notifyDriverVersion derives
     * connectedByDriver from this value, true only when it is above 0.
     */
    private int driverVersion = -1;
    private boolean connectedByDriver = false;
    /**
     * True while a connect thread runs. Together with connectedByDriver it makes a second
     * startConnect call return early.
     */
    private boolean connecting = false;
    private boolean tcpipEnabled = true;
    private FloatWindowSizeBean floatWindowSize;
    /**
     * deviceMode is 1 when byte 3 of a key frame is 2, else 0. currentDeviceMode is forced to 2
     * when the Bluetooth device type is 0. lastDeviceMode holds the last value forwarded, so only
     * changes are sent. closeAllSockets resets both deviceMode and lastDeviceMode to -1.
     */
    private int deviceMode = 0;
    private int lastDeviceMode = 0;
    private int currentDeviceMode = 0;
    /**
     * 当前设备名称
     * */
    private String deviceName;
    /**
     * 最后前台的包名
     * */
    private String lastRunningPackage;

    public DriverSocketManager(Context context) {
        this.context = context;
        sendQueue = new ConcurrentLinkedQueue<>();
        localSocketAddress = new LocalSocketAddress("socket_remotesensor2");
        // TCPIP stays enabled when the preference key is absent.
        tcpipEnabled = SPUtils.getInstance("sp_main").getBoolean("sp_main_tcpip_have_able_to_active",
                true);

        // 数据发送线程
        new Thread() {
            @Override
            public void run() {
                while (!Thread.interrupted()) {
                    synchronized (sendQueue) {
                        try {
                            byte[] paddedCommand = sendQueue.peek();
                            // The thread waits here when the queue is empty or no stream exists
                            // yet. enqueueCommand and enqueueCommands call notify to wake it.
                            if (paddedCommand == null || outputStream == null) {
                                sendQueue.wait();
                                continue;
                            }
                            // While connectedByDriver is false, the head frame stays queued and
                            // the loop keeps checking. Start-up commands queued on connect
                            // therefore go out only after the driver reports a version above 0.
                            if (connectedByDriver) {
                                // The fixed length of 33 matches the array size that padToFrame
                                // produces.
                                outputStream.write(paddedCommand, 0,
                                        33);
                                // The frame is removed only after a write succeeds. If the write
                                // throws, it stays at the head and is tried again on the next
                                // pass.
                                sendQueue.poll();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
                .start();
    }

    /**
     * 建立Socket连接
     */
    public void connect() {
        startConnect();
    }

    public void setFloatWindowSize(FloatWindowSizeBean floatWindowSize) {
        this.floatWindowSize = floatWindowSize;
    }

    public void setTcpipEnabled(boolean tcpipEnabled) {
        this.tcpipEnabled = tcpipEnabled;
    }

    /**
     * 开始连接；顺序为：TcpSocket->TcpIpSocket->LocalSocket
     */
    public synchronized void startConnect() {
        // Returns early while a session is live or an attempt is already running, so two connect
        // threads never run at once.
        if (connectedByDriver || connecting) {
            LogHelper.logWithoutTag("Socket已连接...取消");
            return;
        }
        // Clears any earlier stop() so that it does not cancel this new attempt.
        stopRequested = false;
        connecting = true;

        LogHelper.logWithoutTag("Socket连接......");

        connectThread = new Thread() {
            @Override
            public void run() {
                connecting = true;
                // 发送正在连接的消息
                HermesEventBus.getDefault().postSticky(new SocketConnectingEvent());

                // Closes streams and sockets left over from a previous session before the first
                // transport is tried.
                closeAllSockets();

                // Each connect method blocks until its session ends. Checking stopRequested
                // between them lets stop() skip the transports not yet tried.
                if (!stopRequested) {
                    connectTcpSocket();
                }
                if (!stopRequested) {
                    connectTcpIpSocket();
                }

                if (!stopRequested) {
                    connectLocalSocket();
                }

                // Once every transport has ended, the version is reset and broadcast, so listeners
                // see the disconnected state.
                driverVersion = -1;
                notifyDriverVersion();
                // The connect-request event is posted only when the attempt was not stopped and
                // starting the root server returns false.
                if (!stopRequested && !isDriverReady()) {
                    LogHelper.logWithoutTag("驱动连接失败....");
                    HermesEventBus.getDefault().postSticky(new DriverConnectRequestEvent());
                }
                connecting = false;
            }
        };
        connectThread.start();
    }

    /**
     * 连接LocalSocket
     * */
    private void connectLocalSocket() {
        localSocket = new LocalSocket();
        try {
            localSocket.connect(localSocketAddress);
            // Replacing the shared streams makes the sender thread write to this local socket.
            outputStream = localSocket.getOutputStream();
            inputStream = localSocket.getInputStream();
            LogHelper.logWithoutTag("LocalSocket getIn/OutputStream() success!!!");
            // Start-up commands are queued before reading begins. They are sent only after the
            // version frame read below sets connectedByDriver.
            onSocketConnected();
            LogHelper.logWithoutTag("开始Socket通信...");
            receiveLoop();
            LogHelper.logWithoutTag("Local Socket 数据连接断开！！！！");
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.logWithoutTag("Local Socket 数据连接异常断开！！！！");
        } finally {
            closeAllSockets();
        }
    }

    /**
     * 建立TCP连接
     * */
    private void connectTcpSocket() {
        try {
            // Closes a TCP socket still open from an earlier attempt before a new one replaces the
            // reference.
            if (tcpSocket != null && !tcpSocket.isClosed()) {
                com.blankj.utilcode.util.CloseUtils.closeIO(tcpSocket);
            }
            // The port comes from the system property motionelf.driver.port and defaults to 6330.
            tcpSocket = new Socket("localhost", Integer.getInteger("motionelf.driver.port", 6330));
            // 获取输出输入流
            outputStream = tcpSocket.getOutputStream();
            inputStream = tcpSocket.getInputStream();
            LogHelper.logWithoutTag("Socket getIn/OutputStream Success!!!");
            onSocketConnected();
            receiveLoop();
            LogHelper.logWithoutTag("Socket 数据连接断开！！！");
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.logWithoutTag("Socket 数据连接异常断开！！！");
        } finally {
            closeAllSockets();
        }
    }

    /**
     * TCPIP连接与读取
     * */
    private void connectTcpIpSocket() {
        int adbPort = DeviceProtocol.getAdbTcpPort();
        LogHelper.logWithoutTag("connectWithSocket2 adbPort=" + adbPort);
        // This transport is tried only when DeviceProtocol reports the ADB TCP port as 5555, and
        // (below) only when TCPIP is enabled.
        if (adbPort != 5555) {
            return;
        }
        LogHelper.logWithoutTag("EnableTCPIP:" + tcpipEnabled);
        if (!tcpipEnabled) {
            return;
        }
        LogHelper.logWithoutTag("SocketTCPIP Active");
        int tcpIpRetryCount = 0;
        // There are at most three attempts. With counts 0 and 1 the loop enables ADB TCPIP, sleeps
        // one second and tries again. After the attempt made with count 2, the check below breaks
        // out, so enableAdbTcpip runs at most twice.
        while (!stopRequested) {
            tcpIpSocket = null;
            try {
                tcpIpSocket = new Socket("localhost", 6331);
                // 获取输出输入流
                inputStream = tcpIpSocket.getInputStream();
                outputStream = tcpIpSocket.getOutputStream();
                LogHelper.logWithoutTag("SocketTCPIP getIn/OutputStream Success!!!");
                onSocketConnected();
                receiveLoop();
                LogHelper.logWithoutTag("SocketTCPIP 数据连接断开！！！");
            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.logWithoutTag("SocketTCPIP 数据连接异常断开！！！");
            } finally {
                closeAllSockets();
            }
            LogHelper.logWithoutTag("tcpIpRetryCount=" + tcpIpRetryCount);
            if (tcpIpRetryCount > 1) {
                break;
            }

            try {
                LogHelper.logWithoutTag("runAdbTCPIP");
                DeviceProtocol.enableAdbTcpip();
                Thread.sleep(1000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            tcpIpRetryCount++;
        }
        // Posted however the loop ends, including after stop() or after a session that connected
        // and later closed.
        HermesEventBus.getDefault().post(new TCPIPConnectFailedEvent());
    }

    /**
     * Returns the result of RootInstaller.startRootServer, and returns false if that call throws.
     */
    private boolean isDriverReady() {
        try {
            return RootInstaller.startRootServer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 持续读取驱动数据；连续10次数据过短或读取异常时退出
     * */
    private void receiveLoop() {
        // Counts down consecutive short reads and is reset after each read of 7 or more bytes. Ten
        // short reads in a row end the session.
        int remainingShortReads = 10;
        while (!stopRequested) {
            try {
                // A closed peer makes read return -1. That counts as a short read, so the loop
                // exits after ten such reads rather than at once.
                int readSize = inputStream.read(receiveBuffer);
                // Reads of 7 bytes or more reset the counter, even though handleFrame acts only on
                // reads of exactly 8 or 80 bytes.
                if (readSize >= 7) {
                    handleFrame(readSize);
                    remainingShortReads = 10;
                } else {
                    LogHelper.logWithoutTag("retryCount:" + remainingShortReads);
                    if (remainingShortReads > 0) {
                        remainingShortReads --;
                        if (remainingShortReads == 0) {
                            LogHelper.logWithoutTag("Socket 连接数据内容异常，重试失败，退出连接！！！");
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.logWithoutTag("Socket 连接异常，连接终止！！！");
                break;
            }
        }
    }

    /**
     * Dispatches on the byte count of one read. 8-byte reads carry key or mouse data, 80-byte
     * reads carry version and package data, and any other length is ignored.
     */
    private void handleFrame(int readSize) {
        if (readSize == 8) {
            // The low nibble of byte 0 is the frame type. Type 6 marks a key frame.
            int frameType = receiveBuffer[0] & 0xF;
            if (frameType == 6) {
                // Key codes with the top bit set, which are negative as a Java byte, are dropped.
                if ((receiveBuffer[1] < 0)) {
                    return;
                }
                if (receiveBuffer[3] == 2) {
                    deviceMode = 1;
                } else {
                    deviceMode = 0;
                }
                currentDeviceMode = deviceMode;
                int deviceType = BluetoothUtils.getDeviceType(deviceName);
                if (deviceType == 0) {
                    currentDeviceMode = 2;
                }
                // After closeAllSockets sets lastDeviceMode to -1, the first key frame of each
                // session always forwards the mode.
                if (lastDeviceMode != currentDeviceMode) {
                    lastDeviceMode = currentDeviceMode;
                    LogHelper.logWithoutTag(
                            "Remote driver mDeviceModeLength20:" + currentDeviceMode);
                    ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation()
                    )
                            .sendAction(context, "remote_action_change_device_mode",
                                    "device_mode", currentDeviceMode);
                }
                // The key code in byte 1 is forwarded for every key frame, whether or not the mode
                // changed.
                LogHelper.logWithoutTag("flydigitest Remote driver DRIVER_KEY_EVENT:" +
                        receiveBuffer[1]);
                ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation()
                ).sendAction(context,
                        "remote_action_driver_key_event",
                        "driver_key_event", receiveBuffer[1]);
            } else {
                // Mouse frames are recognised only when byte 0 equals 8 exactly.
                if ((receiveBuffer[0] & ~0) == 8) {// 确定是鼠标事件
                    // Mouse frames are dropped until setFloatWindowSize has supplied the window
                    // geometry the coordinates are scaled to.
                    if (floatWindowSize == null) {
                        return;
                    }

                    LogHelper.logWithoutTag("Socket Fly Mouse:" + CfgValidator.bytesToString(receiveBuffer));
                    FlyMouseEvent flyMouse;
                    // A positive byte 6 means the pointer is active with coordinates. Otherwise an
                    // inactive event with zero coordinates is posted.
                    if (receiveBuffer[6] > 0) {
                        // The decoders read a copy of the buffer, so the next read cannot change
                        // the packet they see.
                        byte[] currentPacket = receiveBuffer.clone();
                        int x = DeviceProtocol.decodeTouchX(currentPacket, floatWindowSize.floatWindowWidth,
                                floatWindowSize.floatWindowStartPosition[0]);
                        int y = DeviceProtocol.decodeTouchY(currentPacket, floatWindowSize.floatWindowHeight,
                                floatWindowSize.floatWindowStartPosition[1]);
                        byte type = currentPacket[1];
                        flyMouse = new FlyMouseEvent(
                                x,
                                y,
                                type,
                                true);
                    } else {
                        flyMouse = new FlyMouseEvent(0, 0, 0, false);
                    }
                    HermesEventBus.getDefault().post(flyMouse);
                }
            }

            return;
        }

        if (readSize == 80) {
            // 80-byte frames are used only when the low nibble of byte 0 is 4.
            if ((receiveBuffer[0] & 0xF) != 4) {
                return; // End
            }
            // Byte 8 is the low byte and byte 12 the high byte. Masking removes sign extension:
            // with byte 8 = 0x05 and byte 12 = 0x01 the version is 0x0105 = 261.
            int driverVersionFromFrame = receiveBuffer[8] & 0xff | receiveBuffer[12] << 8 & 0xff00;
            LogHelper.logMessage("driverConnectEvent.driverVersion:"+driverVersionFromFrame);
            // A new version triggers notifyDriverVersion, which can switch connectedByDriver and
            // so start or stop the sender thread.
            if (driverVersionFromFrame != this.driverVersion) {
                this.driverVersion = driverVersionFromFrame;
                notifyDriverVersion();
            }
            // Byte 13 equal to 102 marks that a package-name section follows.
            if (receiveBuffer[13] != 102) {
                return; // End
            }
            int pkgNameLength = receiveBuffer[14];
            // Keeps the name inside the read data. For an 80-byte read, 15 + length must not
            // exceed 80, so lengths from 0 to 65 pass.
            if (pkgNameLength < 0 || pkgNameLength > readSize - 15) {
                return; // End
            }
            // Decoded with the platform default charset.
            String pkgName = new String(receiveBuffer, 15, pkgNameLength);
            // The same package is not reported twice in a row. An empty name is stored but not
            // sent, so the previous package is reported again if it comes back.
            if (TextUtils.equals(lastRunningPackage, pkgName)) {
                return;
            }
            lastRunningPackage = pkgName;
            if (Strings.isNullOrEmpty(pkgName)) {
                return;
            }
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation()).sendAction(context,
                    "remote_action_running_pkgname_by_driver",
                    "package_name",
                    pkgName);
        }
    }

    /**
     * 数据连接成功
     */
    private void onSocketConnected() {
        // Queued in this order (rotation, configuration, resolution) and written in the same order
        // once the driver reports its version.
        sendRotation();
        sendInitialCommand();
        sendRefreshCommand();
    }


    private void notifyDriverVersion() {
        this.connectedByDriver = this.driverVersion > 0;
        DriverConnectEvent driverConnectEvent = new DriverConnectEvent();
        driverConnectEvent.connectByDriver = this.connectedByDriver;
        driverConnectEvent.driverVersion = this.driverVersion;
        // Posted sticky, so subscribers registering later still receive the latest connection
        // state.
        HermesEventBus.getDefault().postSticky(driverConnectEvent);
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation()).sendAction(context,
                "remote_action_driver_version_by_driver", "remote_action_driver_version_by_driver",
                driverConnectEvent);
    }

    /**
     * 角度调整
     * */
    public void sendRotation() {
        // Fills the shared commandBuffer. enqueueCommand pads a copy, so the buffer can be
        // refilled at once.
        byte[] packet = DeviceProtocol.fillHeaderPacket(DeviceProtocol.driverRotation, this.commandBuffer);
        LogHelper.logWithoutTag("flydigitestdata driverSocketConnected sendRotation:" + CfgValidator.bytesToString(packet));
        enqueueCommand(packet);
    }

    /**
     * 发送初始化命令
     * */
    private void sendInitialCommand() {
        enqueueCommand(DeviceProtocol.getConfigPacket());
    }

    public void sendKillDriver() {
        byte[] killDriver = DeviceProtocol.getKillDriverPacket();
        LogHelper.logWithoutTag("flydigitestdata killDriver:" + CfgValidator.bytesToString(killDriver));
        enqueueCommand(killDriver);
    }

    /**
     * 发送分辨率信息
     * */
    private void sendRefreshCommand() {
        enqueueCommand(DeviceProtocol.getResolutionPacket());
    }

    public void sendClearMappingCommand() {
        DeviceProtocol.fillCommand90(commandBuffer);
        this.enqueueCommand(commandBuffer);
    }

    public void sendPauseMappingCommand() {
        DeviceProtocol.fillCommand91(commandBuffer);
        this.enqueueCommand(commandBuffer);
    }

    public void sendResumeMappingCommand() {
        DeviceProtocol.fillCommand92(commandBuffer);
        this.enqueueCommand(commandBuffer);
    }

    public void sendCommands(List<byte[]> commands) {
        // The clear command is queued ahead of the list, so the driver drops its old mapping
        // before the new commands arrive.
        sendClearMappingCommand();
        enqueueCommands(commands);
    }

    public void enqueueCommand(byte[] command) {
        synchronized (sendQueue) {
            // Padding happens under the lock, and notify wakes the sender thread if it is waiting
            // on an empty queue.
            byte[] paddedCommand = padToFrame(command);
            sendQueue.add(paddedCommand);
            sendQueue.notify();
        }
    }

    public void enqueueCommands(List<byte[]> commands) {
        synchronized (sendQueue) {
            // All frames are padded first, then added in one addAll with a single notify while the
            // lock is held.
            ArrayList<byte[]> frames = new ArrayList<>();
            for (byte[] command : commands) {
                frames.add(padToFrame(command));
            }
            sendQueue.addAll(frames);
            sendQueue.notify();
        }
    }

    /**
     * Copies at most 33 bytes: longer commands are cut off after byte 32, and shorter ones are
     * zero-filled. A 5-byte command yields bytes 0 to 4 copied and bytes 5 to 32 set to 0.
     */
    private byte[] padToFrame(byte[] command) {
        byte[] paddedCommand = new byte[33];
        for (int i = 0; i < paddedCommand.length; i ++) {
            if (i < command.length) {
                paddedCommand[i] = command[i];
                continue;
            }
            paddedCommand[i] = 0;
        }
        return paddedCommand;
    }

    private void closeAllSockets() {
        LogHelper.logMessage("关闭所有Socket连接......");
        // Resets state without calling notifyDriverVersion, so listeners are not told here; the
        // connect thread broadcasts after its last transport ends.
        this.connectedByDriver = false;
        this.driverVersion = -1;
        this.deviceMode = -1;
        this.lastDeviceMode = -1;
        com.blankj.utilcode.util.CloseUtils.closeIO(this.outputStream, this.inputStream);
        com.blankj.utilcode.util.CloseUtils.closeIO(tcpSocket, localSocket, tcpIpSocket);
    }

    public void stop() {
        // Closing the sockets makes a read blocked in receiveLoop fail, which ends the session.
        // The stop flag then skips the remaining transports and TCPIP retries.
        this.stopRequested = true;
        this.closeAllSockets();
    }

    public void onBluetoothStateChanged(BluetoothConnectStateEvent event) {
        // handleFrame passes this name to BluetoothUtils.getDeviceType when it decides the device
        // mode.
        this.deviceName = event.name;
    }

    //region Flashplay Protocol
    public void sendFlashplayRotation(int degree) {
        // Each Flashplay method builds its packet through DeviceProtocol, logs it and queues it
        // like any other command, so it is sent only while the driver connection is live.
        byte[] degreePacket = DeviceProtocol.getProfilePacket(degree);
        LogHelper.logWithoutTag("flydigitestdata sendFlashplayRotation:" + CfgValidator.bytesToString(degreePacket));
        enqueueCommand(degreePacket);
    }

    public void sendFlashplayWaspSocketClear() {
        byte[] profileResetPacket = DeviceProtocol.getProfileResetPacket();
        LogHelper.logWithoutTag("flydigitestdata sendFlashplayWaspSocketClear:" + CfgValidator.bytesToString(profileResetPacket));
        enqueueCommand(profileResetPacket);
    }
    public void sendFlashplayViewLock(int keyId) {
        byte[] modePacket = DeviceProtocol.getProfileSelectPacket(keyId);
        LogHelper.logWithoutTag("flydigitestdata getFlashplayWaspSocketViewLock:" + CfgValidator.bytesToString(modePacket));
        enqueueCommand(modePacket);
    }

    public void sendFlashplayViewExtend(int keyId, int radius) {
        byte[] cursorSizePacket = DeviceProtocol.getCursorSizePacket(keyId, radius);
        LogHelper.logWithoutTag("flydigitestdata getFlashplayWaspSocketViewExtend:" + CfgValidator.bytesToString(cursorSizePacket));
        enqueueCommand(cursorSizePacket);
    }
    //endregion
}

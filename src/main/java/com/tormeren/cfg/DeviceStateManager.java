/*
 * Keeps the last known device state in one process-wide instance and updates its fields from
 * events delivered through HermesEventBus. The instance is created lazily and registers itself in
 * its constructor. onEvent checks the event's subtype and refreshes the connection, driver or mode
 * fields. Because the subscription is sticky, the latest sticky event of each type is delivered as
 * soon as registration happens, so the state is filled in even when events were posted before
 * first use. After release unregisters, the fields keep their last values.
 */
package com.tormeren.cfg;

import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DeviceModeEvent;
import com.tormeren.data.event.DriverConnectEvent;

import org.greenrobot.eventbus.Subscribe;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 设备状态管理者 <b> <b/>
 * 获取设备连接状态 等等 方面等
 */
public class DeviceStateManager {

    /**
     * Set only by a DeviceModeEvent; it reads 0 until one arrives.
     */
    private int deviceMode;

    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * Macs 地址
     */
    public String macAddress;
    /**
     * 是否已连接
     */
    public boolean connected;

    /**
     * 固件版本
     */
    public String firmwareVersion;


    /**
     * 是否t模式下连接
     */
    public boolean tMode;

    /**
     * 是否驱动模式下连接
     */
    public boolean driverMode;


    /**
     * 设备是否驱动下连接
     */
    public boolean connectedByDriver;

    /**
     * 当前驱动版本
     */
    public int driverVersion = -1;

    /**
     * Registering here means the instance listens from the first getInstance call onward.
     */
    private DeviceStateManager() {
        register();
    }




    /**
     * The JVM initializes the holder class on the first access to INSTANCE, which makes creation
     * lazy and thread-safe without locking.
     */
    private static class InstanceHolder{

        private static final DeviceStateManager INSTANCE = new DeviceStateManager();
    }



    public void release() {
        unregister();
    }


    public static DeviceStateManager getInstance() {
        return  InstanceHolder.INSTANCE;
    }



    /**
     * for EventBus
     */
    @Subscribe(sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        // Each branch overwrites only its own group of fields, so a driver event leaves the
        // Bluetooth fields untouched. Any other BaseDeviceEvent subtype is ignored.
        if (event instanceof BluetoothConnectStateEvent){
            BluetoothConnectStateEvent stateEvent = (BluetoothConnectStateEvent) event;
            this.deviceName = stateEvent.name;
            this.macAddress = stateEvent.macAddress;
            this.connected = stateEvent.connected;
            this.firmwareVersion = stateEvent.firmwareVersion;
            this.tMode = stateEvent.isTMode();
            this.driverMode = stateEvent.isDriverMode();

        }else if (event instanceof DriverConnectEvent){
            DriverConnectEvent driverEvent = (DriverConnectEvent) event;
            this.connectedByDriver = driverEvent.connectByDriver;
            // Stays at -1 until a DriverConnectEvent has been received.
            this.driverVersion = driverEvent.driverVersion;
        }else if(event instanceof DeviceModeEvent){
            DeviceModeEvent deviceModeEvent = (DeviceModeEvent) event;
            this.deviceMode = deviceModeEvent.deviceMode;
        }

    }
    protected void register() {
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!HermesEventBus.getDefault().isRegistered(this)) {
            HermesEventBus.getDefault().register(this);
        }
    }

    protected void unregister() {
        HermesEventBus.getDefault().unregister(this);
    }



    public int getDriverVersion() {
        return driverVersion;
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }
}

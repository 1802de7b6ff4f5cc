/*
 * Derives a device mode from incoming gamepad packets and announces changes through the provider
 * at the ARouter path "/float/provider". dispatchPacket reads byte 9 to update a USB state and a
 * socket mode, forwards address-matched packets as a repacked 33-byte array, then combines both
 * states with the connected device's type. The keyboard/mouse state and the device mode are sent
 * only when they differ from the stored value. All state is static and shared by every caller
 * until resetDeviceMode sets it back to -1.
 */
package com.android.motionelf;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.DeviceStateManager;

public class DeviceModeSender {
    private static int SockMode=-1;
    private static int usbState=-1;
    private static int deviceMode =-1;
    private static int oldKeyboardMouseUsbState=-1;

    public static void dispatchPacket(Context context, byte[] packet, boolean sendX242Packet){
        if(GamepadPacketUtils.isHeaderAddressA(packet)){
            int newKeyboardMouseUsbState = GamepadPacketUtils.toUnsignedByte(packet[9]);
            if(oldKeyboardMouseUsbState != newKeyboardMouseUsbState){
                oldKeyboardMouseUsbState = newKeyboardMouseUsbState;
                DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
                provider.sendAction(context, "remote_action_change_keyboard_mouse_usb_state", "keyboard_mouse_usb_state", newKeyboardMouseUsbState);
            }
            if(GamepadPacketUtils.isDirectionOrTrigger(packet[9])){
                usbState = 1;
            }else{
                usbState = 0;
            }
            SockMode = 0;
        }

        // This check runs after the A-header check, so a packet that passes both ends with
        // SockMode taken from its high bit. buildSocketPacket reads up to index 13, so such
        // packets need at least 14 bytes.
        if (GamepadPacketUtils.isAddressMatch(packet)){
            if(GamepadPacketUtils.isHighBitSet(packet[9])){
                SockMode =1;
            }else{
                SockMode =0;
            }

            byte[] socketData = buildSocketPacket(packet,sendX242Packet);
            DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
            provider.sendAction(context,"remote_action_by_socket_send_byte_array", "byte_array", socketData);
        }

        // 按设备类型决定设备模式，其它类型时由两种状态共同决定
        int tmpMode = -1;
        if (BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().getDeviceName()) == 1) {
            tmpMode = usbState;
        } else if (BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().getDeviceName()) == 0) {
            tmpMode = 2;
        } else {
            // Equal states are used as they are. Otherwise a positive SockMode wins, then a
            // positive usbState, and if neither is positive the mode stays -1. For example,
            // usbState 1 with SockMode 0 gives 1, while usbState 0 with SockMode -1 gives -1.
            if(usbState == SockMode){
                tmpMode = SockMode;
            }else {
                if(SockMode >0){
                    tmpMode = SockMode;
                }else {
                    if(usbState >0){
                        tmpMode = usbState;
                    }
                }
            }
        }
        // Repeated packets that derive the same mode send nothing.
        if (deviceMode != tmpMode) {
            deviceMode = tmpMode;
            DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
            provider.sendAction(context,"remote_action_change_device_mode", "device_mode", deviceMode);

        }
    }

    /**
     * Returns 33 bytes, and any byte not assigned stays 0. Both layouts share bytes 0-2 and differ
     * in byte 3, and the high bit of source byte 9 picks which one is used.
     */
    private static byte[] buildSocketPacket(byte[] value,boolean sendX242Packet){
        byte[] SocketByte = new byte[33];
        if(GamepadPacketUtils.isHighBitSet(value[9])){
            SocketByte[0] = 0x41;
            SocketByte[1] = 0x04;
            SocketByte[2] = -2;
            SocketByte[3] = 119;
            SocketByte[4] = value[9];
            SocketByte[5] = value[8];
            SocketByte[6] = value[1];
            SocketByte[7] = value[2];
            SocketByte[8] = value[3];
            SocketByte[9] = value[4];
            SocketByte[10] = value[5];
            SocketByte[11] = value[11];
            SocketByte[12] = value[12];
            SocketByte[13] = value[13];
        }else{
            SocketByte[0] = 0x41;
            SocketByte[1] = 0x04;
            SocketByte[2] = -2;
            SocketByte[3] = 102;

            SocketByte[4] = 0;
            SocketByte[5] = value[11];
            SocketByte[6] = value[12];
            SocketByte[7] = value[13];
            SocketByte[8] = value[9];
            SocketByte[9] = value[8];
            SocketByte[10] = value[4];
            SocketByte[11] = value[5];

            SocketByte[18] = value[0];
            SocketByte[19] = 0;
            SocketByte[20] = value[1];
            SocketByte[21] = 0;
            SocketByte[22] = value[2];
            SocketByte[23] = value[3];
            SocketByte[24] = value[6];
            SocketByte[25] = value[7];
            SocketByte[31] = 102;
            if (sendX242Packet) {
                SocketByte[32] = 18;
            } else {
                SocketByte[32] = 17;
            }
        }
        return SocketByte;
    }
    /**
     * Afterwards deviceMode is -1 while the provider was told 0, so a later derived mode of 0
     * still counts as a change and is announced again. The log prints the -1.
     */
    public static void resetDeviceMode(Context context){
        SockMode=-1;
        usbState=-1;
        deviceMode =  -1;
        oldKeyboardMouseUsbState =-1;
        LogHelper.logWithoutTag("DeviceMode:"+deviceMode);
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendAction(context,"remote_action_change_device_mode", "device_mode", 0);
    }
}

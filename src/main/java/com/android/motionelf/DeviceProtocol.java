/*
 * Builds the byte packets sent to a connected input device and decodes the status packets it
 * returns, converting between screen pixels and device units. Packets take a few fixed shapes:
 * short 3- and 10-byte ones with a header byte, 20-byte ones whose last byte is the wrapping sum
 * of the first nineteen, and 33-byte ones with no checksum. Screen size is read once through
 * ScreenUtils and cached in two static fields, and the methods that need it call ensureScreenSize
 * first. Other helpers reach components through an ARouter provider, read the ADB TCP port, and
 * check device type and firmware.
 */
package com.android.motionelf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.ScreenUtils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.SystemProperties;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.BluetoothUtils;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGSubPropertyJSLinkKey;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceProtocol {
    public static int commandBufferSize = 10;
    public static int driverRotation = 0;

    /**
     * Filled by ensureScreenSize: width always holds the long side and height the short side in
     * either orientation, and zero means not yet read.
     */
    private static int screenWidth; // 设备屏幕宽
    private static int screenHeight; // 设备屏幕高

    public static class MacroFlag {
        public static boolean forbidMacro = false;
    }

    /**
     * Looks the provider up by route path on each call and hands it the action through sendAction,
     * whereas the import method below uses sendRemoteAction.
     */
    public static void sendRefreshGameConfig(Context context) {
        DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider)
                ARouter.getInstance().build("/float/provider").navigation();
        deviceBaseProvider.sendAction(context, "remote_action_refresh_game_config");
    }

    public static void sendFloatWindowConfigImport(Context context) {
        DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider)
                ARouter.getInstance().build("/float/provider").navigation();
        deviceBaseProvider.sendRemoteAction(context, "float_window_action_config_import");
    }

    // 功能：x坐标转换 /输入参数：坐标值x，偏移量windowX，系数windowWidth / 返回值：按屏幕宽换算到0~255的x坐标
    public static byte toScaledXByte(float x, int windowX, int windowWidth) {
        // Called first so screenWidth is filled before it serves as the divisor.
        ensureScreenSize();
        // Converts a scaled coordinate to a fraction of the long screen side, times 255. The int
        // result is cast to byte, so values 128..255 come out negative, and anything past 255
        // wraps. Example: x=0.5, windowX=0, windowWidth=1920 on a 1920-wide screen gives 127.5*... = 127.
        final int value = (int) ((x * windowWidth + windowX) / screenWidth * 255.0F);
        return (byte) value;
    }

    public static byte toScaledYByte(float y, int windowY, int windowHeight) {
        ensureScreenSize();
        // Same as the x conversion but against the short screen side. Example: y=1, windowY=0,
        // windowHeight=540, height 1080 gives 127.
        final int value = (int) ((y * windowHeight + windowY) / screenHeight * 255.0F);
        return (byte) value;
    }

    // 功能：摇杆数据处理X=sin(angle)*range;/输入参数：角度angle，距离range / 返回值：摇杆在x轴上的偏移量
    public static byte toPolarXByte(float angle, float range, int windowWidth, int windowX) {
        ensureScreenSize();
        // The angle is in degrees. The result is range*sin(angle) truncated toward zero, and
        // windowWidth and windowX are ignored. Example: angle=90, range=100 gives 100, and
        // angle=270 gives -100.
        return (byte) (range * Math.sin(angle * Math.PI / 180));
    }

    public static byte toPolarYByte(float angle, float range, int windowHeight, int windowY) {
        ensureScreenSize();
        // The sign is negated, so angle 0 points toward negative y. Example: angle=0, range=100
        // gives -100, and angle=180 gives 100.
        return (byte) (-1.0 * range * Math.cos(angle * Math.PI / 180));
    }

    /**
     * Returns the port only when the property is a plain digit string in 1..65535. An unset or
     * empty property, a signed or non-numeric value, 0, or anything above 65535 gives -1. Example:
     * "5555" returns 5555, and "0" returns -1.
     */
    public static int getAdbTcpPort() {
        final String value = SystemProperties.get("service.adb.tcp.port", "");
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            int port = Integer.parseInt(value);
            if (port > 0 && port <= 0xffff) {
                return port;
            }
        }
        return -1;
    }

    /**
     * Runs the tcpip command through SimpleAdb on port 5555 and logs the returned text. An
     * IOException is printed, and the method returns normally either way.
     */
    public static void enableAdbTcpip() {
        try {
            final SimpleAdb simpleAdb = new SimpleAdb();
            final String cmd = "/data/local/tmp/motionelf_server tcpip&\n";
            String s = "runAdbTCPIP:" + simpleAdb.runCommand(5555, cmd);
            LogHelper.logWithoutTag(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] getPingPacket() {
        // A new array is built on each call, so callers may change it without affecting later
        // packets.
        return new byte[]{(byte) 0xAC, 0x6F, 0x00};
    }

    /**
     * Scans entity.keyList in order and stops at the first matching key_id, so duplicates do not
     * matter. A null entity gives false.
     */
    public static boolean containsKeyId(int keyId, CFGEntity entity) {
        if (entity != null) {
            for (int i = 0; i < entity.keyList.size(); i++) {
                if (entity.keyList.get(i).key_id == keyId) {
                    return true;
                }
            }
        }
        return false;
    }

    public static byte[] getMacroForbidPacket() {
        final byte[] packet = new byte[3];
        packet[0] = (byte) 0xAC;
        packet[1] = 0;
        // Bits are summed onto byte 1: 1+8+16 gives 25. When the sp_main forbid preference is
        // true, which is its default when unset, 128 is added to give 153, stored as 0x99.
        packet[1] += 1;
        packet[1] += 8;
        packet[1] += 16;
        final SPUtils spMain = SPUtils.getInstance("sp_main");
        if (spMain.getBoolean("sp_main_forbid_marco", true)) {
            packet[1] += 128;
        }
        packet[2] = 0;
        return packet;
    }

    public static byte[] getMacroEnablePacket() {
        final byte[] packet = new byte[3];
        packet[0] = (byte) 0xAC;
        packet[1] = 0;
        // 1+8 gives 9, and adding -128 sets the top bit, giving 0x89 (-119 signed). This method
        // never reads the preference, so the top bit is always set.
        packet[1] += 1;
        packet[1] += 8;
        packet[1] += -128;
        packet[2] = 0;
        return packet;
    }

    public static byte[] getModePacket(boolean autoBond) {
        final byte[] packet = new byte[3];
        packet[0] = (byte) 0xAC;
        if (autoBond) {
            // packet[1] starts at 0 from array initialisation, so autoBond=true gives 16|32 = 0x30 and
            // autoBond=false gives 1|32 = 0x21. The forbid bit may then add 128.
            packet[1] += 16;
            packet[1] += 32;
        } else {
            packet[1] += 1;
            packet[1] += 32;
        }
        final SPUtils spMain = SPUtils.getInstance("sp_main");
        if (spMain.getBoolean("sp_main_forbid_marco", true)) {
            packet[1] += 128;
        }
        packet[2] = 0;
        return packet;
    }

    /**
     * In 20-byte packets, byte 19 is the low eight bits of the sum of bytes 0..18. Example: start
     * leaves 82 as the only non-zero byte, so byte 19 is also 82, and stop gives 83.
     */
    public static byte[] getStartStopPacket(boolean start) {
        final byte[] packet = new byte[20];
        if (start) {
            packet[0] = (byte) 82;
        } else {
            packet[0] = (byte) 83;
        }
        packet[19] = 0x00;
        for (int i = 0; i < 19; i++) {
            packet[19] += packet[i];
        }
        return packet;
    }

    /**
     * Copies up to 16 bytes of list into bytes 3..18, pads missing slots with -1 (0xFF) and drops
     * entries past the sixteenth. Segment and frame keep their low eight bits. Example: list [1,
     * 2] with segment 0 and frame 0 gives a checksum of 81+1+2+14*(-1) = 70.
     */
    public static byte[] buildLayoutPacket(List<Byte> list, int segment, int frame) {
        final byte[] packet = new byte[20];
        packet[0] = (byte) 81;
        packet[1] = (byte) segment;
        packet[2] = (byte) frame;
        for (int index = 0; index < 16; index++) {
            if (index < list.size()) {
                packet[index + 3] = list.get(index);
            } else {
                packet[index + 3] = -1;
            }
        }
        packet[19] = 0x00;
        for (int i = 0; i < 19; i++) {
            packet[19] += packet[i];
        }
        return packet;
    }

    /**
     * Byte 1 carries the low eight bits of profile, and the rest are zero, so the checksum is 64
     * plus that byte. Example: profile 2 gives 66.
     */
    public static byte[] getSelectPacket(int profile) {
        final byte[] packet = new byte[20];
        packet[0] = (byte) 64;
        packet[1] = (byte) profile;
        packet[2] = 0;
        packet[3] = 0;
        packet[4] = 0;
        packet[5] = 0;
        packet[6] = 0;
        packet[7] = 0;
        packet[8] = 0;
        packet[9] = 0;
        packet[10] = 0;
        packet[11] = 0;
        packet[12] = 0;
        packet[13] = 0;
        packet[14] = 0;
        packet[15] = 0;
        packet[16] = 0;
        packet[17] = 0;
        packet[18] = 0;
        packet[19] = 0;
        for (int i = 0; i < 19; i++) {
            packet[19] += packet[i];
        }
        return packet;
    }

    /**
     * Only byte 0 is non-zero, so the loop writes 0x41 into byte 19. The bytes are the same as
     * those of the quit packet below.
     */
    public static byte[] getReadDeviceConfigPacket() {
        byte[] packet = new byte[]{(byte) 0x41, 0x00, 0x00, 0x00, 0x00, 0x0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        for (int i = 0; i < 19; i++) {
            packet[19] = (byte) (packet[19] + packet[i]);
        }
        return packet;
    }

    public static byte[] getTModeQuitUartPacket() {
        final byte[] packet = new byte[]{
                (byte) 0x41, 0x00, 0x00, 0x00, 0x00,
                0x0, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00};
        for (int i = 0; i < 19; i++) {
            packet[19] = (byte) (packet[19] + packet[i]);
        }
        return packet;
    }

    /**
     * Byte 1 selects the sub-command, so the checksums come to 0x42 here and 0x43 and 0x44 for the
     * next two packets.
     */
    public static byte[] getTModeUartTestPacket() {
        final byte[] packet = new byte[]{
                (byte) 0x41, 0x01, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00};
        for (int i = 0; i < 19; i++) {
            packet[19] = (byte) (packet[19] + packet[i]);
        }
        return packet;
    }

    public static byte[] getTModeUartModePacket() {
        final byte[] packet = new byte[]{
                (byte) 0x41, 0x02, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00 ,
                0x00, 0x00, 0x00, 0x00, 0x00};
        for (int i = 0; i < 19; i++) {
            packet[19] = (byte) (packet[19] + packet[i]);
        }
        return packet;
    }

    public static byte[] getTModeUartTouchPacket() {
        final byte[] packet = new byte[]{
                (byte) 0x41, 0x03, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00 ,
                0x00, 0x00, 0x00, 0x00, 0x00};
        for (int i = 0; i < 19; i++) {
            packet[19] = (byte) (packet[19] + packet[i]);
        }
        return packet;
    }

    public static byte[] getWriteConfigToFlashPacket() {
        final byte[] packet = new byte[]{
                (byte) 0x54, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00 ,
                0x00, 0x00, 0x00, 0x00, 0x00};

        for (int i = 0; i < 19; i++) {
            packet[19] = (byte) (packet[19] + packet[i]);
        }
        return packet;
    }

    /**
     * Writes into the caller's array in place and returns that same array. The array must hold at
     * least eight bytes, and bytes from index 8 on keep their old contents. value keeps only its
     * low eight bits.
     */
    public static byte[] fillHeaderPacket(final int value, final byte[] packet) {
        packet[0] = 0x06;
        packet[1] = (byte) value;
        packet[2] = 0x00;
        packet[3] = 0x00;
        packet[4] = 0x00;
        packet[5] = 0x00;
        packet[6] = 0x00;
        packet[7] = 0x00;
        return packet;
    }

    /**
     * Bytes not set here stay zero from array initialisation, and 33-byte packets carry no
     * checksum.
     */
    public static byte[] getConfigPacket() {
        final byte[] packet = new byte[33];
        packet[0] = 0x43;
        packet[1] = 0x10;
        packet[2] = 0x00;
        return packet;
    }

    public static byte[] getKillDriverPacket() {
        final byte[] packet = new byte[33];
        packet[0] = 0x0B;
        packet[1] = 0x66;
        packet[2] = 0x66;
        packet[3] = 0x66;
        return packet;

    }

    /**
     * Byte 3 is always 1. With gyro off the packet starts 0x43,0x00,0x02, and with gyro on and
     * defaults it starts 0x43,0x01,0x02. With gyro on and no defaults, byte 2 becomes 0x0A and
     * byte 4 is 2 when BluetoothUtils reports device type 0, otherwise 1.
     */
    public static byte[] getDeviceInitPacket(boolean gyroEnabled, String deviceName, boolean applyDefaults) {
        final byte[] packet = new byte[33];
        packet[0] = 0x43;
        if (gyroEnabled) {
            packet[1] = 0x01;
            if (applyDefaults) {
                packet[2] = 0x02;
            } else {
                packet[2] = 0x0A;
                final int deviceType = BluetoothUtils.getDeviceType(deviceName);
                if (deviceType == 0) {
                    packet[4] = 0x02;
                } else {
                    packet[4] = 0x01;
                }
            }
        } else {
            packet[1] = 0x00;
            packet[2] = 0x02;
        }
        packet[3] = 0x01;
        return packet;
    }

    /**
     * Overwrites only the first ten bytes of the caller's buffer, so the buffer must be at least
     * ten long. The two methods below differ only in the header byte.
     */
    public static void fillCommand90(final byte[] packet) {
        packet[0] = (byte)0x90;
        packet[1] = 0x00;
        packet[2] = 0x00;
        packet[3] = 0x00;
        packet[4] = 0x00;
        packet[5] = 0x00;
        packet[6] = 0x00;
        packet[7] = 0x00;
        packet[8] = 0x00;
        packet[9] = 0x00;
    }

    public static void fillCommand91(final byte[] packet) {
        packet[0] = (byte)0x91;
        packet[1] = 0x00;
        packet[2] = 0x00;
        packet[3] = 0x00;
        packet[4] = 0x00;
        packet[5] = 0x00;
        packet[6] = 0x00;
        packet[7] = 0x00;
        packet[8] = 0x00;
        packet[9] = 0x00;
    }

    public static void fillCommand92(final byte[] packet) {
        packet[0] = (byte)0x92;
        packet[1] = 0x00;
        packet[2] = 0x00;
        packet[3] = 0x00;
        packet[4] = 0x00;
        packet[5] = 0x00;
        packet[6] = 0x00;
        packet[7] = 0x00;
        packet[8] = 0x00;
        packet[9] = 0x00;
    }

    public static class StateFlags {
        public static byte mode = 0;
        public static boolean primaryFlag = false;
        public static boolean secondaryFlag = false;
        public static boolean tertiaryFlag = false;
    }

    public static int mapModeToBits(int rotation) {
        // Only rotation 3 maps to a non-zero value. Rotation 1 and every other value give 0.
        if (rotation == 1) return 0;
        if (rotation != 3) return 0;
        return 2;
    }

    /**
     * Same mapping as mapModeToBits, but rotation 3 yields 1; this value feeds the slot packet.
     */
    public static int mapModeToFlag(int rotation) {
        if (rotation == 1) return 0;
        if (rotation != 3) return 0;
        return 1;
    }

    public static byte[] getRotationPacket(int rotation, boolean isTMode) {
        if (isTMode) {
            // With isTMode true this sends a 20-byte checksummed select packet, and otherwise a
            // 33-byte slot packet. The two callers receive different lengths.
            return getSelectPacket(mapModeToBits(rotation));
        }
        return getSlotPacket(mapModeToFlag(rotation));
    }

    /**
     * As signed bytes, -64 and -63 are 0xC0 and 0xC1.
     */
    public static byte getLeftJsHeaderByte() {
        return (byte) -64;
    }

    public static byte getRightJsHeaderByte() {
        return (byte) -63;
    }

    public static byte[] getSlotPacket(int mappedSlot) {
        final byte[] packet = new byte[33];
        packet[0] = 0x07;
        packet[1] = (byte) mappedSlot;
        packet[2] = 0x00;
        packet[3] = 0x00;
        packet[4] = 0x00;
        packet[5] = 0x00;
        packet[6] = 0x00;
        packet[7] = 0x00;
        return packet;
    }

    public static byte[] getCursorPacket(final int cursor_type) {
        final byte[] packet = new byte[10];
        packet[0] = (byte) 172;
        packet[1] = (byte) cursor_type;
        packet[2] = 0;
        packet[3] = 0;
        packet[4] = 0;
        packet[5] = 36;
        packet[6] = 0;
        packet[7] = 0;
        packet[8] = 0;
        packet[9] = 0;
        return packet;
    }

    /**
     * Width and height go out as 16-bit little-endian values. Example: 2400x1080 gives bytes 2..5
     * as 0x60, 0x09, 0x38, 0x04. Sizes above 65535 lose their high bits.
     */
    public static byte[] getResolutionPacket() {
        ensureScreenSize();
        final byte[] packet = new byte[33];
        packet[0] = 0x0A;
        packet[1] = 0x0A;
        packet[2] = (byte) (screenWidth & 0xFF);
        packet[3] = (byte) ((screenWidth >> 8) & 0xFF);
        packet[4] = (byte) (screenHeight & 0xFF);
        packet[5] = (byte) ((screenHeight >> 8) & 0xFF);
        return packet;
    }

    /**
     * Later calls return at once while both fields are non-zero, so a size change after the first
     * read is not picked up, and a zero from ScreenUtils makes the next call read again. Taking
     * max and min keeps width on the long side in either orientation.
     */
    public static void ensureScreenSize() {
        if (screenHeight != 0 && screenWidth != 0) {
            return;
        }
        ScreenUtils.initScreenSize();
        final int shortSide = ScreenUtils.getShortSide();
        final int longSide = ScreenUtils.getLongSide();
        screenWidth = Math.max(shortSide, longSide);
        screenHeight = Math.min(shortSide, longSide);
        LogHelper.logMessage("Drive width:" + screenWidth + "--------Height:" + screenHeight);
    }

    /**
     * Long side over short side, so at least 1. For 2400x1080 it is about 2.22.
     */
    public static float getAspectRatio() {
        ensureScreenSize();
        return (float) screenWidth / (float) screenHeight;
    }

    public static int getScreenHeight() {
        ensureScreenSize();
        return screenHeight;
    }

    public static int getScreenWidth() {
        ensureScreenSize();
        return screenWidth;
    }

    /**
     * A negative radius falls back to 40 before being truncated into byte 1. Byte 5 holds the
     * event and byte 6 the key id, and key must not be null.
     */
    public static byte[] getJsLinkPacket(final CFGSubPropertyJSLinkKey key, int event) {
        final byte[] packet = new byte[10];
        int radius = key.radius;
        if (radius < 0) radius = 40;
        packet[0] = (byte) 172;
        packet[1] = (byte) radius;
        packet[2] = 0;
        packet[3] = 0;
        packet[4] = 0;
        packet[5] = (byte) event;
        packet[6] = (byte) key.key_id;
        packet[7] = 0;
        packet[8] = 0;
        packet[9] = 0;
        return packet;
    }

    /**
     * A null key returns ten zero bytes with no 0xAC header. Otherwise event 240 puts 2 in byte 5,
     * event 241 puts 10, and any other event puts 0.
     */
    public static byte[] getSubKeyPacket(int event, final CFGSubPropertyKey key) {
        int keyId;
        final byte[] packet = new byte[10];
        if (key == null) return packet;
        if (event == 240) {
            keyId = 2;
        } else if (event != 241) {
            keyId = 0;
        } else {
            keyId = 10;
        }
        packet[0] = (byte) 172;
        packet[1] = 0;
        packet[2] = 0;
        packet[3] = 0;
        packet[4] = 0;
        packet[5] = (byte) keyId;
        packet[6] = (byte) key.key_id;
        packet[7] = 0;
        packet[8] = 0;
        packet[9] = 0;
        return packet;
    }


    /**
     * Byte 5 comes from event and sub_type: event 240 maps sub_type 0..3 to 3..6, event 241 maps
     * it to 11..14, and any other event or sub_type leaves 0. Example: event 241 with sub_type 2
     * gives 13. key.key_id is read on every path, so key must not be null.
     */
    public static byte[] getSubKeyTypePacket(final int event, final CFGSubPropertyKey key) {
        final byte[] packet = new byte[10];
        int keyId = 0;
        if (event == 240) {
            switch (key.sub_type) {
                case 0: {
                    keyId = 3;
                    break;
                }

                case 1: {
                    keyId = 4;
                    break;
                }

                case 2: {
                    keyId = 5;
                    break;
                }

                case 3: {
                    keyId = 6;
                    break;
                }
            }
        } else if (event == 241) {
            switch (key.sub_type) {
                case 0: {
                    keyId = 11;
                    break;
                }

                case 1: {
                    keyId = 12;
                    break;
                }

                case 2: {
                    keyId = 13;
                    break;
                }

                case 3: {
                    keyId = 14;
                    break;
                }
            }
        }
        packet[0] = (byte) 172;
        packet[1] = 0;
        packet[2] = 0;
        packet[3] = 0;
        packet[4] = 0;
        packet[5] = (byte) keyId;
        packet[6] = (byte) key.key_id;
        packet[7] = 0;
        packet[8] = 0;
        packet[9] = 0;
        return packet;
    }

    public static byte[] getKeyPositionPacket(final CFGSubPropertyKey key, int value, int event) {
        final byte[] packet = new byte[10];
        packet[0] = (byte) 172;
        packet[1] = 0;
        packet[2] = 0;
        // The same value, truncated to eight bits, goes into both bytes 3 and 4.
        packet[4] = packet[3] = (byte) value;
        packet[5] = (byte) event;
        packet[6] = (byte) key.key_id;
        packet[7] = 0;
        packet[8] = 0;
        packet[9] = 0;
        return packet;
    }

    /**
     * The header -85 is 0xAB. Every field keeps only its low eight bits, so a macro with 300 keys
     * reports 44.
     */
    public static byte[] getMacroPacket(final CFGPropertyMacro macro, int index, int extra) {
        return new byte[]{(byte) -85, (byte) macro.macro_keys.size(), (byte) index,
                (byte) macro.key_id_cancel, 0,
                (byte) macro.type, (byte) macro.key_id, (byte) extra, 0, 0};

    }

    public static int decodeTouchX(byte[] packet, int reserved, int offset) {
        ensureScreenSize();
        // Bytes 2 and 3 form a 16-bit little-endian value, and the 255 and 65280 masks stop the
        // signed bytes from sign-extending. The value is scaled from 0..65535 onto 0..screenWidth
        // and then offset is subtracted. Example: bytes 0x00, 0x80 give 32768, which is 1200 on a
        // 2400 width before the offset.
        int low = packet[2] & 255;
        return ((int) ((((float) (((packet[3] << 8) & 65280) | low)) / 65535.0f) * screenWidth)) - offset;
    }

    public static int decodeTouchY(byte[] packet, int reserved, int offset) {
        ensureScreenSize();
        int low = packet[4] & 255;
        return ((int) ((((float) (((packet[5] << 8) & 65280) | low)) / 65535.0f) * screenHeight)) - offset;
    }

    /**
     * Valid only when the packet is non-null, exactly 20 bytes long and has bit 0 of byte 17 set.
     */
    public static boolean isValidStatusPacket(byte[] packet) {
        return (packet == null || packet.length != 20 || (packet[17] & 1) != 1) ? false : true;
    }


    public static int decodeStickX(byte[] packet, int offset) {
        ensureScreenSize();
        // X has 12 bits: byte 14 gives the low eight and the low nibble of byte 15 the high four,
        // so the raw range is 0..4095. Because it is divided by 2048, a raw 2048 maps to the full
        // screen width and 1024 to half of it.
        int value = packet[14] & 0xFF;
        int high = packet[15] & 0x0F;
        int x = ((high << 8) & 0xFF00) | value;
        x = (int) ((x / 2048.0F) * screenWidth) - offset;
        return x;
    }

    public static int decodeStickY(byte[] packet, int offset) {
        ensureScreenSize();
        // Y takes the high nibble of byte 15 as its low four bits and byte 16 as its high eight,
        // and the 0x0FF0 mask removes sign extension. Example: byte 15 = 0x00 and byte 16 = 0x80
        // give 2048, the full screen height.
        int value = packet[15] & 0xF0;
        int high = (value & 0xF0) >> 4;
        int x = (high & 0x0F) | ((packet[16] << 4) & 0x0FF0);
        x = (int) ((x / 2048.0F) * screenHeight) - offset;
        return x;
    }

    /**
     * The up action yields three touch packets with -50 in byte 4, and the down action yields
     * three with 60, one for each x/y extra pair. Any other action, or a null one, returns an
     * empty list, and missing coordinate extras default to 0.
     */
    public static List<byte[]> buildInsertThreeKeyPackets(Intent intent) {
        ArrayList arrayList = new ArrayList();
        String action = intent.getAction();

        float x1 = intent.getFloatExtra("x1", 0.0F);
        float y1 = intent.getFloatExtra("y1", 0.0F);
        float x2 = intent.getFloatExtra("x2", 0.0F);
        float y2 = intent.getFloatExtra("y2", 0.0F);
        float x3 = intent.getFloatExtra("x3", 0.0F);
        float y3 = intent.getFloatExtra("y3", 0.0F);
        byte b = 60;
        String nullToEmpty = Strings.nullToEmpty(action);
        switch (nullToEmpty.hashCode()) {
            case -1599118830: {
                if (nullToEmpty.equals("remote_action_insert_three_key_up")) {
                    b = 0;
                    break;
                }
            }
            case 844592729: {
                if (nullToEmpty.equals("remote_action_insert_three_key_down")) {
                    b = 1;
                    break;
                }
            }
        }
        switch (b) {
            case 0: {
                arrayList.add(buildTouchPacket(x1, y1, 0, -50, 30));
                arrayList.add(buildTouchPacket(x2, y2, 0, -50, 30));
                arrayList.add(buildTouchPacket(x3, y3, 0, -50, 30));
                break;
            }
            case 1: {
                arrayList.add(buildTouchPacket(x1, y1, 0, 60, 30));
                arrayList.add(buildTouchPacket(x2, y2, 0, 60, 30));
                arrayList.add(buildTouchPacket(x3, y3, 0, 60, 30));
                break;
            }
        }
        return arrayList;
    }

    /**
     * Coordinates are multiplied by 256 and truncated, so 0.5 becomes 128, sent as 0x80, while 1.0
     * gives 256, which wraps to 0. An s of -50 is sent as 0xCE.
     */
    private static byte[] buildTouchPacket(float x, float y, int slot, int s, int count) {
        final byte[] packet = new byte[10];
        packet[0] = (byte) 0xB2;
        packet[1] = (byte) ((int) (256.0f * x));
        packet[2] = (byte) ((int) (256.0f * y));
        packet[3] = (byte) slot;
        packet[4] = (byte) s;
        packet[5] = (byte) 0;
        packet[6] = (byte) 0xFF;
        packet[7] = (byte) 0;
        packet[8] = (byte) 0;
        packet[9] = (byte) count;
        return packet;
    }

    /**
     * True only for a non-null event whose name BluetoothUtils maps to device type 3 and whose
     * firmware parses to version 5741 or higher.
     */
    public static boolean isSupportedDevice(BluetoothConnectStateEvent event) {
        if (event != null) {
            int deviceType = BluetoothUtils.getDeviceType(event.name);
            int versionCode = BluetoothUtils.parseVersionCode(event.firmwareVersion);
            if (deviceType == 3 && versionCode >= 5741) {
                return true;
            }
        }
        return false;
    }

    public static byte[] getProfilePacket(int i) {
        byte[] packet = new byte[33];
        packet[0] = 80;
        packet[1] = (byte) i;
        return packet;
    }

    public static byte[] getProfileResetPacket() {
        byte[] packet = new byte[33];
        packet[0] = 81;
        packet[1] = 0;
        return packet;
    }

    public static byte[] getProfileSelectPacket(int profile) {
        byte[] packet = new byte[33];
        packet[0] = 81;
        packet[1] = 10;
        packet[2] = (byte) profile;
        return packet;
    }

    /**
     * Byte 4 is size divided by the screen aspect ratio, truncated. Example: size 100 on a
     * 2400x1080 screen gives 100/2.22, which is 45.
     */
    public static byte[] getCursorSizePacket(int profile, int size) {
        byte[] packet = new byte[33];
        packet[0] = 81;
        packet[1] = 11;
        packet[2] = (byte) profile;
        final float aspectRatio = getAspectRatio();
        packet[3] = (byte) size;
        packet[4] = (byte) (int) (size / aspectRatio);
        return packet;
    }

    /**
     * Divides by a fixed 1280 whatever the real screen size, so 640 gives 0.5.
     */
    public static float toNormalizedWidth(float x) {
        return (1.0F * x) / 1280.0F;
    }

    /**
     * Returns true for every event, null included.
     */
    public static boolean isDeviceAllowed(BluetoothConnectStateEvent event) {
        return true;
    }
}

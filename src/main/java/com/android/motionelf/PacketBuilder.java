/*
 * Serializes a configuration entity into the device's layout bytes, then splits them into 16-byte
 * pages wrapped by DeviceProtocol between a start and a stop packet. The layout is a 16-byte
 * header, two 9-byte joystick blocks, an 80-byte key area, 4-byte sub-key entries and, when the
 * connection is allowed, 4-byte macro headers followed by 8-byte macro step records. Positions are
 * scaled against the float window rectangle, and DeviceProtocol's aspect ratio scales Y
 * sensitivities and radii. Key ids are used raw when deviceMode is 1 and are mapped through
 * mapKeyIndexA otherwise.
 */
package com.android.motionelf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormeren.GamepadPacketUtils;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGSubPropertyMacro;
import com.tormeren.data.bean.FloatWindowSizeBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.float_window.R;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class PacketBuilder {

    /**
     * 组装数据包
     *
     * @param cfgEntity     配置数据
     * @param deviceMode    连接方式
     * @param sizeBean      窗口尺寸信息
     * @return List<byte[]> 分包后的数据包列表
    */

    public static  synchronized List<byte[]> buildPackets(
            Context context,
            CFGEntity cfgEntity,
            int deviceMode,
            FloatWindowSizeBean sizeBean,
            BluetoothConnectStateEvent bluetoothConnectStateEvent,
            int rotation) {

        // sizeBean must be non-null, and its start position must hold at least two values. Every
        // x/y conversion below scales against these four numbers.
        int winX = sizeBean.floatWindowStartPosition[0];
        int winY = sizeBean.floatWindowStartPosition[1];
        int winW = sizeBean.floatWindowWidth;
        int winH = sizeBean.floatWindowHeight;

        List<Byte> data = new ArrayList<>();

        // 头部
        ArrayList<Byte> head = buildHeader(cfgEntity.title.getBytes(), deviceMode, rotation);

        // JS
        ArrayList<Byte> leftJs = new ArrayList<>();
        ArrayList<Byte> rightJs = new ArrayList<>();
        float ratio = DeviceProtocol.getAspectRatio();
        // Later entries override earlier ones, so the last joystick with id 240 or 242 fills the
        // left block and the last with id 241 fills the right. A side with no match stays empty.
        for (CFGPropertyJS js : cfgEntity.jsList) {
            if (js.key_id == 240 || js.key_id == 242) {
                leftJs = buildJsPacket(js, ratio, winX, winW, winY, winH);
            }
            if (js.key_id == 241) {
                rightJs = buildJsPacket(js, ratio, winX, winW, winY, winH);
            }
        }

        // 按键
        ArrayList<Byte> keys = new ArrayList<>();
        ArrayList<Byte> subKeys = new ArrayList<>();
        CFGPropertyKey cursor = null;
        for (CFGPropertyKey k : cfgEntity.keyList) {
            ArrayList<Byte> buf = new ArrayList<>();
            int keyId = 0;
            int subMode = 0;
            if (deviceMode == 1) {
                keyId = k.key_id;
                // With deviceMode 1, key 116 is never written to the key area. Its last
                // occurrence is kept and later overrides the right joystick block.
                if (keyId == 116) { cursor = k.clone(); continue; }
            } else {
                keyId = GamepadPacketUtils.mapKeyIndexA(k.key_id);
            }
            // Keys that map to a negative id, or whose type is 20 or 21, produce neither a slot
            // nor a sub-key entry.
            if (keyId < 0 || k.type == 20 || k.type == 21) continue;
            subMode = GamepadPacketUtils.convertConfigToMode(k.type);
            // A sub_type that maps to anything but -1 replaces the mode derived from type.
            int sb = GamepadPacketUtils.mapModeIndex(k.sub_type);
            if (sb == -1) subMode = subMode; else subMode = sb;
            // Each entry starts with id, mode and the scaled x and y. The switch adds at most four
            // more bytes, so buf never exceeds the 8-byte slot.
            buf.add((byte) keyId);
            buf.add((byte) subMode);
            buf.add(DeviceProtocol.toScaledXByte(k.x,winX,winW));
            buf.add(DeviceProtocol.toScaledYByte(k.y,winY,winH));
            switch (subMode) {
                case 34:
                    buf.add((byte) Math.max(0, k.senty_x));
                    // Y sensitivities are multiplied by the ratio and clamped to 127, the largest
                    // positive byte. For example, senty_y 100 at ratio 1.5 gives 150, which is
                    // written as 127.
                    buf.add((byte) Math.max(0, Math.min(k.senty_y * ratio, 127)));
                    buf.add((byte) 0);
                    buf.add((byte) k.senVisualRJsX);
                    break;
                case 1:
                case 2:
                case 4:
                case 3:
                case 5:
                    // 这些模式只写入附加按键区，不进入按键区
                    subKeys.addAll(buf);
                    continue;
                case 30:
                    // With click_times 5, both bytes get 1000 / (5 * 2 * 15) = 6.67, which is
                    // truncated to 6.
                    if (k.click_times != -1) {
                        buf.add((byte) (1000f / (k.click_times * 2 * 15)));
                        buf.add((byte) (1000f / (k.click_times * 2 * 15)));
                    }
                    break;
                case 11:
                    buf.add((byte) Math.max(0, k.senty_x));
                    buf.add((byte) Math.max(0, Math.min(k.senty_y * ratio, 127)));
                    buf.add((byte) Math.max(k.senVisualRJsX, 0));
                    buf.add((byte) Math.max(Math.min(k.senVisualRJsY * ratio, 127), 0));
                    break;
                case 31:
                    buf.add((byte) Math.max(k.senty_x, 0));
                    buf.add((byte) Math.max(Math.min(k.senty_y * ratio, 127), 0));
                    buf.add((byte) Math.max(k.sentyRJsX, 0));
                    buf.add((byte) Math.max(Math.min(k.sentyRJsY * ratio, 127), 0));
                    break;
                case 20:
                    // The radius is written once divided by the ratio and once raw, so radius 60
                    // at ratio 1.5 gives 40 and 60.
                    buf.add((byte) (k.radius / ratio));
                    buf.add((byte) k.radius);
                    if (k.js_link > 0) buf.add((byte) k.getReverseOrUnique());
                    break;
                case 21:
                    buf.add((byte) (k.radius / ratio));
                    buf.add((byte) k.radius);
                    if (k.js_link > 0) buf.add((byte) k.getReverseOrUnique());
                    break;
                case 22:
                    buf.add((byte) (k.radius / ratio));
                    buf.add((byte) k.radius);
                    if (k.js_link > 0) buf.add((byte) k.getReverseOrUnique());
                    break;
                case 23:
                    buf.add((byte) (k.radius / ratio));
                    buf.add((byte) k.radius);
                    buf.add((byte) 1);
                    break;
                case 33:
                    // The angle and range become a window-scaled target position, and the duration
                    // is halved, so 100 becomes 50.
                    buf.add(DeviceProtocol.toPolarXByte(k.angle,k.range,winW,winX));
                    buf.add(DeviceProtocol.toPolarYByte(k.angle,k.range,winH,winY));
                    buf.add((byte) (1f * k.duration / 2));
                    break;
                case 32:
                    buf.add((byte) k.cursorControlSpeedX);
                    buf.add((byte) Math.min(k.cursorControlSpeedY * ratio, 127));
                    buf.add((byte) k.cursorRJsX);
                    buf.add((byte) Math.min(k.cursorRJsY * ratio, 127));
                    break;
            }

            byte[] pkt = new byte[8];
            for (int i = 0; i < buf.size(); i++) pkt[i] = buf.get(i);
            padWithFill(buf, 8);
            keys.addAll(buf);
        }
        // 光标按键替换右摇杆数据
        if (cursor != null) {
            // The kept key 116 discards whatever the joystick loop put here and writes mode 11 at
            // the cursor position. Its sensitivities are divided by 2.5, so senty_x 50 becomes 20.
            rightJs.clear();
            rightJs.add((byte) 11);
            rightJs.add(DeviceProtocol.toScaledXByte(cursor.x,winX,winW));
            rightJs.add(DeviceProtocol.toScaledYByte(cursor.y,winY,winH));
            rightJs.add((byte) (cursor.senty_x / 2.5f));
            rightJs.add((byte) Math.min(cursor.senty_y / 2.5f * ratio, 127));
        }

        // Each block ends at exactly 9 bytes. buildJsPacket writes at most 9 and the cursor block
        // writes 5. An empty block becomes nine -1 bytes, and a filled one is padded with 0.
        padWithFill(leftJs, 9);
        padWithFill(rightJs, 9);
        // The key area is fixed at 80 bytes, which is 10 slots of 8. Unused slots are filled with
        // -1. Keys beyond the 10 slots are dropped.
        padWithMinusOne(keys, 80);
        while (keys.size() > 80) keys.remove(keys.size() - 1);

        // The header (16), the joysticks (18) and the key area (80) place the sub-key entries at
        // offset 114.
        data.addAll(head);
        data.addAll(leftJs);
        data.addAll(rightJs);
        data.addAll(keys);
        data.addAll(subKeys);

        // 宏
        if (DeviceProtocol.isDeviceAllowed(bluetoothConnectStateEvent)) {
            List<Byte> macro = buildMacroBytes(context, cfgEntity, deviceMode);
            data.addAll(macro);
            // The step records start at byte 274 only while everything before them is shorter than
            // that. A longer list is left as it is.
            padTo274(data);
            data.addAll(buildMacroSubKeys(context, cfgEntity, ratio, winX, winW, winY, winH));
        }

        // Pads with -1 up to the next multiple of 16, so 130 bytes gain 14 to reach 144.
        if (data.size() % 16 != 0) {
            padWithMinusOne(data, (data.size() / 16 + 1) * 16);
        }

        // Each page is a view of 16 consecutive bytes. Page i goes to segment i / 8 and frame i %
        // 8, so page 10 is segment 1, frame 2.
        List<List<Byte>> pages = Lists.partition(data, 16);
        List<byte[]> out = new ArrayList<>();
        out.add(DeviceProtocol.getStartStopPacket(true));
        for (int i = 0; i < pages.size(); i++) {
            int segment = i / 8;
            int frame   = i % 8;
            out.add(DeviceProtocol.buildLayoutPacket(pages.get(i), segment, frame));
        }
        out.add(DeviceProtocol.getStartStopPacket(false));
        return out;
    }

    private static void padTo274(List<Byte> list) {
        while (list.size() < 274) list.add((byte) -1);
    }

    /**
     * Bytes 0-3 are fixed, except byte 1, which depends on deviceMode. Bytes 4-15 hold the title,
     * truncated or zero-filled to 12 bytes.
     */
    private static ArrayList<Byte> buildHeader(byte[] title, int deviceMode, int rotation) {
        ArrayList<Byte> h = new ArrayList<>();
        h.add((byte) -3);
        if (deviceMode == 1) h.add((byte) -69); else h.add((byte) -52);
        h.add((byte) 86);
        h.add((byte) 120);
        // String.getBytes() uses the platform default charset, so cutting the title to 12 bytes
        // can split a multi-byte character.
        for (int i = 0; i < 12; i++) {
            if (i < title.length) h.add(title[i]);
            else h.add((byte) 0);
        }
        // Index 15 is the last title byte. The rotation bits overwrite it, so only 11 title bytes
        // survive.
        h.set(15, (byte) DeviceProtocol.mapModeToBits(rotation));
        return h;
    }

    /**
     * A null js gives an empty list. Type 10 writes 9 bytes, types 11 and 13 write 5, and any
     * other mapped type writes only type, x and y.
     */
    private static ArrayList<Byte> buildJsPacket(CFGPropertyJS js, float ratio, int wx, int ww, int wy, int wh) {
        ArrayList<Byte> buf = new ArrayList<>();
        if (js != null) {
            int t = GamepadPacketUtils.mapConnectionType(js.type);
            buf.add((byte) t);
            buf.add(DeviceProtocol.toScaledXByte(js.x,wx,ww));
            buf.add(DeviceProtocol.toScaledYByte(js.y,wy,wh));

            if (t == 10) {
                buf.add((byte) (js.radius / ratio));
                buf.add((byte) js.radius);
                if (js.start_delay < 0) buf.add((byte) 0); else buf.add((byte) js.start_delay);
                if (js.edge_dropframe < 0) buf.add((byte) 0); else buf.add((byte) js.edge_dropframe);
                // Only id 240 carries the js_mode flag. Ids 242 and 241 always write 0 here.
                if (js.key_id == 240) {
                    if (js.js_mode > 0) buf.add((byte) 1); else buf.add((byte) 0);
                } else buf.add((byte) 0);
                if (js.ban > 0) buf.add((byte) js.ban); else buf.add((byte) 0);
            } else if (t == 11) {
                buf.add((byte) js.senty_x);
                buf.add((byte) Math.min(js.senty_y * ratio, 127));
            } else if (t == 13) {
                buf.add((byte) (js.radius / ratio));
                buf.add((byte) js.radius);
            }
        }
        byte[] ja = new byte[9];
        for (int i = 0; i < buf.size(); i++) ja[i] = buf.get(i);
        return buf;
    }

    private static ArrayList<Byte> padWithFill(ArrayList<Byte> a, int size) {
        // The fill depends on whether the list is empty: an empty list is filled entirely with -1,
        // and a non-empty one is padded with 0. The list passed in is the one modified and
        // returned.
        byte fill = (byte) (a.size() == 0 ? -1 : 0);
        while (a.size() < size) a.add(fill);
        return a;
    }

    private static List<Byte> padWithMinusOne(List<Byte> a, int size) {
        while (a.size() < size) a.add((byte) -1);
        return a;
    }

    /**
     * Writes four bytes per macro: key id, type mode, the index of its first step record, and the
     * cancel key, which is mapped the same way as the key id.
     */
    private static List<Byte> buildMacroBytes(Context context,CFGEntity cfgEntity, int deviceMode) {
        List<Byte> macroBytes = new ArrayList<>();
        if (cfgEntity.marcoList != null && cfgEntity.marcoList.size() > 0) {
            int index = 0;
            byte[] macroArray = null;
            for (int i = 0; i < cfgEntity.marcoList.size(); i++) {
                CFGPropertyMacro macro = cfgEntity.marcoList.get(i);
                ArrayList<Byte> arrayList = new ArrayList<>();
                int key_id = (byte) (deviceMode == 1 ? macro.key_id : GamepadPacketUtils.mapKeyIndexA(macro.key_id));
                arrayList.add((byte) key_id);
                arrayList.add((byte) macro.convertTypeToTMode());
                arrayList.add((byte) index);
                int key_cancel = KeyCodeHelper.convertCancelKey(macro.key_cancel,deviceMode);
                if (deviceMode == 1) {
                    arrayList.add((byte) key_cancel);
                } else {
                    arrayList.add((byte) GamepadPacketUtils.mapKeyIndexA(key_cancel));
                }
                macroBytes.addAll(arrayList);
                if (macro.macro_keys != null) {
                    // This count follows the step numbering used in buildMacroSubKeys, so macros
                    // with 3 and 2 steps get first-step indices 0 and 3.
                    index += macro.macro_keys.size();
                }

                macroArray = new byte[4];
                for (int j = 0; j < arrayList.size(); j++) {
                    macroArray[j] = arrayList.get(j);
                }
            }
        }

        // 最大39个宏
        if (macroBytes.size() > 156) { // 39 * 4
            // Keeps only the first 39 macro headers.
            macroBytes = macroBytes.subList(0, 156);

            // Posting to the main looper shows the toast on the main thread, whichever thread
            // built the packets.
            new Handler(Looper.getMainLooper()).post(() ->
                    showMacroLimitToast(context)
            );
        }
        return macroBytes;
    }

    private static void showMacroLimitToast(Context context) {
        ToastUtils.show(
                String.format(
                        context.getString(R.string.max__marco),
                        39
                )
        );
    }
    /**
     * Writes eight bytes per step: type, scaled x and y, the radius divided by the ratio, the raw
     * radius, duration, wait time, and the index of the next step counted across all macros.
     */
    private static List<Byte> buildMacroSubKeys(Context context, CFGEntity cfgEntity, float ratio, int wx, int ww, int wy, int wh) {
        List<Byte> macroBytes = new ArrayList<>();
        if (cfgEntity.marcoList != null && cfgEntity.marcoList.size() > 0) {
            int index = 0;
            byte[] littleArray = null;
            for (int i = 0; i < cfgEntity.marcoList.size(); i++) {
                CFGPropertyMacro cfgPropertyMacro = cfgEntity.marcoList.get(i);
                int type = cfgPropertyMacro.type;
                // A macro without keys adds no sub-keys, as in buildMacroBytes.
                if (cfgPropertyMacro.macro_keys == null) continue;
                for (int j = 0; j < cfgPropertyMacro.macro_keys.size(); j++) {
                    CFGSubPropertyMacro cfgSubPropertyMacro = cfgPropertyMacro.macro_keys.get(j);
                    ArrayList<Byte> arrayList = new ArrayList<>();
                    int key_type = GamepadPacketUtils.resolveMacroType(cfgSubPropertyMacro);
                    arrayList.add((byte) key_type);
                    arrayList.add(DeviceProtocol.toScaledXByte(cfgSubPropertyMacro.x,wx,ww));
                    arrayList.add(DeviceProtocol.toScaledYByte(cfgSubPropertyMacro.y,wy,wh));
                    arrayList.add((byte) (cfgSubPropertyMacro.radius / ratio));
                    arrayList.add((byte) cfgSubPropertyMacro.radius);
                    arrayList.add((byte) cfgSubPropertyMacro.duration);
                    arrayList.add((byte) cfgSubPropertyMacro.wait_time);
                    index++;
                    // A 3-step type-2 macro starting at step 0 gets next bytes 1, 2 and then 3 - 3
                    // = 0. A following 2-step macro of another type gets 4 and then 0xFF.
                    if (j == (cfgPropertyMacro.macro_keys.size() - 1)) {
                        if (type == 2) {
                            // 循环：指回本宏的第一个按键
                            arrayList.add((byte) (index - cfgPropertyMacro.macro_keys.size()));
                        } else {
                            arrayList.add((byte) (0xFF));
                        }
                    } else {
                        arrayList.add((byte) (index));
                    }
                    littleArray = new byte[8];
                    for (int k = 0; k < arrayList.size(); k++) {
                        littleArray[k] = arrayList.get(k);
                    }
                    macroBytes.addAll(arrayList);
                }
            }
        }

        // 最大39个宏按键
        if (macroBytes.size() > 312) { // 39 * 8
            // Keeps 39 steps and sets the last kept step's next byte to 0xFF, so the chain ends at
            // that step.
            macroBytes = macroBytes.subList(0, 312);
            macroBytes.remove(311);
            macroBytes.add((byte) (0xFF));
        }
        return macroBytes;
    }
}

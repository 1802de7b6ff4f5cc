/*
 * Turns a config entity into an ordered list of device packets: first a cursor packet for the
 * screen edge reset, then one packet per key, joystick packets with their link, shield and mapped
 * key packets, mouse button packets, and finally macro definition and step packets. buildPackets
 * stores the float window origin and size in static fields; key and joystick encoders also receive
 * them as arguments, while macro steps read the fields directly. The method is synchronized so one
 * call's bounds are not replaced partway through by another call. Packets built here are 10 bytes:
 * a header byte, a scaled X and Y byte, then fields that depend on the type.
 */
package com.android.motionelf;

import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGPropertyMouse;
import com.tormeren.data.bean.CFGSubPropertyJSLinkKey;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.bean.CFGSubPropertyMacro;
import com.tormeren.data.bean.FloatWindowSizeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes a config entity into a list of 10-byte device packets, scaling
 * positions against the float window bounds.
 */
public class ConfigPacketEncoder {

    /**
     * Window bounds for the current buildPackets call, read by encodeMacroStep; they hold usable
     * values only after buildPackets has set them.
     */
    private static int gX, gY, gW, gH;

    // ====== public entry point ======
    public static synchronized List<byte[]> buildPackets(CFGEntity config, FloatWindowSizeBean fws) {
        // floatWindowStartPosition needs at least two entries, X first and then Y.
        gX = fws.floatWindowStartPosition[0];
        gY = fws.floatWindowStartPosition[1];
        gW = fws.floatWindowWidth;
        gH = fws.floatWindowHeight;

        // The order in which packets are added here is the order of the returned list.
        List<byte[]> packets = new ArrayList<>();

        // 1. Screen edge reset
        packets.add(DeviceProtocol.getCursorPacket(config.screen_edge_reset));

        // 2. Keys and joysticks
        int keyCount = 0;
        // Keys are numbered 0, 1, 2… in list order, and every key uses up a number even if its
        // type matches no branch in encodeKey.
        for (CFGPropertyKey key : config.keyList) {
            encodeKey(key, packets, keyCount, gX, gW, gY, gH);
            keyCount++;
        }
        // Joysticks do not advance keyCount, so macro numbering carries on straight after the last
        // key.
        for (CFGPropertyJS js : config.jsList) {
            encodeJs(js, packets, keyCount, gX, gW, gY, gH);
        }
        // A null mouse setting adds no packets.
        encodeMouse(config.flyMouseSetting, packets);

        // A null or empty macro list adds nothing; otherwise macros are numbered from keyCount, so
        // with 3 keys the first macro gets number 3.
        if (config.marcoList != null && config.marcoList.size() > 0) {
            encodeMacros(config.marcoList, packets, keyCount);
        }
        return packets;
    }

    // ====== key encoding ======
    private static void encodeKey(CFGPropertyKey key, List<byte[]> packets, int keyNum,
                                  int startX, int width, int startY, int height) {
        byte[] pkt = new byte[10];
        int opKey = key.key_id;
        // Only the low 8 bits are kept, so the type is compared as a value from 0 to 255.
        int type = key.type & 0xFF;
        float x = key.x;
        float y = key.y;
        // DeviceProtocol scales the float position against the window origin and size into one
        // byte per axis.
        byte xb = DeviceProtocol.toScaledXByte(x, startX, width);
        byte yb = DeviceProtocol.toScaledYByte(y, startY, height);
        pkt[1] = xb;
        pkt[2] = yb;

        if (type == 1) {
            int durationMs = 0;
            int intervalMs = 0;
            int tapCount;

            int subType = key.sub_type;
            if (subType == 1) {
                // interval derived from click count
                tapCount = key.click_times;
                // Integer division: 10 clicks gives 125 / 2 = 62, 12 clicks gives 125 / 4 = 31,
                // and 9 or fewer clicks makes the divisor 1, giving 125.
                intervalMs = 125 / Math.max(tapCount - 8, 1);
                durationMs = 8;
            } else if (key.sub_type == 4) {
                durationMs = key.duration;
            } else if (key.sub_type == 5) {
                durationMs = key.duration;
            } else if (key.sub_type == 6) {
                durationMs = key.duration;
            } else if (key.sub_type == 7) {
                durationMs = key.duration;
                // Sub type 7 is sent to the device as sub type 4.
                subType = 4;
            }

            // A negative duration becomes 10, so -1 is sent as 10, while 0 is sent unchanged as 0.
            int timeMs = durationMs < 0 ? 10 : durationMs;

            pkt[0] = (byte) 0xA1;
            // The cast keeps only the low 8 bits, so a 300 ms duration is sent as 44.
            pkt[3] = (byte) timeMs;    // duration
            pkt[4] = (byte) intervalMs; // interval
            pkt[5] = (byte) subType;
            pkt[6] = (byte) opKey;
            pkt[7] = (byte) keyNum;
            pkt[8] = 0;
            pkt[9] = 0;

        } else if (type == 2) {
            // direction offset from angle and range
            int angle = key.angle;
            int aimRadius = key.range;
            int duration = key.duration;
            pkt[0] = (byte) 0xA2;
            // The angle in degrees becomes an X and Y offset of length range; the double-to-byte
            // cast truncates toward zero. Angle 90 with range 50 gives X 50 and Y 0, and angle 0
            // gives X 0 and Y -50.
            double rad = angle * Math.PI / 180.0;
            pkt[3] = (byte) (aimRadius * Math.sin(rad));
            pkt[4] = (byte) (aimRadius * -Math.cos(rad));
            pkt[5] = 0;
            pkt[6] = (byte) opKey;
            pkt[7] = (byte) keyNum;
            pkt[8] = 0;
            pkt[9] = (byte) duration;

        } else if (type == 3) {
            // Type 3 sends senty_x and senty_y as stay and dash times, with negative values
            // clamped to 0.
            int stayTime = key.senty_x;
            int dashTime = key.senty_y;
            pkt[0] = (byte) 0xA3;
            pkt[3] = (byte) Math.max(stayTime, 0);
            pkt[4] = (byte) Math.max(dashTime, 0);
            // A sub type of -1 is sent as 0.
            int sub = key.sub_type == -1 ? 0 : key.sub_type;
            pkt[5] = (byte) sub;
            pkt[6] = (byte) opKey;
            pkt[7] = (byte) keyNum;
            pkt[8] = 0;
            pkt[9] = 0;

        } else if (type == 4) {
            int stayTime = key.senty_x;
            int dashTime = key.senty_y;
            // A negative speed is sent as 0.
            int speed = key.speedy_gua < 0 ? 0 : key.speedy_gua;
            pkt[0] = (byte) 0xA4;
            pkt[3] = (byte) Math.max(stayTime, 0);
            pkt[4] = (byte) Math.max(dashTime, 0);
            pkt[5] = (byte) speed;
            pkt[6] = (byte) opKey;
            pkt[7] = (byte) keyNum;
            pkt[8] = 0;
            pkt[9] = 0;

        } else if (type == 5) {
            int jsLinkId = key.js_link;
            byte scaleRadius = (byte) key.radius;
            // Types 5 and 7 build the same packet under header 0xAD, and types 6, 8 and 10 do the
            // same under 0xAE: the radius goes in bytes 3 and 4 and the joystick link in byte 5.
            pkt[0] = (byte) 0xAD;
            pkt[3] = scaleRadius;
            pkt[4] = scaleRadius;
            pkt[5] = (byte) jsLinkId;
            pkt[6] = (byte) opKey;
            pkt[7] = (byte) keyNum;
            pkt[8] = 0;
            pkt[9] = 0;

        } else if (type == 6) {
            int jsLinkId = key.js_link;
            byte scaleRadius = (byte) key.radius;
            pkt[0] = (byte) 0xAE;
            pkt[3] = scaleRadius;
            pkt[4] = scaleRadius;
            pkt[5] = (byte) jsLinkId;
            pkt[6] = (byte) opKey;
            pkt[7] = (byte) keyNum;
            pkt[8] = 0;
            pkt[9] = 0;

        } else if (type == 7) {
            int jsLinkId = key.js_link;
            byte scaleRadius = (byte) key.radius;
            pkt[0] = (byte) 0xAD;
            pkt[3] = scaleRadius;
            pkt[4] = scaleRadius;
            pkt[5] = (byte) jsLinkId;
            pkt[6] = (byte) opKey;
            pkt[7] = (byte) keyNum;
            pkt[8] = 0;
            pkt[9] = 0;

        } else if (type == 8 || type == 10) {
            int jsLinkId = key.js_link;
            byte scaleRadius = (byte) key.radius;
            pkt[0] = (byte) 0xAE;
            pkt[3] = scaleRadius;
            pkt[4] = scaleRadius;
            pkt[5] = (byte) jsLinkId;
            pkt[6] = (byte) opKey;
            pkt[7] = (byte) keyNum;
            pkt[8] = 0;
            pkt[9] = 0;
        }

        // A packet is added for every key; a type with no branch above keeps header 0 and carries
        // only its position.
        packets.add(pkt);
    }

    // ====== joystick encoding ======
    private static void encodeJs(CFGPropertyJS js, List<byte[]> packets, int keyNum,
                                 int startX, int width, int startY, int height) {
        byte[] pkt = new byte[10];
        int opKey = js.key_id;
        int type = js.type & 0xFF;
        float x = js.x;
        float y = js.y;
        byte xb = DeviceProtocol.toScaledXByte(x, startX, width);
        byte yb = DeviceProtocol.toScaledYByte(y, startY, height);

        int jsRadiusRaw = js.radius;

        // Only key ids 240 and 241 are encoded; any other joystick adds no packets at all, not
        // even its link keys.
        if (opKey == 240) {
            pkt[0] = DeviceProtocol.getLeftJsHeaderByte();
        } else if (opKey == 241) {
            pkt[0] = DeviceProtocol.getRightJsHeaderByte();
        } else {
            return;
        }

        // The type branches below overwrite some of these zeroed bytes.
        pkt[1] = xb;
        pkt[2] = yb;
        pkt[3] = 0;
        pkt[4] = 0;
        pkt[5] = 0;
        pkt[6] = 0;
        pkt[7] = 0;
        pkt[8] = 0;
        pkt[9] = 0;

        if (type == 1) {
            int jsBan = js.ban;
            int delayTime = js.start_delay;
            // Negative ban and start delay values are clamped to 0.
            int ban = jsBan < 0 ? 0 : jsBan;
            int delay = delayTime < 0 ? 0 : delayTime;

            pkt[3] = (byte) jsRadiusRaw;
            pkt[4] = (byte) type;
            pkt[5] = (byte) ban;
            pkt[6] = (byte) delay;

            // link keys
            encodeJsLinkKeys(opKey, js.r_link_keys, packets);

            // shield key
            addLinkedKey(opKey, js.shield_key, packets);

            // map keys
            encodeMappedKeys(opKey, js.mapping_keys, packets);

        } else if (type == 4) {
            int jsStayTime = js.senty_x;
            int jsDashTime = js.senty_y;
            pkt[4] = (byte) type;
            // Stay and dash times are cast without clamping here, so -1 is sent as 0xFF.
            pkt[5] = (byte) jsStayTime;
            pkt[6] = (byte) jsDashTime;
            encodeJsLinkKeys(opKey, js.r_link_keys, packets);

        } else if (type == 2) {
            // Type 2 sends only the header, position and type, while type 6 adds the radius; any
            // other type keeps all zeros after the position.
            pkt[4] = (byte) type;

        } else if (type == 6) {
            pkt[3] = (byte) jsRadiusRaw;
            pkt[4] = (byte) type;
        }

        packets.add(pkt);
    }

    private static void encodeJsLinkKeys(int opKey, java.util.ArrayList<CFGSubPropertyJSLinkKey> linkKeys,
                                         List<byte[]> packets) {
        // joystick 241 numbers its link keys from 8, all others from 0
        int linkKeyNum = opKey == 241 ? 8 : 0;
        for (int i = 0; i < linkKeys.size(); i++) {
            // At most three link keys are sent, and any beyond index 2 are skipped.
            if (i > 2) break;
            CFGSubPropertyJSLinkKey lk = linkKeys.get(i);
            addJsLinkKey(lk, linkKeyNum, packets);
            linkKeyNum++;
        }
    }

    private static void addJsLinkKey(CFGSubPropertyJSLinkKey linkKey, int keyNum, List<byte[]> packets) {
        packets.add(DeviceProtocol.getJsLinkPacket(linkKey, keyNum));
    }

    private static void addLinkedKey(int jsKeyId, CFGSubPropertyKey subKey, List<byte[]> packets) {
        // DeviceProtocol builds the single shield key packet from the joystick id.
        packets.add(DeviceProtocol.getSubKeyPacket(jsKeyId, subKey));
    }

    private static void encodeMappedKeys(int jsKeyId, java.util.ArrayList<CFGSubPropertyKey> mappedKeys, List<byte[]> packets) {
        for (int i = 0; i < mappedKeys.size(); i++) {
            // At most five mapped keys are sent.
            if (i > 4) break;
            addMappedKey(jsKeyId, mappedKeys.get(i), packets);
        }
    }

    private static void addMappedKey(int jsKeyId, CFGSubPropertyKey subKey, List<byte[]> packets) {
        packets.add(DeviceProtocol.getSubKeyTypePacket(jsKeyId, subKey));
    }

    // ====== mouse encoding ======
    private static void encodeMouse(CFGPropertyMouse mouse, List<byte[]> packets) {
        if (mouse == null) return;

        int keyNum;
        int senty = mouse.senty;

        // Each group sends up to four buttons in its own number range: turn_on uses 16 to 19,
        // turn_off uses 24 to 27, and hold uses 32 to 35.
        keyNum = 16;
        for (int i = 0; i < mouse.turn_on.size(); i++) {
            if (i > 3) break;
            CFGSubPropertyKey subKey = mouse.turn_on.get(i);
            encodeMouseButton(subKey, senty, keyNum, packets);
            keyNum++;
        }

        keyNum = 24;
        for (int i = 0; i < mouse.turn_off.size(); i++) {
            if (i > 3) break;
            CFGSubPropertyKey subKey = mouse.turn_off.get(i);
            encodeMouseButton(subKey, senty, keyNum, packets);
            keyNum++;
        }

        if (mouse.hold.size() > 0) {
            // Shared DeviceProtocol state is set whenever hold keys exist, and nothing in this
            // class sets it back.
            DeviceProtocol.StateFlags.mode = 1;
        }
        keyNum = 32;

        for (int i = 0; i < mouse.hold.size(); i++) {
            if (i > 3) break;
            CFGSubPropertyKey subKey = mouse.hold.get(i);
            encodeMouseButton(subKey, senty, keyNum, packets);
            keyNum++;
        }
    }

    private static void encodeMouseButton(CFGSubPropertyKey subKey, int sensitivity, int keyNum, List<byte[]> packets) {
        // One packet per button, built by DeviceProtocol with the mouse sensitivity and the
        // button's number.
        packets.add(DeviceProtocol.getKeyPositionPacket(subKey, sensitivity, keyNum));
    }

    // ====== macro encoding ======
    private static void encodeMacros(java.util.ArrayList<CFGPropertyMacro> macros, List<byte[]> packets, int startKeyNum) {
        // Step indexes run on across macros. For macros of 3 and 2 steps, the first definition
        // starts at step 0 with steps 0 to 2, and the second starts at step 3 with steps 3 and 4,
        // numbered one above the first.
        int stepIndex = 0;
        int keyNum = startKeyNum;

        for (int m = 0; m < macros.size(); m++) {
            CFGPropertyMacro macro = macros.get(m);
            // A macro without keys has no steps to send and is left out.
            if (macro.macro_keys == null) continue;
            // The count includes null steps; these add no packet but still use up an index.
            int stepCount = macro.macro_keys.size();

            // 1. Macro definition packet
            packets.add(DeviceProtocol.getMacroPacket(macro, stepIndex, keyNum));
            keyNum++;
            // The first index stays fixed for the macro so steps can loop back to it and find
            // where the macro ends.
            int startIndex = stepIndex;

            // 2. Macro step packets, numbered across all macros
            for (int s = 0; s < stepCount; s++) {
                CFGSubPropertyMacro step = macro.macro_keys.get(s);
                encodeMacroStep(step, stepCount, startIndex, stepIndex, packets);
                stepIndex++;
            }
        }
    }

    private static void encodeMacroStep(CFGSubPropertyMacro step, int stepCount, int startIndex, int stepIndex, List<byte[]> packets) {
        if (step == null) return;

        byte[] pkt = new byte[10];
        // Only the low 8 bits are kept, so the step type is compared as 0 to 255.
        int stepType = step.type & 0xFF;
        // index of the following step; 0xFF ends the macro
        int nextStepIndex = 0xFF;

        // With next_vkey 0 each step points to the one after it, and the last step points to 0xFF;
        // for start 3 and count 2, step 3 points to 4 and step 4 gets 0xFF because 5 is not below
        // 5. With 1 it loops back to the first step, and any other value ends the macro.
        if (step.next_vkey == 0) {
            int next = stepIndex + 1;
            if (next < startIndex + stepCount) {
                nextStepIndex = next;
            }
        } else if (step.next_vkey == 1) {
            nextStepIndex = startIndex;
        }

        float x = step.x;
        float y = step.y;
        int waitTime = step.wait_time;
        int duration = step.duration;

        // The static bounds are used here, so this method gives meaningful positions only when
        // reached from buildPackets.
        byte xb = DeviceProtocol.toScaledXByte(x, gX, gW);
        byte yb = DeviceProtocol.toScaledYByte(y, gY, gH);
        pkt[1] = xb;
        pkt[2] = yb;

        if (stepType == 1) {
            pkt[0] = (byte) 0xD1;
            pkt[3] = 0;
            pkt[4] = 0;
            pkt[5] = 0;
            // Only the low 8 bits of the step index and the next index are sent.
            pkt[6] = (byte) stepIndex;
            pkt[7] = (byte) nextStepIndex;
            pkt[8] = (byte) waitTime;
            pkt[9] = (byte) duration;

        } else if (stepType == 2) {
            int angle = step.angle;
            int aimRadius = step.range;
            pkt[0] = (byte) 0xD2;
            // Uses the same angle-to-offset conversion as key type 2.
            double rad = angle * Math.PI / 180.0;
            pkt[3] = (byte) (aimRadius * Math.sin(rad));
            pkt[4] = (byte) (aimRadius * -Math.cos(rad));
            pkt[5] = 0;
            pkt[6] = (byte) stepIndex;
            pkt[7] = (byte) nextStepIndex;
            pkt[8] = (byte) waitTime;
            pkt[9] = (byte) duration;

        } else if (stepType == 5) {
            int jsLink = step.js_link;
            byte scaleRadius = (byte) step.radius;
            // Types 5 and 6 send the radius twice and the joystick link, under headers 0xDD and
            // 0xDE.
            pkt[0] = (byte) 0xDD;
            pkt[3] = scaleRadius;
            pkt[4] = scaleRadius;
            pkt[5] = (byte) jsLink;
            pkt[6] = (byte) stepIndex;
            pkt[7] = (byte) nextStepIndex;
            pkt[8] = (byte) waitTime;
            pkt[9] = (byte) duration;

        } else if (stepType == 6) {
            int jsLink = step.js_link;
            byte scaleRadius = (byte) step.radius;
            pkt[0] = (byte) 0xDE;
            pkt[3] = scaleRadius;
            pkt[4] = scaleRadius;
            pkt[5] = (byte) jsLink;
            pkt[6] = (byte) stepIndex;
            pkt[7] = (byte) nextStepIndex;
            pkt[8] = (byte) waitTime;
            pkt[9] = (byte) duration;
        }

        // A packet is added for every non-null step; a type with no branch above keeps header 0.
        packets.add(pkt);
    }

}

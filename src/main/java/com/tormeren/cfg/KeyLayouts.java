/*
 * Builds key-mapping configuration entities: normalizeEntity turns an existing entity's advanced
 * keys into plain buttons and appends a fixed WASD joystick and a mouse-move key, while
 * createLeftLayout and createWasdLayout build preset layouts from scratch. Each builder fills a
 * fresh CFGEntity with CFGPropertyKey buttons in keyList and CFGPropertyJS joysticks in jsList,
 * placed by x and y values between 0 and 1. keyIdToName turns a numeric key id into the display
 * name stored in a key's key field, and normalizeEntity calls it after converting each id through
 * KeyCodeHelper. Every joystick here uses the id 0x000F << 4 (240), which keyIdToName names
 * "WASD".
 */
package com.tormeren.cfg;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.tormeren.data.R;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.CFGSubPropertyKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static builders and no fields, so its methods can be called in any order.
 */
public class KeyLayouts {

    /**
     * Returns a new entity with data's title and keys, but not data's joysticks: jsList gets only
     * the WASD joystick built below. The copied list holds the same key objects, so every change
     * made in the loop also shows in data.keyList, and callers who need the original keys must
     * copy them first.
     */
    public static CFGEntity normalizeEntity(CFGEntity data) {
        CFGEntity entity = new CFGEntity();
        entity.title = data.title;
        List<CFGPropertyKey> mKeyList = new ArrayList<>();
        mKeyList.addAll(data.keyList);
        for (int i = 0; i < mKeyList.size(); i++) {
            // A type 1 key counts as advanced only with sub_type 2 or 3. A type 1 key with any
            // other sub_type, and any type not tested here, keeps its settings and only gets a new
            // id and name.
            boolean is_click = mKeyList.get(i).type == 1 && (mKeyList.get(i).sub_type == 3 || mKeyList.get(i).sub_type == 2);
            boolean is_key_to_js = mKeyList.get(i).type == 7;
            boolean is_js_to_key = mKeyList.get(i).type == 5;
            boolean is_key_to_key = mKeyList.get(i).type == 6;
            boolean is_click_code = mKeyList.get(i).type == 8;
            boolean is_sync = mKeyList.get(i).type == 10;
            boolean is_mouse = mKeyList.get(i).type == 3;
            // The id is converted first so that the name on the next line comes from the converted
            // id. An id with no entry in keyIdToName leaves the key with an empty name.
            mKeyList.get(i).key_id = KeyCodeHelper.toKeyboardKeyId(mKeyList.get(i).key_id);
            mKeyList.get(i).key = keyIdToName(mKeyList.get(i).key_id);
            // Example: a key with type 7 passes this test and ends as type 1, sub_type 0, show 1,
            // with every tuning field at -1, whatever it held before. A key with type 1 and
            // sub_type 0 fails every flag and keeps its fields.
            if (is_click || is_key_to_js || is_js_to_key ||
                    is_key_to_key || is_click_code || is_mouse || is_sync) {
                // 键盘删除所有高级
                mKeyList.get(i).type = 1;
                mKeyList.get(i).sub_type = 0;
                mKeyList.get(i).show = 1;
                // Every tuning field gets the same value -1, so no setting left over from the old
                // type survives the switch to a plain button.
                mKeyList.get(i).senty_x = -1;
                mKeyList.get(i).senty_y = -1;
                mKeyList.get(i).click_times = -1;
                mKeyList.get(i).angle = -1;
                mKeyList.get(i).range = -1;
                mKeyList.get(i).duration = -1;
                mKeyList.get(i).js_link = -1;
                mKeyList.get(i).radius = -1;
            }
        }
        // The normalized keys go in before the mouse key is appended, so keyList holds data's keys
        // first and MOUSE last.
        entity.keyList.addAll(mKeyList);
        // WASD 映射为摇杆
        CFGPropertyJS js = new CFGPropertyJS();
        // 0x000F << 4 is 240, the id keyIdToName names "WASD". It is a different id from 0x000f,
        // which that table names "L".
        js.key_id = 0x000F << 4;
        js.key = "WASD";
        js.type = 1; // 普通
        js.radius = 64; // 半径64
        js.x = 0.2f;
        js.y = 0.7f;
        // Each direction key pairs an id with the name keyIdToName gives it: 0x001A W, 0x0004 A,
        // 0x0016 S, 0x0007 D. The four entries are told apart by sub_type: W 0, D 1, S 2, A 3.
        CFGSubPropertyKey w = new CFGSubPropertyKey();
        w.key_id = 0x001A;
        w.key = "W";
        w.sub_type = 0;
        js.mapping_keys.add(w);
        CFGSubPropertyKey a = new CFGSubPropertyKey();
        a.key_id = 0x0004;
        a.key = "A";
        a.sub_type = 3;
        js.mapping_keys.add(a);
        CFGSubPropertyKey s = new CFGSubPropertyKey();
        s.key_id = 0x0016;
        s.key = "S";
        s.sub_type = 2;
        js.mapping_keys.add(s);
        CFGSubPropertyKey d = new CFGSubPropertyKey();
        d.key_id = 0x0007;
        d.key = "D";
        d.sub_type = 1;
        js.mapping_keys.add(d);
        entity.jsList.add(js);
        // 移动鼠标
        CFGPropertyKey mouse = new CFGPropertyKey();
        // keyIdToName names 0x0074 "MOUSE". This key is appended after the loop, so it keeps type
        // 3, while a type 3 key that comes from data is reset to a plain button.
        mouse.key_id = 0x0074;
        mouse.key = "MOUSE";
        mouse.x = 0.8f;
        mouse.y = 0.2f;
        // senty_x and senty_y get 50 and 25 here, where every reset key gets -1.
        mouse.senty_x = 50;
        mouse.senty_y = 25;
        mouse.type = 3;
        // show is 0 here, while every reset key gets show 1.
        mouse.show = 0;
        entity.keyList.add(mouse);
        return entity;
    }

    /**
     * Builds a preset with two buttons and one joystick. The title is read through the given
     * context, so context must not be null. The joystick gets no mapping_keys, unlike the one
     * normalizeEntity adds.
     */
    public static CFGEntity createLeftLayout(Context context) {
        CFGEntity entity = new CFGEntity();
        entity.title = context.getString(R.string.str_lib_text_266);
        // 左摇杆相关
        CFGPropertyKey k1 = new CFGPropertyKey();
        k1.type = 1;
        // The labels LT and LB are set directly and differ from what keyIdToName returns for 0x0c
        // and 0x0a ("I" and "G"). If the entity later goes through normalizeEntity, key is
        // rewritten from the id.
        k1.key_id = 0x0c;
        k1.key = "LT";
        k1.sub_type = 0;
        k1.show = 1;
        // Both buttons sit at y 0.7, the same height as the joystick. LT is at x 0.7 and LB at x
        // 0.8, on the far side from the joystick at x 0.2.
        k1.x = 0.7f;
        k1.y = 0.7f;
        entity.keyList.add(k1);
        CFGPropertyKey k2 = new CFGPropertyKey();
        k2.type = 1;
        k2.key_id = 0x0a;
        k2.key = "LB";
        k2.sub_type = 0;
        k2.show = 1;
        k2.x = 0.8f;
        k2.y = 0.7f;
        entity.keyList.add(k2);
        CFGPropertyJS js1 = new CFGPropertyJS();
        // Same id, radius and position as the joysticks in the other two builders, so all three
        // layouts put the stick at (0.2, 0.7).
        js1.key_id = 0x000F << 4;
        js1.key = "JSLEFT";
        js1.type = 1; // 普通
        js1.radius = 64; // 半径64
        js1.x = 0.2f;
        js1.y = 0.7f;
        entity.jsList.add(js1);
        return entity;
    }

    /**
     * Same title as createLeftLayout, but the string is read through Utils.getApp() instead of a
     * Context argument.
     */
    public static CFGEntity createWasdLayout() {
        // The four buttons surround the point (0.7, 0.7). A and Y share x 0.7 at y 0.8 and 0.6,
        // and X and B share y 0.7 at x 0.65 and 0.75.
        CFGEntity entity = new CFGEntity();
        entity.title = Utils.getApp().getString(R.string.str_lib_text_266);
        CFGPropertyKey k1 = new CFGPropertyKey();
        k1.type = 1;
        // The labels come from these assignments, not from keyIdToName. That table names 0x0007
        // and 0x0008 "D" and "E", but this preset labels them X and Y.
        k1.key_id = 0x0004;
        k1.key = "A";
        k1.sub_type = 0;
        k1.show = 1;
        k1.x = 0.7f;
        k1.y = 0.8f;
        entity.keyList.add(k1);
        CFGPropertyKey k2 = new CFGPropertyKey();
        k2.type = 1;
        k2.key_id = 0x0005;
        k2.key = "B";
        k2.sub_type = 0;
        k2.show = 1;
        k2.x = 0.75f;
        k2.y = 0.7f;
        entity.keyList.add(k2);
        CFGPropertyKey k3 = new CFGPropertyKey();
        k3.type = 1;
        k3.key_id = 0x0007;
        k3.key = "X";
        k3.sub_type = 0;
        k3.show = 1;
        k3.x = 0.65f;
        k3.y = 0.7f;
        entity.keyList.add(k3);
        CFGPropertyKey k4 = new CFGPropertyKey();
        k4.type = 1;
        k4.key_id = 0x0008;
        k4.key = "Y";
        k4.sub_type = 0;
        k4.show = 1;
        k4.x = 0.7f;
        k4.y = 0.6f;
        entity.keyList.add(k4);
        CFGPropertyJS js = new CFGPropertyJS();
        // Same joystick as in createLeftLayout. It has no mapping_keys, so no direction keys are
        // attached.
        js.key_id = (0x000F << 4);
        js.key = "JSLEFT";
        js.type = 1; // 普通
        js.radius = 64; // 半径64
        js.x = 0.2f;
        js.y = 0.7f;
        entity.jsList.add(js);
        return entity;
    }

    /**
     * A chain of equality tests that returns the first match, or an empty string for any id with
     * no entry, such as 0x006b or 0x0070 to 0x0073. From 0x0004 to 0x001d the letters run A to Z
     * in order. Example: 0x001a is 4 + 22, so it gives the 23rd letter, W.
     */
    static String keyIdToName(int keyId) {
        if (keyId == (0x000F << 4)) {
            return "WASD";
        }
        if (keyId == 0x0074) {
            return "MOUSE";
        }
        if (keyId == 0x0004) {
            return "A";
        }
        if (keyId == 0x0005) {
            return "B";
        }
        if (keyId == 0x0006) {
            return "C";
        }
        if (keyId == 0x0007) {
            return "D";
        }
        if (keyId == 0x0008) {
            return "E";
        }
        if (keyId == 0x0009) {
            return "F";
        }
        if (keyId == 0x000a) {
            return "G";
        }
        if (keyId == 0x000b) {
            return "H";
        }
        if (keyId == 0x000c) {
            return "I";
        }
        if (keyId == 0x000d) {
            return "J";
        }
        if (keyId == 0x000e) {
            return "K";
        }
        if (keyId == 0x000f) {
            return "L";
        }
        if (keyId == 0x0010) {
            return "M";
        }
        if (keyId == 0x0011) {
            return "N";
        }
        if (keyId == 0x0012) {
            return "O";
        }
        if (keyId == 0x0013) {
            return "P";
        }
        if (keyId == 0x0014) {
            return "Q";
        }
        if (keyId == 0x0015) {
            return "R";
        }
        if (keyId == 0x0016) {
            return "S";
        }
        if (keyId == 0x0017) {
            return "T";
        }
        if (keyId == 0x0018) {
            return "U";
        }
        if (keyId == 0x0019) {
            return "V";
        }
        if (keyId == 0x001a) {
            return "W";
        }
        if (keyId == 0x001b) {
            return "X";
        }
        if (keyId == 0x001c) {
            return "Y";
        }
        if (keyId == 0x001d) {
            return "Z";
        }
        // 0x001e to 0x0026 give N1 to N9, and 0x0027 gives N0, so zero comes after nine.
        if (keyId == 0x001e) {
            return "N1";
        }
        if (keyId == 0x001f) {
            return "N2";
        }
        if (keyId == 0x0020) {
            return "N3";
        }
        if (keyId == 0x0021) {
            return "N4";
        }
        if (keyId == 0x0022) {
            return "N5";
        }
        if (keyId == 0x0023) {
            return "N6";
        }
        if (keyId == 0x0024) {
            return "N7";
        }
        if (keyId == 0x0025) {
            return "N8";
        }
        if (keyId == 0x0026) {
            return "N9";
        }
        if (keyId == 0x0027) {
            return "N0";
        }
        if (keyId == 0x0028) {
            return "ENTER";
        }
        if (keyId == 0x0029) {
            return "ESCAPE";
        }
        if (keyId == 0x002a) {
            return "BACKSPACE";
        }
        if (keyId == 0x002b) {
            return "TAB";
        }
        if (keyId == 0x002c) {
            return "SPACE";
        }
        if (keyId == 0x002d) {
            return "MINUS";
        }
        if (keyId == 0x002e) {
            return "PLUS";
        }
        if (keyId == 0x002f) {
            return "LEFTBRACKETS";
        }
        if (keyId == 0x0030) {
            return "RIGHTBRACKETS";
        }
        if (keyId == 0x0031) {
            return "BACKSLASH";
        }
        if (keyId == 0x0032) {
            return "NONUS";
        }
        if (keyId == 0x0033) {
            return "SEMICOLON";
        }
        if (keyId == 0x0034) {
            return "QUOTATIONMARK";
        }
        if (keyId == 0x0035) {
            return "GRAVEACCENT";
        }
        if (keyId == 0x0036) {
            return "COMMA";
        }
        if (keyId == 0x0037) {
            return "FULLSTOP";
        }
        if (keyId == 0x0038) {
            return "QUESTIONMARK";
        }
        if (keyId == 0x0039) {
            return "CAPSLOCK";
        }
        // F1 to F12 run one after another from 0x003a to 0x0045.
        if (keyId == 0x003a) {
            return "F1";
        }
        if (keyId == 0x003b) {
            return "F2";
        }
        if (keyId == 0x003c) {
            return "F3";
        }
        if (keyId == 0x003d) {
            return "F4";
        }
        if (keyId == 0x003e) {
            return "F5";
        }
        if (keyId == 0x003f) {
            return "F6";
        }
        if (keyId == 0x0040) {
            return "F7";
        }
        if (keyId == 0x0041) {
            return "F8";
        }
        if (keyId == 0x0042) {
            return "F9";
        }
        if (keyId == 0x0043) {
            return "F10";
        }
        if (keyId == 0x0044) {
            return "F11";
        }
        if (keyId == 0x0045) {
            return "F12";
        }
        if (keyId == 0x0046) {
            return "PRTSCRSYSRQ";
        }
        if (keyId == 0x0047) {
            return "SCROLLLOCK";
        }
        if (keyId == 0x0048) {
            return "PAUSEBREAK";
        }
        if (keyId == 0x0049) {
            return "INSERT";
        }
        if (keyId == 0x004a) {
            return "HOME";
        }
        if (keyId == 0x004b) {
            return "PAGEUP";
        }
        if (keyId == 0x004c) {
            return "DELETE";
        }
        if (keyId == 0x004d) {
            return "END";
        }
        if (keyId == 0x004e) {
            return "PAGEDOWN";
        }
        if (keyId == 0x004f) {
            return "RIGHTARROW";
        }
        if (keyId == 0x0050) {
            return "LEFTARROW";
        }
        if (keyId == 0x0051) {
            return "DOWNARROW";
        }
        if (keyId == 0x0052) {
            return "UPARROW";
        }
        // Numpad names run from 0x0053 to 0x0063. Digits 1 to 9 sit at 0x0059 to 0x0061, and 0
        // follows them at 0x0062.
        if (keyId == 0x0053) {
            return "NUM_LOCK";
        }
        if (keyId == 0x0054) {
            return "NUM_FORWARDSLASH";
        }
        if (keyId == 0x0055) {
            return "NUM_STARKEY";
        }
        if (keyId == 0x0056) {
            return "NUM_MINUS";
        }
        if (keyId == 0x0057) {
            return "NUM_PLUS";
        }
        if (keyId == 0x0058) {
            return "NUM_ENTER";
        }
        if (keyId == 0x0059) {
            return "NUM_1";
        }
        if (keyId == 0x005a) {
            return "NUM_2";
        }
        if (keyId == 0x005b) {
            return "NUM_3";
        }
        if (keyId == 0x005c) {
            return "NUM_4";
        }
        if (keyId == 0x005d) {
            return "NUM_5";
        }
        if (keyId == 0x005e) {
            return "NUM_6";
        }
        if (keyId == 0x005f) {
            return "NUM_7";
        }
        if (keyId == 0x0060) {
            return "NUM_8";
        }
        if (keyId == 0x0061) {
            return "NUM_9";
        }
        if (keyId == 0x0062) {
            return "NUM_0";
        }
        if (keyId == 0x0063) {
            return "NUM_DEL";
        }
        // 0x0064 to 0x006a cover mouse buttons and both wheel directions. The modifier names start
        // at 0x006c, after a gap at 0x006b.
        if (keyId == 0x0064) {
            return "MOUSE_LEFT";
        }
        if (keyId == 0x0065) {
            return "MOUSE_RIGHT";
        }
        if (keyId == 0x0066) {
            return "MOUSE_MIDDLE";
        }
        if (keyId == 0x0067) {
            return "MOUSE_FORWARD";
        }
        if (keyId == 0x0068) {
            return "MOUSE_BACKWARD";
        }
        if (keyId == 0x0069) {
            return "MOUSE_WHEELP";
        }
        if (keyId == 0x006a) {
            return "MOUSE_WHEELM";
        }
        if (keyId == 0x006c) {
            return "SHIFT";
        }
        if (keyId == 0x006d) {
            return "CTRL";
        }
        if (keyId == 0x006e) {
            return "WIN";
        }
        if (keyId == 0x006f) {
            return "ALT";
        }
        if (keyId == 0x0074) {
            return "MOUSE";
        }
        // 0x0075 is the highest id with a name, so any larger id falls through to the empty
        // string.
        if (keyId == 0x0075) {
            return "VIRTUAL_CLICK";
        }
        // Callers get "" rather than null, so normalizeEntity stores an empty name for an unknown
        // id.
        return "";
    }

}

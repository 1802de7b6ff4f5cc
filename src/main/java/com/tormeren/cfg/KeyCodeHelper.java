package com.tormeren.cfg;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Key names (as the config files store them) and key ids, per platform: 0 gamepad, 1 keyboard and
 * mouse, 2 v1 (half gamepad, same ids as the gamepad). Gamepad ids are the codes of
 * GamepadPacketUtils' tables; keyboard ids are the HID usage codes of KeyLayouts.keyIdToName.
 */
public class KeyCodeHelper {

    /** No key: the cancel-key byte and unknown names. */
    public static final int KEY_NONE = 255;

    /**
     * Both gamepad maps are filled only through putGamepad, so each is the inverse of the other.
     */
    private static final SparseArray<String> GAMEPAD_NAMES = new SparseArray<>();
    private static final Map<String, Integer> GAMEPAD_IDS = new HashMap<>();
    private static final Map<String, Integer> KEYBOARD_IDS = new HashMap<>();
    /** Gamepad id -> keyboard id, for turning a gamepad config into a keyboard one. */
    private static final SparseArray<Integer> GAMEPAD_TO_KEYBOARD = new SparseArray<>();

    static {
        // The array index is the gamepad id. Null marks ids without a key (16, 17, 43). Inserting
        // a name shifts every later id, so new names go at the end.
        String[] names = {"UP", "RIGHT", "DOWN", "LEFT", "A", "B", "SELECT", "X", "Y", "STAR",
                "LB", "RB", "LT", "RT", "L3", "R3", null, null, "BACK", "HOME", "MENU",
                "LT_A", "LT_B", "LT_X", "LT_Y", "LT_RB", "LT_RT", "LT_C", "LT_Z",
                "LB_A", "LB_B", "LB_X", "LB_Y", "LB_RB", "LB_RT", "LB_C", "LB_Z",
                "C", "Z", "M1", "M2", "M3", "M4", null,
                "M1_A", "M1_B", "M1_X", "M1_Y", "M2_A", "M2_B", "M2_X", "M2_Y"};
        for (int id = 0; id < names.length; id++) {
            if (names[id] != null) {
                putGamepad(id, names[id]);
            }
        }
        // These ids lie outside the table above.
        putGamepad(240, "JSLEFT");
        putGamepad(241, "JSRIGHT");
        putGamepad(116, "MOUSE");
        // keyIdToName must give "" rather than null for unused ids. When ids share a name, the
        // lowest id wins.
        for (int id = 0; id < 256; id++) {
            String name = KeyLayouts.keyIdToName(id);
            if (!name.isEmpty() && !KEYBOARD_IDS.containsKey(name)) {
                KEYBOARD_IDS.put(name, id);
            }
        }
        // d-pad to arrows, face buttons to J/K/U/I, shoulders to Q/E/R/F, the rest to keys nearby
        int[][] toKeyboard = {{0, 82}, {1, 79}, {2, 81}, {3, 80}, {4, 13}, {5, 14}, {7, 24}, {8, 12},
                {10, 20}, {11, 8}, {12, 21}, {13, 9}, {6, 43}, {9, 41}, {14, 108}, {15, 109},
                {18, 41}, {20, 40}, {37, 29}, {38, 27}, {39, 30}, {40, 31}, {41, 32}, {42, 33},
                {240, 240}, {116, 116}};
        // STAR and BACK both map to 41, so this map cannot be inverted. Unlisted keys such as HOME
        // give -1.
        for (int[] pair : toKeyboard) {
            GAMEPAD_TO_KEYBOARD.put(pair[0], pair[1]);
        }
    }

    private static void putGamepad(int id, String name) {
        GAMEPAD_NAMES.put(id, name);
        GAMEPAD_IDS.put(name, id);
    }

    /**
     * The id of a key name on a platform; -1 when the name is empty or unknown there.
     */
    public static int getKeyId(String name, int platform) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        // Any platform other than 1, v1 included, uses the gamepad names. Names are matched
        // case-sensitively.
        Integer id = platform == 1 ? KEYBOARD_IDS.get(name) : GAMEPAD_IDS.get(name);
        return id == null ? -1 : id;
    }

    /**
     * The config name of a key id on the platform in use: the keyboard name in keyboard/mouse
     * mode, the gamepad name otherwise (legacy line configs carry gamepad ids); "" if unknown.
     */
    public static String getKeyName(int keyId) {
        // Follows the current device mode, not the platform of the config being read.
        return DeviceStateManager.getInstance().getDeviceMode() == 1 ? KeyLayouts.keyIdToName(keyId) : GAMEPAD_NAMES.get(keyId, "");
    }

    /**
     * The keyboard key that stands for a gamepad key when a gamepad config becomes a keyboard one;
     * -1 when there is none.
     */
    public static int toKeyboardKeyId(int gamepadKeyId) {
        return GAMEPAD_TO_KEYBOARD.get(gamepadKeyId, -1);
    }

    /**
     * A macro's stop key as the device takes it: the id on the connection's platform (1 keyboard,
     * otherwise gamepad), or KEY_NONE when the macro has none.
     */
    public static int convertCancelKey(String keyCancel, int connectType) {
        int keyId = getKeyId(keyCancel, connectType == 1 ? 1 : 0);
        // An empty or unknown name gives 255.
        return keyId < 0 ? KEY_NONE : keyId;
    }

    /**
     * The icon of a key id on a platform (the device name picks no other set here): the key's
     * name drawn on a shape; "?" for the key still to be learnt (999), a plain key otherwise.
     */
    public static int getKeyBackground(int keyId, int platform, String deviceName) {
        // The key still to be learnt (999) uses the "learn" icon. An id without a name falls back
        // to the generic icon.
        return iconOf(keyId == 999 ? "learn" : platform == 1 ? KeyLayouts.keyIdToName(keyId) : GAMEPAD_NAMES.get(keyId, ""));
    }

    /**
     * The icon of a key id where the caller gives no platform: the gamepad name first, the
     * keyboard name for the ids the gamepad doesn't use.
     */
    public static int getKeyBackground(int keyId, String deviceName) {
        // Ids the gamepad table lacks are named as keyboard keys.
        return getKeyBackground(keyId, GAMEPAD_NAMES.get(keyId, "").isEmpty() ? 1 : 0, deviceName);
    }

    /** The icon of a palette key that the connected device can't use. */
    public static int getDisabledIconRes(int keyId) {
        return com.tormeren.float_window.R.drawable.float_key_disabled;
    }

    /** The prompt shown while an editor waits for a key press on the device in use. */
    public static String getWaitClickText(Context context) {
        return context.getString(DeviceStateManager.getInstance().getDeviceMode() == 1
                ? com.tormeren.float_window.R.string.float_wait_click_keyboard
                : com.tormeren.float_window.R.string.float_wait_click_gamepad);
    }

    private static int iconOf(String name) {
        try {
            // Drawables must be named float_key_ plus the lowercased key name. Any lookup failure
            // gives the generic icon.
            return com.tormeren.float_window.R.drawable.class.getField("float_key_" + name.toLowerCase()).getInt(null);
        } catch (Exception e) {
            return com.tormeren.float_window.R.drawable.float_key_generic;
        }
    }
}


/*
 * Holds shared static values for the Apex space screens: key code tables, a table of key names, a
 * config directory path, a delay, a serial counter and flags recording whether each of four tips
 * has been shown. getKeyName maps a key code to a display name. Four load/save pairs keep each tip
 * flag in its own SharedPreferences file. Loading copies the stored flag into the static field,
 * false when absent; saving writes true and sets the field, so through these methods a flag only
 * moves from false to true. All fields are mutable statics shared across the process.
 */
package com.tormeren.apex_space.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ApexConstants {

    public static String alreadyDoneKey = "Apex_Already_Done";
    /**
     * Codes 0 to 15 plus 24, 27 and 28; each of these resolves to a name through getKeyName.
     */
    public static int[] keyCodes = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 24, 27, 28
    };
    public static int ledQuerySerial = 0;
    public static String configDir = "/Android/data/com.android.motionelf/cfg/";
    public static int delayMs = 3000;
    public static String helpUrl1 = "http://help.example/read.php?id=684";
    public static String helpUrl2 = "http://help.example/read.php?id=685";
    public static String helpUrl3 = "http://help.example/read.php?id=686";

    /**
     * keyCodes plus codes 16 to 21; every entry also resolves through getKeyName.
     */
    public static int[] extendedKeyCodes = new int[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
            14, 15, 16, 17, 18, 19, 20, 21, 24, 27, 28
    };

    //空间键位名称
    public static String[] keyNames = new String[]{
            "上", "右", "下", "左", "A", "B",
            "SELECT", "X", "Y", "START",
            "LB", "RB", "LT", "RT",
            "L3", "R3", "C", "Z",
            "M1", "M2", "M3", "M4", "配对", "主页", "返回"
    };

    /**
     * Codes 0 to 21 index keyNames directly, while 24, 27 and 28 map to the last three entries, 22
     * to 24. For example, 27 returns keyNames[23]. A code below 0 or above 24 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getKeyName(int num) {
        switch (num) {
            case 24:
                return keyNames[22];
            case 27:
                return keyNames[23];
            case 28:
                return keyNames[24];
        }
        return keyNames[num];
    }

    //是否提示过
    public static boolean ledTipShown = false;
    public static boolean keyTipShown = false;
    public static boolean macroTipShown = false;
    public static boolean makeMacroTipShown = false;

    /**
     * Each tip flag uses its own preferences file and key. Load must run before the field is read,
     * because the static starts as false on every process start.
     */
    public static void loadLedTipShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sp_check_led_name", Context.MODE_PRIVATE);
        ledTipShown = preferences.getBoolean("sp_check_led_key", false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the field changes and before the
     * method returns.
     */
    public static void saveLedTipShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sp_check_led_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sp_check_led_key", true);
        editor.commit();
        ledTipShown = true;
    }

    public static void loadKeyTipShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sp_make_key_name", Context.MODE_PRIVATE);
        keyTipShown = preferences.getBoolean("sp_make_key_key", false);
    }

    public static void saveKeyTipShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sp_make_key_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sp_make_key_key", true);
        editor.commit();
        keyTipShown = true;
    }

    public static void loadMacroTipShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sp_create_macro_name", Context.MODE_PRIVATE);
        macroTipShown = preferences.getBoolean("sp_create_macro_key", false);
    }

    public static void saveMacroTipShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sp_create_macro_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sp_create_macro_key", true);
        editor.commit();
        macroTipShown = true;
    }

    public static void loadMakeMacroTipShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SP_MAKE_MACRO_NAME", Context.MODE_PRIVATE);
        makeMacroTipShown = preferences.getBoolean("SP_MAKE_MACRO_KEY", false);
    }

    public static void saveMakeMacroTipShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SP_MAKE_MACRO_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SP_MAKE_MACRO_KEY", true);
        editor.commit();
        makeMacroTipShown = true;
    }

    public static boolean extraFlag = false;

}

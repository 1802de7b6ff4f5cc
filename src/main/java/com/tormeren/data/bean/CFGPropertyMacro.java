package com.tormeren.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A macro bound to a key. type 0 = once, 1 = hold, 2 = loop; key_id_cancel 255 = no stop key.
 */
public class CFGPropertyMacro implements Serializable {
    public String key;
    public int key_id = -1;
    public int type = -1;
    public String key_cancel = "";
    /**
     * 255 means no stop key.
     */
    public int key_id_cancel = 255;
    public ArrayList<CFGSubPropertyMacro> macro_keys = new ArrayList<>();

    /**
     * The device numbers macro modes from 1 (once), so the config type is shifted by one.
     */
    public int convertTypeToTMode() {
        // Unset (-1) falls back to 1 (once). 0 gives 1, 1 gives 2 and 2 gives 3.
        return type < 0 ? 1 : type + 1;
    }

    @Override
    public String toString() {
        return "CFGPropertyMacro{key='" + key + "', key_id=" + key_id + ", type=" + type
                + ", key_cancel='" + key_cancel + "', macro_keys=" + macro_keys.size() + '}';
    }
}

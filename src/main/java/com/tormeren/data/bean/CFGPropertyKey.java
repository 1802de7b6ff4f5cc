package com.tormeren.data.bean;

import java.io.Serializable;

/**
 * A mapped key of a config. Unset ints are -1; x and y are fractions of the float window. js_link
 * holds the link flags that the key editor adds up: 4 = reverse, 2 = unique, 8 = direction.
 */
public class CFGPropertyKey implements Serializable, Cloneable {
    public String key;
    public int key_id = -1;
    public int type = -1;
    public int sub_type = -1;
    public int show = 1;
    public float x;
    public float y;
    public int senty_x = -1;
    public int senty_y = -1;
    public int speedy_gua = -1;
    public int click_times = -1;
    public int angle = -1;
    public int range = -1;
    public int duration = -1;
    public int radius = -1;
    public int js_link = -1;
    public int sentyRJsX = -1;
    public int sentyRJsY = -1;
    public int senVisualRJsX = -1;
    public int senVisualRJsY = -1;
    public int cursorControlSpeedX = -1;
    public int cursorControlSpeedY = -1;
    public int cursorRJsX = -1;
    public int cursorRJsY = -1;

    /**
     * The link flags as the device takes them: 1 = reverse, 2 = unique, 3 = both.
     */
    public int getReverseOrUnique() {
        // Unset (-1) and 0 give 0. The check is needed because -1 has every bit set and would
        // otherwise give 3.
        if (js_link <= 0) {
            return 0;
        }
        // Bit 4 maps to 1 and bit 2 maps to 2; bit 8 (direction) is dropped. For example 6 gives
        // 3, 14 (8+4+2) gives 3, and 8 gives 0.
        return ((js_link & 4) != 0 ? 1 : 0) | ((js_link & 2) != 0 ? 2 : 0);
    }

    @Override
    public CFGPropertyKey clone() {
        try {
            // A shallow copy is enough because every field is a primitive or an immutable String.
            return (CFGPropertyKey) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "CFGPropertyKey{key='" + key + "', key_id=" + key_id + ", type=" + type + ", sub_type=" + sub_type
                + ", x=" + x + ", y=" + y + '}';
    }
}

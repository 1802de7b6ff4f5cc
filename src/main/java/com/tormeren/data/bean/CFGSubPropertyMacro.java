package com.tormeren.data.bean;

import java.io.Serializable;

/**
 * One step of a macro. x and y are fractions of the float window (0,0 = not placed). js_link holds
 * the link flags that the editors add up: 4 = reverse, 2 = unique, 8 = direction.
 */
public class CFGSubPropertyMacro implements Serializable {
    public int type = -1;
    public int next_vkey = -1;
    public int wait_time = -1;
    public int duration = -1;
    public float x;
    public float y;
    public int angle = -1;
    public int range = -1;
    public int radius = -1;
    public int js_link = -1;

    /**
     * Needs both flags: 6 or 14 is true, 4 alone is false.
     */
    public boolean reverseAndUnique() {
        return reverse() && unique();
    }

    public boolean reverse() {
        // The js_link > 0 check is needed because unset (-1) has bit 4 set, and it would otherwise
        // read as reverse.
        return js_link > 0 && (js_link & 4) != 0;
    }

    public boolean unique() {
        return js_link > 0 && (js_link & 2) != 0;
    }
}

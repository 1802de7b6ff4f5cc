package com.tormeren.data.bean;

import java.io.Serializable;

/**
 * A key linked to a joystick, with its own radius.
 */
public class CFGSubPropertyJSLinkKey implements Serializable {
    public String key;
    public int key_id = -1;
    /**
     * -1 means unset, as with the other ints.
     */
    public int radius = -1;
}

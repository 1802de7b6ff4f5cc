package com.tormeren.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fly-mouse setting of a config: sensitivity and the keys that turn it on, off or hold it.
 */
public class CFGPropertyMouse implements Serializable {
    /**
     * -1 means unset. The key lists start empty.
     */
    public int senty = -1;
    public ArrayList<CFGSubPropertyKey> turn_on = new ArrayList<>();
    public ArrayList<CFGSubPropertyKey> turn_off = new ArrayList<>();
    public ArrayList<CFGSubPropertyKey> hold = new ArrayList<>();
}

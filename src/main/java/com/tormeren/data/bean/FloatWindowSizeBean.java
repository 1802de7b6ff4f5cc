package com.tormeren.data.bean;

import java.io.Serializable;

/**
 * Size and screen position of the mapping float window, as MappingIconView measures it.
 */
public class FloatWindowSizeBean implements Serializable {
    /**
     * A shared int array: copy it before changing it, or every holder sees the change.
     */
    public int[] floatWindowStartPosition;
    public int floatWindowWidth;
    public int floatWindowHeight;
}

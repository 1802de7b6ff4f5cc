package com.tormeren.data.bean;

/**
 * A config stored on the server. version picks the list (0/1 gamepad, 2 keyboard/mouse, 3 v1);
 * version 0 marks a config in the old line-based format.
 */
public class CloudConfigBean {
    /**
     * version 0 sits in the gamepad list with 1, but only 0 is read as line-based.
     */
    public int id;
    public String packageName;
    public String thumb;
    public String title;
    public String url;
    public int version;
    public boolean showSelect;

    public boolean isOldConfig() {
        return version == 0;
    }
}

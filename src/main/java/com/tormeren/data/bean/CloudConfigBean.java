package com.tormeren.data.bean;

/**
 * A key config shared to the server. version is the local list slot (1 gamepad, 2
 * keyboard/mouse, 3 v1); configs exported by the app are ".fdg" files, anything else is the old
 * line format.
 */
public class CloudConfigBean {
    public int id;
    public String title;
    public String url;
    public int version;
    public boolean showSelect;
    public boolean selected;

    public boolean isOldConfig() {
        return url == null || !url.endsWith(".fdg");
    }
}

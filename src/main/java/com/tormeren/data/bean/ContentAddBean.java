package com.tormeren.data.bean;

import java.io.Serializable;

/**
 * One image or video of an article; sent to the server and read back as JSON.
 */
public class ContentAddBean extends BaseAddBean implements Serializable {
    public String path;
    public String url;
    public boolean video;
    public String videoCover;
    public int width;
    public int height;

    /**
     * Returns 1; SimpleAddBean returns 3, so callers can tell the two apart by type.
     */
    @Override
    public int getType() {
        return 1;
    }
}

package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The image server's answer to a form upload.
 */
public class CommunityImageYouPaiYunBean {
    private int code;
    private String url;
    /**
     * The answer names these keys with hyphens, which a Java field name cannot hold.
     */
    @SerializedName("image-width")
    private int imagewidth;
    @SerializedName("image-height")
    private int imageheight;

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public int getImagewidth() {
        return imagewidth;
    }

    public int getImageheight() {
        return imageheight;
    }
}

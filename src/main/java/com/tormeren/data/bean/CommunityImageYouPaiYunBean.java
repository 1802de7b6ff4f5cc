package com.tormeren.data.bean;

/**
 * The image server's answer to a form upload.
 */
public class CommunityImageYouPaiYunBean {
    private int code;
    private String url;
    private int imagewidth;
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

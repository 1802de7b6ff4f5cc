package com.tormeren.data.bean;

/**
 * A banner: type "1" forum post id in data, "3" a full url in data.
 */
public class CommunityMyBannerItemBean {
    private String image;
    /**
     * Kept as a string, so compare it with "1" or "3", not as a number.
     */
    private String type;
    private String data;
    private String title;

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}

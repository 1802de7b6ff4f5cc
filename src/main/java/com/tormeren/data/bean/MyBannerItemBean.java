package com.tormeren.data.bean;

/**
 * A strategy page banner. type "1" article id, "2" game id, "3" url, "4" Tmall item id,
 * "5" Taobao shop id: data holds the value for the type.
 */
public class MyBannerItemBean {
    /**
     * Compared as a string; no other type has a meaning for data defined here.
     */
    private String type;
    private String data;
    private String title;
    private String image;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}

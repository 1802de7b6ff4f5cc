package com.tormeren.data.bean;

/**
 * Holds one banner's image, link target and type as plain strings. The no-argument constructor
 * leaves all three null, and the other constructor sets them in the given order.
 */
public class BannerBean {
    public String img;
    public String url;
    public String type;

    public BannerBean() {
    }

    public BannerBean(String img, String url, String type) {
        this.img = img;
        this.url = url;
        this.type = type;
    }

    @Override
    public String toString() {
        return "BannerBean{" +
                "img='" + img + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}

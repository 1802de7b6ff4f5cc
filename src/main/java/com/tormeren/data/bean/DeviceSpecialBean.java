/*
 * Gson-mapped device entry whose fields content and url are read from the JSON keys intro and
 * link, while id, title and manufacture keep their own names. toString prints all five fields.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceSpecialBean {
    public String id;
    public String title;
    @SerializedName("intro")
    public String content;
    public String manufacture;
    /**
     * 优惠券 跳转地址
     */
    @SerializedName("link")
    public String url;

    @Override
    public String toString() {
        return "DeviceSpecialBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", manufacture='" + manufacture + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

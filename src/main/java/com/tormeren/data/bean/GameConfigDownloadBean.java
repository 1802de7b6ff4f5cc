/*
 * Holds one download entry mapped by Gson: the JSON key update_time fills the field data, pkgname
 * fills pkgName, and url maps by name; toString prints all three.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

public class GameConfigDownloadBean {
    @SerializedName("update_time") public long data;
    public String url;
    @SerializedName("pkgname") public String pkgName;

    @Override
    public String toString() {
        return "GameConfigDownloadBean{" +
                "data=" + data +
                ", url='" + url + '\'' +
                ", pkgName='" + pkgName + '\'' +
                '}';
    }
}

/*
 * Wraps the DeviceSpecialBean list that Gson reads from the JSON key tips_1, and toString
 * delegates to the list's own toString.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceSpecialBeanList {
    @SerializedName("tips_1")
    public List<DeviceSpecialBean> mLists;

    @Override
    public String toString() {
        return "DeviceSpecialBeanList{" +
                "mLists=" + mLists +
                '}';
    }
}

/*
 * Holds the envelope of a server reply as parsed by Gson: a status code, a message and a generic
 * data payload, mapped from the JSON keys status, message and data. Equality and hashing cover all
 * three fields, and a null field equals only null.
 */
package com.tormeren.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 网络请求状态Entity
 *
 */

public class BaseResponse<T> implements Serializable {

    @SerializedName("status")
    public int state;

    @SerializedName("message")
    public String msg;

    @SerializedName("data")
    public T data;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseResponse<?> that = (BaseResponse<?>) o;

        if (state != that.state) return false;
        if (msg != null ? !msg.equals(that.msg) : that.msg != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public int hashCode() {
        // Fields are combined with the usual multiplier of 31, and a null msg or data adds 0.
        int result = state;
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "state=" + state +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}

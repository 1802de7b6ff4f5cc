/*
 * Gson target for the strategy endpoint's reply, mapping the JSON keys err, action and data onto
 * state, msg and data. It also gives value-based equality and a readable dump that
 * StrategyCallback logs.
 */
package com.tormeren.float_window;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StrategyBaseResponse<T> implements Serializable {

    /**
     * StrategyCallback treats 0 as success and passes any other value to StatusHandler.
     */
    @SerializedName("err")
    public int state;

    @SerializedName("action")
    public String msg;

    @SerializedName("data")
    public T data;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        StrategyBaseResponse that = (StrategyBaseResponse) o;

        if (state != that.state) return false;
        if (msg != null ? !msg.equals(that.msg) : that.msg != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode() {
        int result = state;
        // Standard 31-multiplier combination; a null field contributes 0, matching equals, where
        // two nulls compare equal.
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

/*
 * Stand-in for Boxing's IBoxingCallback (com.bilibili.boxing, not served): told whether a raw
 * image was shown.
 */
package com.bilibili.boxing.loader;

public interface IBoxingCallback {

    void onSuccess();

    void onFail(Throwable t);
}

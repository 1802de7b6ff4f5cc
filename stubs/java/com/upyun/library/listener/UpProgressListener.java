/*
 * Stand-in for the UpYun SDK's UpProgressListener (com.upyun.library, not served): told on the
 * main thread how many bytes of an upload have been written.
 */
package com.upyun.library.listener;

public interface UpProgressListener {

    void onRequestProgress(long bytesWrite, long contentLength);
}

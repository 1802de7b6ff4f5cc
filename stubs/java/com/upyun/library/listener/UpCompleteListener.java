/*
 * Stand-in for the UpYun SDK's UpCompleteListener (com.upyun.library, not served): told on the
 * main thread whether an upload was stored, with the server's JSON answer.
 */
package com.upyun.library.listener;

public interface UpCompleteListener {

    void onComplete(boolean isSuccess, String result);
}

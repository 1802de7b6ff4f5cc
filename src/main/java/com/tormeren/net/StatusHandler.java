/*
 * Receives the non-zero response statuses passed on by ResponseObserver; its method body is empty.
 */
package com.tormeren.net;

/**
 * 根据状态码处理函数
 *
 */

public class StatusHandler {

    public static void handleStatus(int status) {
    }

}

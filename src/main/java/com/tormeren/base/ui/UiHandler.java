/*
 * Wraps a main-looper Handler with an enabled flag that gates posted Runnables and is passed to
 * the callback with each message. Owners enable it on resume or visibility and disable it on
 * destroy; disabling also clears every pending callback and message. Runnables posted while it is
 * disabled are dropped and logged, and the return value tells the caller whether the post was
 * accepted.
 */
package com.tormeren.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class UiHandler {

    private final Handler handler;
    private boolean enabled = true;

    public UiHandler(@Nullable final Callback callback) {
        if (callback != null) {
            // With a callback, each message goes to handleUiMessage first; the Handler's own
            // handleMessage runs only when that returns false.
            handler = new Handler(Looper.getMainLooper(), (Message msg) ->
                    dispatchMessage(callback, msg));
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public UiHandler() {
        this(null);
    }

    private boolean dispatchMessage(@NonNull Callback callback, Message msg) {
        // The flag is read when the message is delivered; messages sent straight through
        // getHandler while disabled are still delivered, with enabled false.
        return callback.handleUiMessage(msg, msg.what, enabled);
    }

    @NonNull
    public Handler getHandler() {
        return handler;
    }

    /**
     * Runnable will be added to the message queue if the UiHandler is enabled.
     *
     * @param runnable the Runnable to send
     * @return whether the UiHandler is enabled
     */
    public boolean post(@NonNull Runnable runnable) {
        if (enabled) {
            handler.post(runnable);
        } else {
            LogHelper.logMessage("UiHandler", "UiHandler is disabled in post(). Dropping Runnable");
        }
        return enabled;
    }

    /**
     * Same gate as post, with the delay counted from this call; disabling before it elapses
     * removes the queued Runnable.
     */
    public boolean postDelayed(@NonNull Runnable runnable, long delayMillis) {
        if (enabled) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            LogHelper.logMessage("UiHandler", "UiHandler is disabled in post(). Dropping Runnable");
        }
        return enabled;
    }

    /**
     * Remove any pending posts of Runnable r that are in the message queue.
     */
    public void removeCallbacks(@NonNull Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            // Passing null removes every callback and message queued on this handler, including
            // ones sent through getHandler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface Callback {

        /**
         * what repeats msg.what, and enabled is the flag's value at the moment of delivery.
         */
        boolean handleUiMessage(Message msg, int what, boolean enabled);
    }
}

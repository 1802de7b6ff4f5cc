/*
 * Static wrappers over the Logger library for debug, error, tagged and throwable logging. A switch
 * adds an adapter that refuses every level.
 */
package com.tormeren.base.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.AndroidLogAdapter;

public class LogHelper {

    public static void disableLogging(){
        // The added adapter rejects every level and tag.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int logLevel, @Nullable String tag) {
                return false;
            }
        });

    }

    public static void logMessage(@NonNull String message, @Nullable Object... args) {
        Logger.d(message, args);
    }

    public static void logObject(@Nullable Object object) {
        Logger.d(object);
    }

    public static void logWithoutTag(@NonNull String message, @Nullable Object... args) {
        // Logs at error level with no throwable attached.
        Logger.e(null, message, args);
    }

    public static void logWithTag(@NonNull String tag, @NonNull String message) {
        // The tag set by t applies to this message only.
        Logger.t(tag).d(message);
    }

    public static void logError(@NonNull Throwable t, @NonNull String message, @Nullable Object... args) {
        Logger.e(t, message, args);
    }

    public static void logErrorWithoutTag(@NonNull String message, @Nullable Throwable t) {
        Logger.e(t, message);
    }


}

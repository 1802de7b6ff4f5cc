package com.tormeren.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Where the user turns on full-screen display for this app: the system's display settings.
 */
public class FullScreenManager {

    public static void jumpToFullScreenSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

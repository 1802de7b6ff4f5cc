package com.tormeren.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.tormeren.AppConfig;

/**
 * Toasts on the application context; errors get a red tinted background (DrawableUtils).
 */
public class ToastUtils {

    public static void show(CharSequence message) {
        showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(CharSequence message, int duration) {
        Toast.makeText(context(), message, duration).show();
    }

    public static void showError(CharSequence message) {
        Context context = context();
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // getView can return null for text toasts on newer Android; the toast is then shown
        // untinted.
        if (toast.getView() != null) {
            DrawableUtils.setBackgroundCompat(toast.getView(),
                    DrawableUtils.getTintedToastBackground(context, Color.parseColor("#D50000")));
        }
        toast.show();
    }

    private static Context context() {
        return AppConfig.getInstance().getApplication();
    }
}

/*
 * Package-private helpers that load drawables with an API-level check, tint them with an SRC_IN
 * color filter and set view backgrounds. Together they build the tinted toast background.
 */
package com.tormeren.base.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.tormeren.base.R;

final class DrawableUtils {
    @NonNull
    static Drawable tint(@NonNull Drawable drawable, @ColorInt int tintColor) {
        // SRC_IN keeps the drawable's alpha shape and fills it with tintColor; the drawable is
        // changed in place and returned for chaining.
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @NonNull
    static Drawable getTintedToastBackground(@NonNull Context context, @ColorInt int tintColor) {
        Drawable tintedDrawable = getDrawableCompat(context, R.drawable.bg_toast);
        tintedDrawable = tint(tintedDrawable, tintColor);
        return tintedDrawable;
    }

    static void setBackgroundCompat(@NonNull View view, @NonNull Drawable background) {
        view.setBackground(background);
    }

    @NonNull
    static Drawable getDrawableCompat(@NonNull Context context, @DrawableRes int drawableRes) {
        @NonNull
        Drawable drawable;
        // Context.getDrawable exists from API 21 on; older versions use the Resources call
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            drawable = context.getDrawable(drawableRes);
        else
            drawable = context.getResources().getDrawable(drawableRes);
        return drawable;
    }
}

package com.tormeren.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads images into views through Glide. The host (fragment, activity, context or view) ties the
 * request to its lifecycle.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void load(Object host, ImageView view, String url) {
        with(host).load(url).into(view);
    }

    public void loadResource(Object host, ImageView view, int resId) {
        with(host).load(resId).into(view);
    }

    public void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    public void trimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }

    /**
     * Only clears the memory cache, the same as clearMemory.
     */
    public void release(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Order matters: a support Fragment is checked before Activity and View so the request follows
     * the narrowest lifecycle. Anything else must be a Context, or the cast throws
     * ClassCastException.
     */
    private static RequestManager with(Object host) {
        if (host instanceof Fragment) {
            return Glide.with((Fragment) host);
        } else if (host instanceof Activity) {
            return Glide.with((Activity) host);
        } else if (host instanceof View) {
            return Glide.with((View) host);
        }
        return Glide.with((Context) host);
    }
}

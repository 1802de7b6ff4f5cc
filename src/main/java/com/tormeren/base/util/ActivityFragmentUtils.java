package com.tormeren.base.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.s;

import com.tormeren.base.R;
import com.google.common.base.Preconditions;

/**
 * 描述 : Activity | Fragment Utils
 */

public class ActivityFragmentUtils {
    /**
     * Adds the fragment to containerId under tag. A null fragmentManager or fragment makes
     * Preconditions throw NullPointerException before fragmentManager.a() is called.
     */
    public static void addFragment(l fragmentManager, Fragment fragment, String tag,
                                   int containerId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);

        fragmentManager.a()
                .a(containerId, fragment, tag)
                .d();
    }

    /**
     * Both branches pass the same container, fragment and tag to b(...). Only the scroll branch
     * also calls a(tag), so the branches differ by more than their animations.
     */
    public static void replaceFragmentWithAnim(l fragmentManager, Fragment fragment, String tag,
                                               int containerId, boolean scroll) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        s transaction = fragmentManager.a();
        if (scroll) {
            transaction.a(R.anim.slide_in_bottom, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.slide_out_bottom)
                    .b(containerId, fragment, tag)
                    .a(tag)
                    .d();
        } else {
            transaction
                    .a(R.anim.open_enter, R.anim.open_exit, R.anim.close_enter, R.anim.close_exit)
                    .b(containerId, fragment, tag)
                    .d();
        }
    }
}

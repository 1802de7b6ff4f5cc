package com.tormeren.base.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tormeren.base.R;
import com.google.common.base.Preconditions;

/**
 * 描述 : Activity | Fragment Utils
 */

public class ActivityFragmentUtils {
    /**
     * Adds the fragment to containerId under tag. A null fragmentManager or fragment makes
     * Preconditions throw NullPointerException before fragmentManager.beginTransaction() is called.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag,
                                   int containerId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);

        fragmentManager.beginTransaction()
                .add(containerId, fragment, tag)
                .commit();
    }

    /**
     * Both branches pass the same container, fragment and tag to replace(...). Only the scroll branch
     * also calls addToBackStack(tag), so the branches differ by more than their animations.
     */
    public static void replaceFragmentWithAnim(FragmentManager fragmentManager, Fragment fragment, String tag,
                                               int containerId, boolean scroll) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (scroll) {
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.slide_out_bottom)
                    .replace(containerId, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        } else {
            transaction
                    .setCustomAnimations(R.anim.open_enter, R.anim.open_exit, R.anim.close_enter, R.anim.close_exit)
                    .replace(containerId, fragment, tag)
                    .commit();
        }
    }
}

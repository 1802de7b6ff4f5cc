/*
 * Hosts a single AboutFragment in fl_container of the shared fragment layout.
 */
package com.tormeren.main.ui.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class AboutActivity extends BaseToolbarActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // Looks the fragment up by its tag, so when the activity is recreated and the fragment
        // manager restores it, no second copy is added.
        if (findFragment(AboutFragment.class.getSimpleName()) == null) {
            AboutFragment fragment = AboutFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, AboutFragment.class.getSimpleName(),
                    R.id.fl_container);
        }
    }
}

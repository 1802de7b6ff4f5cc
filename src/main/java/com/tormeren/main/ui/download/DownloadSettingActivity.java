/*
 * Hosts the download settings screen by placing a single DownloadSettingFragment in the shared
 * fragment container layout, and start() launches it from any Context.
 */
package com.tormeren.main.ui.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class DownloadSettingActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lookup matters because a recreated activity gets its earlier fragment back from
        // the fragment manager, and adding another would stack a second settings page on top of
        // it.
        if (findFragment(DownloadSettingFragment.class.getSimpleName()) == null) {
            DownloadSettingFragment targetFragment = DownloadSettingFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(),
                    targetFragment,
                    DownloadSettingFragment.class.getSimpleName(),
                    R.id.fl_container);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, DownloadSettingActivity.class));
    }
}

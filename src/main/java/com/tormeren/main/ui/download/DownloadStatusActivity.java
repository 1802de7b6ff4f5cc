/*
 * Hosts the download manager screen by placing a single DownloadStatusFragment in the shared
 * container. It implements that fragment's StatusListener because the fragment casts its host
 * context to that type when attached. start() launches the screen from any Context.
 */
package com.tormeren.main.ui.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class DownloadStatusActivity extends BaseToolbarActivity implements DownloadStatusFragment.StatusListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding only when no fragment with this tag exists avoids a duplicate after the activity
        // is recreated.
        if (findFragment(DownloadStatusFragment.class.getSimpleName()) == null) {
            DownloadStatusFragment targetFragment = DownloadStatusFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(),
                    targetFragment,
                    DownloadStatusFragment.class.getSimpleName(),
                    R.id.fl_container);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, DownloadStatusActivity.class));
    }
}

/*
 * Abstract activity base that sets the subclass's content view on create and reports resume and
 * pause to MobclickAgent analytics. It tracks one NoticeDialog used as a loading indicator:
 * showLoading reuses it while it is visible and otherwise replaces it. dismissLoading runs on
 * destroy so the dialog does not outlive the activity. initToolbar looks its views up in the
 * content view, so it must be called after onCreate.
 */
package com.tormeren.base.ui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.tormeren.base.R;
import com.tormeren.base.widget.NoticeDialog;
import com.umeng.analytics.MobclickAgent;

import xiaofei.library.hermeseventbus.HermesEventBus;

public abstract class BaseToolbarActivity extends BaseActivity {
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected TextView titleView;
    private NoticeDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code that follows its super.onCreate call, so subclasses can
        // find their views right away.
        setContentView(getLayoutResId());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    protected abstract int getLayoutResId();

    public void showLoading(String loading,boolean cancelable) {
        // Reuse needs the dialog to be both added and visible; an added but hidden dialog is
        // dismissed and replaced.
        if (loadingDialog != null && loadingDialog.isAdded()&& loadingDialog.isVisible()) {
            loadingDialog.updateNotice(loading);
            loadingDialog.setCancelable(cancelable);
        } else {
            // Clears any leftover dialog first, so only one loading dialog is ever tracked.
            dismissLoading();
            loadingDialog = NoticeDialog.newInstance(loading);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show(getSupportFragmentManager(), loadingDialog.getTag());
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isAdded()) {
            // The reference is cleared only when the dialog was added; a dialog that was created
            // but never added stays referenced.
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    protected void initToolbar() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title_toolbar);
        // Shows the up arrow and hides the default title, leaving titleView to display the screen
        // title.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    protected void registerEventBus() {
        if (!HermesEventBus.getDefault().isRegistered(this)) {
            HermesEventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        HermesEventBus.getDefault().unregister(this);
    }
}

/*
 * Abstract fragment base that inflates a subclass layout and wires a toolbar into the host
 * activity's action bar. It also builds empty, loading and error placeholder views for a list and
 * manages a NoticeDialog loading indicator. The dialog is shown through the fragment manager and
 * dismissed when the view is destroyed. The soft keyboard is hidden whenever the fragment pauses.
 * Toolbar setup relies on the activity field that BaseFragment.onAttach sets, so it must run while
 * the fragment is attached.
 */
package com.tormeren.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormeren.base.R;
import com.tormeren.base.widget.NoticeDialog;

import xiaofei.library.hermeseventbus.HermesEventBus;

public abstract class BaseToolbarFragment extends BaseFragment {
    protected Toolbar toolbar;
    protected TextView titleView;
    protected AppBarLayout appBarLayout;
    protected View emptyView;
    protected View loadingView;
    protected View errorView;
    private NoticeDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(),container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard through the host activity so it does not stay open after this
        // fragment pauses.
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ties the loading dialog to the view's lifetime rather than to the fragment's.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected abstract int getLayoutId();

    public Fragment getFragment(){
        return this;
    }

    public void showLoading(String loading,boolean cancelable) {
        // An existing dialog is updated only while it is still added; otherwise a new one is
        // shown.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.updateNotice(loading);
            loadingDialog.setCancelable(cancelable);
        } else {
            dismissLoading();
            loadingDialog = NoticeDialog.newInstance(loading);
            loadingDialog.setCancelable(cancelable);
            // Without a fragment manager the dialog is created but never shown, and a later call
            // will create it again.
            if (getFragmentManager() != null) {
                loadingDialog.show(getFragmentManager(), loadingDialog.getTag());
            }
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }
    /**
     * rootView must be the inflated layout that contains the toolbar ids, such as the view passed
     * to onViewCreated.
     */
    protected void initToolbar(View rootView) {
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        toolbar = rootView.findViewById(R.id.toolbar);
        titleView = rootView.findViewById(R.id.tv_title_toolbar);
        setHasOptionsMenu(true);
        // setupToolbar turns the up arrow off and the lines below turn it back on. So initToolbar
        // ends with the up arrow shown, while a direct call to setupToolbar leaves none.
        setupToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    protected void setupToolbar(Toolbar toolbar) {
        setHasOptionsMenu(true);
        activity.setSupportActionBar(toolbar);
        // Relies on setSupportActionBar having just installed the toolbar, so no null check is
        // made here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected android.support.v7.app.ActionBar getSupportActionBar() {
        return activity.getSupportActionBar();
    }

    protected void initPlaceholderViews(RecyclerView rvContent) {
        // Each view is inflated against the list's parent for matching layout params but is not
        // attached. rvContent must already have a ViewGroup parent.
        emptyView = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_empty, (ViewGroup)rvContent.getParent(), false);
        loadingView = getLayoutInflater().inflate(R.layout.main_layout_view_placeholder_loading, (ViewGroup)rvContent.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_error, (ViewGroup)rvContent.getParent(), false);
    }

    /**
     * Registers at most once, since a second call while already registered does nothing.
     */
    protected void registerEventBus() {
        if (!HermesEventBus.getDefault().isRegistered(this)) {
            HermesEventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        HermesEventBus.getDefault().unregister(this);
    }

}

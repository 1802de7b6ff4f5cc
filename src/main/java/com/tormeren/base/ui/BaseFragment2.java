package com.tormeren.base.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.tormeren.base.R;

/**
 * A page that loads lazily: loadData runs once, the first time the page is both created and
 * shown to the user (a ViewPager page is shown when it becomes the current one; a page outside a
 * pager is shown at once). onRefreshData runs each time it is shown, releaseVideo and
 * stopRefreshing each time it is left.
 */
public abstract class BaseFragment2 extends BaseToolbarFragment {
    protected TextView titleText;
    private boolean viewReady;
    private boolean loaded;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the subclass's onViewCreated, so its views are bound.
        viewReady = true;
        // A page outside a pager keeps the default visible hint of true, so it loads here. A
        // hidden pager page waits for setUserVisibleHint.
        if (getUserVisibleHint()) {
            onShown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager can call this before the view exists; onActivityCreated then handles the
        // first showing.
        if (!viewReady) {
            return;
        }
        if (isVisibleToUser) {
            onShown();
        } else {
            releaseVideo();
            stopRefreshing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing loaded means the next view created for this fragment loads its data again.
        viewReady = false;
        loaded = false;
    }

    private void onShown() {
        // loadData runs once per view; onRefreshData runs on every showing.
        if (!loaded) {
            loaded = true;
            loadData();
        }
        onRefreshData();
    }

    /**
     * The first load of the page's data.
     */
    protected void loadData() {
    }

    protected void onRefreshData() {
    }

    public void releaseVideo() {
    }

    protected void stopRefreshing() {
    }

    /**
     * The page's own title bar: its title text and its back arrow.
     */
    protected void initTitleBar(View rootView) {
        titleText = rootView.findViewById(R.id.tv_title_bar);
        View back = rootView.findViewById(R.id.iv_title_bar_back);
        if (back != null) {
            back.setOnClickListener(v -> navigateBack());
        }
    }

    protected void navigateBack() {
        activityBackPressed();
    }
}

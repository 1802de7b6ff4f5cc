package com.tormeren.base.widget.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormeren.base.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * The app's pull-to-refresh header: a spinner and a line that follows the refresh state.
 */
public class RefreshHeaderView extends LinearLayout implements RefreshHeader {

    private final ProgressBar progressBar;
    private final TextView stateText;

    public RefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        // The spinner stays hidden while the user pulls and appears only once the refresh
        // animation starts.
        progressBar.setVisibility(GONE);
        addView(progressBar);
        stateText = new TextView(context);
        stateText.setText(R.string.refresh_header_pull);
        addView(stateText);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the header together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(GONE);
        stateText.setText(success ? R.string.refresh_header_finish : R.string.refresh_header_failed);
        // The header stays 300 ms showing the result before it closes.
        return 300;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None resets the text after the header closes, ready for the next pull. States not listed
        // keep the last text.
        if (newState == RefreshState.PullDownToRefresh || newState == RefreshState.None) {
            stateText.setText(R.string.refresh_header_pull);
        } else if (newState == RefreshState.ReleaseToRefresh) {
            stateText.setText(R.string.refresh_header_release);
        } else if (newState == RefreshState.Refreshing) {
            stateText.setText(R.string.refresh_header_refreshing);
        }
    }
}

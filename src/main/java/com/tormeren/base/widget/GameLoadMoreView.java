package com.tormeren.base.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.tormeren.base.R;

/**
 * The row under a game list while its next page loads: loading, failed (tap to retry) or the end.
 */
public class GameLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // This layout has to contain all three views below; the library shows one of them for each
        // load state.
        return R.layout.base_layout_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ll_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_load_more_end;
    }
}

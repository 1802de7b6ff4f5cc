// Stand-in for SmartRefreshLayout 1.x's RefreshFooter, which no registry serves.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    /** Shows (or stops showing) that there is nothing more to load; true if the footer handles it. */
    boolean setNoMoreData(boolean noMoreData);
}

/*
 * Tells a parent whether its current inner scrollable view is at the top, and passes fling
 * velocity down to that view. A container is registered through setCurrentScrollableContainer and
 * asked for its view on every call, so the view may change between calls. isScrolledToTop
 * dispatches by view type to a per-type check. flingScrollableView dispatches to the matching
 * fling or scroll call and ignores view types it does not handle.
 */
package com.tormeren.main.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableHelper {
    /**
     * This value is read once per instance and compared against Lollipop in flingScrollableView.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;
    private ScrollableContainer scrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.scrollableContainer = scrollableContainer;
    }

    private View getCurrentScrollableView() {
        if (scrollableContainer == null) {
            return null;
        }
        return scrollableContainer.getScrollableView();
    }

    public boolean isScrolledToTop() {
        View scrollableView = getCurrentScrollableView();
        if (scrollableView == null) {
            // When no container is set or the container returns no view, this method throws,
            // whereas flingScrollableView silently does nothing.
            throw new NullPointerException("You should call ScrollableHelper.setCurrentScrollableContainer() to set ScrollableContainer.");
        }
        //滚动顶部的条件是，1）当前第0个item显示2）第0个item的top值=0，满足这两个条件则认为内部滚动容器已经滚动到了顶部
        if (scrollableView instanceof AdapterView) {
            return isAdapterViewAtTop((AdapterView) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            return isRecyclerViewAtTop((RecyclerView) scrollableView);
        } else if (scrollableView instanceof WebView) {
            return isWebViewAtTop((WebView) scrollableView);
        } else {
            // Any view type not matched above, for example a NestedScrollView, throws here.
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
    }

    private boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager;
            // Only LinearLayoutManager and its subclasses, GridLayoutManager included, are
            // checked. Any other layout manager gives false, meaning not at top.
            if ((layoutManager = recyclerView.getLayoutManager()) instanceof LinearLayoutManager) {
                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View firstView = recyclerView.getChildAt(0);
                // An empty list with no child views counts as at top. Otherwise item 0 must be
                // visible with its top edge at 0, so item 0 scrolled 5 px out of view gives a top
                // of −5 and returns false.
                if (firstView == null || (firstVisiblePosition == 0 && firstView.getTop() == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAdapterViewAtTop(AdapterView adapterView) {
        if (adapterView != null) {
            int firstVisiblePosition = adapterView.getFirstVisiblePosition();
            View firstView = adapterView.getChildAt(0);
            if (firstView == null || (firstVisiblePosition == 0 && firstView.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    private boolean isScrollViewAtTop(ScrollView scrollView) {
        if (scrollView != null) {
            // A scroll offset of 0 or less counts as the top.
            return scrollView.getScrollY() <= 0;
        } else {
            return false;
        }
    }

    private boolean isWebViewAtTop(WebView webView) {
        if (webView != null) {
            return webView.getScrollY() <= 0;
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    public void flingScrollableView(int velocityY, int dx, int dy) {
        View scrollableView = getCurrentScrollableView();
        if (scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            // AbsListView.fling needs API 21. Older devices fall back to a smooth scroll by dx and
            // dy, and the velocity is not used.
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                absListView.fling(velocityY);
            } else {
                absListView.smoothScrollBy(dx, dy);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // Only the vertical velocity is passed on; the horizontal fling is 0.
            recyclerView.fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, velocityY);
        }
    }

    public interface ScrollableContainer {
        View getScrollableView();
    }
}

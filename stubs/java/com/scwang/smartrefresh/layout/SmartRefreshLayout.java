// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves.
// A ViewGroup around one content view, with a header above it and a footer below it. Pulling the
// content down past the header's height (or calling autoRefresh) refreshes; pulling it up past the
// footer's height, when load-more is on and the content is at its end, loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int DEFAULT_SPINNER_DP = 60;
    private static final float DRAG_RATE = 0.5f;

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int defaultSpinner;

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore;
    private boolean manualLoadMore;
    private boolean noMoreData;
    private int spinner;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultSpinner = (int) (DEFAULT_SPINNER_DP * context.getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findParts();
    }

    /** Sorts the children into header, footer and content; creates the missing header and footer. */
    private void findParts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && footer == null) {
                footer = (RefreshFooter) child;
            } else if (content == null && !(child instanceof RefreshInternal)) {
                content = child;
            }
        }
        if (header == null && headerCreator != null) {
            header = headerCreator.createRefreshHeader(getContext(), this);
            addPart(header.getView(), header.getSpinnerStyle());
        }
        if (footer == null && footerCreator != null) {
            footer = footerCreator.createRefreshFooter(getContext(), this);
            addPart(footer.getView(), footer.getSpinnerStyle());
            footer.setNoMoreData(noMoreData);
        }
    }

    private void addPart(View view, SpinnerStyle style) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // a part fixed behind the content is drawn under it
        addView(view, style == SpinnerStyle.FixedBehind ? 0 : -1, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxChild = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                maxChild = Math.max(maxChild, child.getMeasuredHeight());
            } else {
                measureChild(child, widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(height, maxChild + getPaddingTop() + getPaddingBottom())
                    : maxChild + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            View v = header.getView();
            int h = v.getMeasuredHeight();
            int y = header.getSpinnerStyle() == SpinnerStyle.FixedBehind ? top : top - h;
            v.layout(left, y, left + v.getMeasuredWidth(), y + h);
        }
        if (footer != null) {
            View v = footer.getView();
            int h = v.getMeasuredHeight();
            int y = footer.getSpinnerStyle() == SpinnerStyle.FixedBehind ? bottom - h : bottom;
            v.layout(left, y, left + v.getMeasuredWidth(), y + h);
        }
        moveSpinner(spinner);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    // ---- dragging ----

    private int headerHeight() {
        int h = header == null ? 0 : header.getView().getHeight();
        return h > 0 ? h : defaultSpinner;
    }

    private int footerHeight() {
        int h = footer == null ? 0 : footer.getView().getHeight();
        return h > 0 ? h : defaultSpinner;
    }

    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only touch interception starts a pull here; SmartRefreshLayout also takes nested scrolling
     * from its content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state == RefreshState.None && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && !canScroll(content, -1)) {
                        dragging = true;
                    } else if (dy < 0 && canLoadMore() && !canScroll(content, 1)) {
                        dragging = true;
                    }
                    if (dragging) {
                        downY += dy > 0 ? touchSlop : -touchSlop;
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return onInterceptTouchEvent(ev);
                }
                // The pull follows the finger at a fixed half rate and is capped at twice the
                // header or footer height, whereas SmartRefreshLayout damps it and by default
                // allows 2.5 times.
                int offset = (int) ((ev.getY() - downY) * DRAG_RATE);
                if (offset >= 0) {
                    moveSpinner(Math.min(offset, headerHeight() * 2));
                    setState(offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (canLoadMore()) {
                    moveSpinner(Math.max(offset, -footerHeight() * 2));
                    setState(-offset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        startRefreshing();
                    } else if (state == RefreshState.ReleaseToLoad) {
                        startLoading();
                    } else {
                        reset();
                    }
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData;
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.getView().setTranslationY(header.getSpinnerStyle() == SpinnerStyle.FixedBehind ? 0 : Math.max(offset, 0));
        }
        if (footer != null) {
            footer.getView().setTranslationY(footer.getSpinnerStyle() == SpinnerStyle.FixedBehind ? 0 : Math.min(offset, 0));
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    private void startRefreshing() {
        int height = headerHeight();
        moveSpinner(height);
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onStartAnimator(this, height, height * 2);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoading() {
        int height = footerHeight();
        moveSpinner(-height);
        setState(RefreshState.Loading);
        if (footer != null) {
            footer.onStartAnimator(this, height, height * 2);
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /**
     * This jumps straight back with no animation, as do the other spinner moves here;
     * SmartRefreshLayout animates them.
     */
    private void reset() {
        moveSpinner(0);
        setState(RefreshState.None);
    }

    /** Runs now when there is no delay and we are on the main thread, else on the main thread later. */
    private void run(Runnable task, int delayed) {
        if (delayed <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.postDelayed(task, Math.max(delayed, 0));
        }
    }

    private void finish(RefreshState running, RefreshState finished, RefreshInternal part) {
        if (state != running) {
            return;
        }
        setState(finished);
        int keep = part == null ? 0 : part.onFinish(this, true);
        run(() -> {
            if (state == finished) {
                reset();
            }
        }, keep);
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Setting a load-more listener turns load-more on, unless setEnableLoadMore was called. */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!manualLoadMore) {
            enableLoadMore = listener != null;
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None) {
            return false;
        }
        // Refreshing starts on the next main-loop turn without the pull-down animation that
        // SmartRefreshLayout shows for autoRefresh.
        setState(RefreshState.PullDownToRefresh);
        handler.post(() -> {
            if (state == RefreshState.PullDownToRefresh) {
                startRefreshing();
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        run(() -> finish(RefreshState.Refreshing, RefreshState.RefreshFinish, header), delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        run(() -> finish(RefreshState.Loading, RefreshState.LoadFinish, footer), delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }
}

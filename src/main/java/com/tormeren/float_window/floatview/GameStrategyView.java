/*
 * Floating panel for a game strategy: a title, a more button, a list of categories and, for the
 * selected category, an image and a detail button. The constructor stores the bean and calls
 * initWindowManager, which inflates the layout, sets up the list and then binds the bean. Choosing
 * a category flips the selected flag on adapter items and rebinds the image and detail button,
 * while the more and detail buttons open a half-height web view through the float provider. The
 * panel is removed by the close icon, by the no-more text, or by a second tap on the root layout.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.bean.GameStrategyBean;
import com.tormeren.float_window.R;
import com.tormeren.float_window.adapter.GameStrategyAdapter;
import com.tormeren.image.ImageLoader;
import com.google.common.base.Strings;

/**
 * 游戏攻略浮层
 */

public class GameStrategyView extends FloatViewBase {

    private final String strategyId;
    private final boolean hideMoreText;

    private TextView titleText;
    private ImageView closeButton;
    private RecyclerView strategyList;
    private Button moreButton;
    private ImageView strategyImage;
    private Button detailButton;
    private TextView noMoreText;
    private FrameLayout progressLayout;

    private GameStrategyAdapter adapter;

    private GameStrategyBean strategy;

    /**
     * Adapter position of the highlighted category; -1 until one is chosen, meaning there is no
     * previous item to clear.
     */
    private int selectedIndex = -1;

    /**
     * Counts taps on the root layout; the first tap is ignored and the second one removes the
     * panel.
     */
    private int closeClickCount = 0;

    public GameStrategyView(Context context, String strategyId,
                            boolean hideMoreText, GameStrategyBean strategy) {
        super(context);
        this.strategyId = strategyId;
        this.hideMoreText = hideMoreText;
        this.strategy = strategy;

        initWindowManager();
    }

    @Override
    public void initWindowManager() {
        super.initWindowManager();
        layoutType = 1;
        inflateView(R.layout.float_layout_game_strategy);
        view.findViewById(R.id.rl_root).setOnClickListener(this::onRootClick);

        closeButton = view.findViewById(R.id.iv_close);
        titleText = view.findViewById(R.id.tv_title);
        moreButton = view.findViewById(R.id.btn_more);
        strategyList = view.findViewById(R.id.rv_strategy);
        strategyImage = view.findViewById(R.id.iv_strategy);
        detailButton = view.findViewById(R.id.btn_detail);
        noMoreText = view.findViewById(R.id.tv_no_more);
        progressLayout = view.findViewById(R.id.fl_progress);

        strategyList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new GameStrategyAdapter();
        strategyList.setHasFixedSize(true);
        strategyList.setAdapter(adapter);
        strategyList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

        if (hideMoreText) {
            noMoreText.setVisibility(View.GONE);
        }
        noMoreText.setOnClickListener(this::onNoMoreClick);
        closeButton.setOnClickListener(this::onCloseClick);
        bindStrategy(strategy);
    }

    private void onRootClick(View view) {
        closeClickCount++;
        if (closeClickCount > 1) {
            remove();
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the already selected category does nothing, so its image is not reloaded.
        if (position == selectedIndex) {
            return;
        }
        GameStrategyBean.CategoryBean item = (GameStrategyBean.CategoryBean) this.adapter.getData().get(position);
        item.selected = true;
        this.adapter.notifyItemChanged(position);

        // The old item is cleared after the new one is marked so both rows redraw; moving from 0
        // to 2 notifies row 2, then row 0.
        if (selectedIndex != -1) {
            ((GameStrategyBean.CategoryBean) this.adapter.getData().get(selectedIndex)).selected = false;
            this.adapter.notifyItemChanged(selectedIndex);
        }

        selectedIndex = position;

        bindCategory(item);
    }

    private void onNoMoreClick(View view) {
        // Stores a flag in the sp_float preferences under a key built from this strategyId, then
        // closes the panel.
        SPUtils.getInstance("sp_float").put("sp_float_hide_game_strategy_prefix_" + strategyId, true);
        remove();
    }

    private void onCloseClick(View view) {
        remove();
    }

    @Override
    public void show() {
        super.show();
    }

    private void bindStrategy(GameStrategyBean bean) {
        progressLayout.setVisibility(View.GONE);
        // Progress is hidden first, so it also disappears when binding stops early here or on an
        // empty title, which leaves the list empty.
        if (titleText == null || closeButton == null) {
            return;
        }
        if (Strings.isNullOrEmpty(bean.title)) {
            return;
        }
        titleText.setText(bean.title);
        moreButton.setText(bean.more.text);
        moreButton.setOnClickListener(view -> onMoreClick(bean, view));
        adapter.setNewData(bean.category);
        if (adapter.getData().size() > 0) {
            // Selection is posted to the list's message queue instead of running inline, so it
            // happens after this bind returns and the new data is in place.
            strategyList.post(this::selectFirstCategory);
        }
    }

    private void onMoreClick(GameStrategyBean bean, View view) {
        openWebView(bean.more.url);
    }

    /**
     * Marks row 0 and makes it the selection directly, without going through onItemClick; only
     * posted when the list has at least one item.
     */
    private void selectFirstCategory() {
        ((GameStrategyBean.CategoryBean) adapter.getData().get(0)).selected = true;
        adapter.notifyItemChanged(0);

        selectedIndex = 0;

        GameStrategyBean.CategoryBean item = (GameStrategyBean.CategoryBean) adapter.getItem(0);

        if (item != null) {
            bindCategory(item);
        }
    }

    /**
     * Loads the category image into strategyImage and points the detail button at this category's
     * link; the button becomes visible here, on the first selection.
     */
    private void bindCategory(GameStrategyBean.CategoryBean bean) {
        ImageLoader.getInstance().load(strategyImage, strategyImage, bean.image);

        detailButton.setText(bean.btn.text);
        detailButton.setVisibility(View.VISIBLE);
        detailButton.setOnClickListener(view -> onDetailClick(bean, view));
    }

    private void onDetailClick(GameStrategyBean.CategoryBean bean, View view) {
        openWebView(bean.btn.value);
    }

    /**
     * Looks up the provider at /float/provider and asks it to show a web view with the half-height
     * flag set to true and the given url.
     */
    private void openWebView(String url) {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                .navigation()).sendRemoteAction(context, "float_window_action_show_web_view", "float_show_web_view_half",
                true,
                "float_show_web_view_url",
                url);
    }
}

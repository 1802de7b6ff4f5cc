/*
 * Shows game categories in a four-column grid inside a full-width popup window, with its
 * background taken from color_black_trans, and reports which cell was tapped. The constructor
 * inflates the layout, sizes the window and finds three views. setUpContent then wires the click
 * handlers, builds the adapter with the starting selection, loads the categories and scrolls to
 * that selection. Taps on the outer container or on the select area only dismiss the window. A tap
 * on a grid cell is passed, with the popup and the position, to the listener set through
 * setItemClickListener, and the popup does not dismiss itself in that case.
 */
package com.tormeren.main.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.main.R;
import com.tormeren.main.ui.download.adapter.GameCatPopAdapter;
import com.tormeren.main.ui.download.adapter.GridSpaceItemDecoration;

import java.util.List;

/**
 * 游戏分类的展开栏
 */
public class GameCatPopup extends PopupWindow {


    private final Context context;
    private final LayoutInflater inflater;
    private final View contentView;
    private final LinearLayout rootLayout;
    private final LinearLayout selectLayout;
    private final RecyclerView contentList;

    private List<GameCatEntity> categories; // 分类的列表

    private GameCatPopAdapter categoryAdapter;

    // 默认选择条目
    private int selectedIndex = 0;

    /**
     * The popup itself is passed along with the position, because onAdapterItemClick leaves the
     * window open and the receiver must decide whether to dismiss it.
     */
    public interface ItemClickListener {
        void onItemClick(PopupWindow popupWindow, int position);
    }

    private ItemClickListener itemClickListener;

    public GameCatPopup(Context context, List<GameCatEntity> categories, int selectedIndex) {
        super(context);

        this.context = context;

        this.selectedIndex = selectedIndex;

        this.categories = categories;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.main_layout_view_game_cat, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is the value from FloatWindowParamManager minus the status bar and action bar
        // heights, for example 1920 − 72 − 168 = 1680 px.
        setHeight(FloatWindowParamManager.getHeight(context) - com.blankj.utilcode.util.BarUtils.getStatusBarHeight()
                - com.blankj.utilcode.util.BarUtils.getActionBarHeight());
        setFocusable(true);
        setTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.color_black_trans)));
        setAnimationStyle(R.style.Widget_AppCompat_Spinner_DropDown);

        // 主容器
        rootLayout = contentView.findViewById(R.id.ll_root);
        // 选择区域
        selectLayout = contentView.findViewById(R.id.ll_select);
        // 游戏分类列表
        contentList = contentView.findViewById(R.id.rv_content);

        // This call must come after the three findViewById lookups above, because setUpContent
        // uses rootLayout, selectLayout and contentList.
        setUpContent();
    }

    private void setUpContent() {
        // 主容器点击监听
        rootLayout.setOnClickListener(this::onRootClick);
        // 选择区域事件监听
        selectLayout.setOnClickListener(this::onSelectClick);

        // 游戏分类列表
        categoryAdapter = new GameCatPopAdapter(selectedIndex);
        categoryAdapter.setOnItemClickListener((adapter, view, position) -> this.onAdapterItemClick(adapter, view, position));
        contentList.addItemDecoration(new GridSpaceItemDecoration());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        contentList.setLayoutManager(gridLayoutManager);
        contentList.setAdapter(categoryAdapter);

        // The data is added only after the layout manager and adapter are attached. The grid then
        // scrolls so the cell at selectedIndex is on screen; with four columns, index 9 sits in
        // the third row.
        categoryAdapter.addData(categories);

        contentList.scrollToPosition(selectedIndex);
    }

    private void onRootClick(View view) {
        dismiss();
    }

    private void onSelectClick(View view) {
        dismiss();
    }

    private void onAdapterItemClick(BaseQuickAdapter adapter, View view, int position) {
        // With no listener set, a cell tap does nothing and the popup stays open.
        if (null != itemClickListener) {
            itemClickListener.onItemClick(this, position);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

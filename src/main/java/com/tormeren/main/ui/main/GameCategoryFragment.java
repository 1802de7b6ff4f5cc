/*
 * Shows game categories as swipeable pages under a tab strip, with a dropdown popup as a second
 * way to pick a category. On view creation it reads an optional starting category from the
 * arguments, attaches an empty pager adapter and creates the presenter; loadData starts that
 * presenter. Category lists arrive through showCategories, and each non-empty list is stored,
 * rebuilds the tabs, binds them to the pager and jumps to the page whose id matches the starting
 * category. The tab titles, the popup and the pager share the stored list and selectedIndex, so
 * the popup can open only once a list has arrived.
 */
package com.tormeren.main.ui.main;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SizeUtils;
import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.main.R;
import com.tormeren.main.ui.main.adapter.GameCatPagerAdapter;
import com.tormeren.main.ui.main.presenter.CategoryContract;
import com.tormeren.main.ui.main.presenter.CategoryPresenter;
import com.tormeren.main.view.GameCatPopup;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tormeren.net.SimpleObserver;
import com.google.common.collect.Iterables;
import com.zhy.autolayout.utils.AutoUtils;

import io.reactivex.Observable;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class GameCategoryFragment extends BaseFragment2 implements CategoryContract.CategoryView {

    /**
     * Stays null until the first non-empty list reaches renderCategories; showCategoryPopup relies
     * on that null to do nothing before then.
     */
    private List<GameCatEntity> categories;

    private GameCatPagerAdapter categoryAdapter;

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * The category to open first; it stays null when no arguments were given, and the pager then
     * keeps its first page.
     */
    private GameCatEntity gameEntity;

    private CategoryPresenter presenter;

    private LinearLayout rootLayout;
    private LinearLayout selectLayout;

    public static GameCategoryFragment newInstance(GameCatEntity gameEntity){
        GameCategoryFragment fragment = new GameCategoryFragment();
        Bundle args = new Bundle();
        // The "game_entity" key must match the one onViewCreated reads back, or the starting
        // category is silently lost.
        args.putSerializable("game_entity", gameEntity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_main_category;
    }

    @Override
    public void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);

        if (getArguments() != null) {
            gameEntity = (GameCatEntity) getArguments().getSerializable("game_entity");
        }

        initTitleBar(view);
        titleText.setText(R.string.home_game_category);

        rootLayout = (LinearLayout) findView(R.id.ll_root);
        magicIndicator = (MagicIndicator) findView(R.id.magic_indicator);
        selectLayout = (LinearLayout) findView(R.id.ll_select);
        viewPager = (ViewPager) findView(R.id.vp_game_category);

        presenter = new CategoryPresenter(this);
        // The adapter is attached with no categories here; setupCategoryTabs fills it once a list
        // arrives.
        categoryAdapter = new GameCatPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(categoryAdapter);

        selectLayout.setOnClickListener(this::onSelectClicked);
    }

    private void onSelectClicked(View view){
        showCategoryPopup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
        }
        // Returns true for every item, so all menu events are consumed, not only the home button.
        return true;
    }

    /**
     * 初始化分类标签
     */
    private void setupCategoryTabs(){
        // The navigator below takes its tab count from this adapter, so the adapter must receive
        // the list before the navigator is built.
        categoryAdapter.setCategories(categories);

        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator navigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(getContext());
        navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return categoryAdapter.getCount();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView titleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(getActivityContext()){
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // Remembers the last selected tab so the popup can be opened at the
                        // current position.
                        selectedIndex = index;
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                };

                titleView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
                titleView.setNormalColor(getResources().getColor(R.color.colorTextPrimary));
                // The 28-unit text size is scaled by the layout factor from AutoUtils.getPercentWidth1px() before
                // conversion, keeping titles in proportion on different screens.
                titleView.setTextSize(SizeUtils.px2sp(28 * AutoUtils.getPercentWidth1px()));
                titleView.setText(categoryAdapter.getPageTitle(index));
                titleView.setOnClickListener(view -> onItemClick(index, view));

                return titleView;
            }

            private void onItemClick(int position, View view) {
                // Passing false jumps straight to the page without the scroll animation.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
                // The 4-unit underline height is scaled the same way as the title text size.
                indicator.setLineHeight(AutoUtils.getPercentWidthSize(4));
                indicator.setColors(getResources().getColor(R.color.colorPrimary));
                return indicator;
            }
        });

        magicIndicator.setNavigator(navigator);
        // Binding makes the tab strip follow pager swipes as well as tab clicks.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        //根据传入的gameEntity，设置默认页。
        for(GameCatEntity entity : categories){
            // Ids are compared with TextUtils.equals, and the first match wins; for example, if
            // gameEntity.id equals the id of the third entry, the pager moves to index 2. With no
            // match, the current page is kept.
            if (gameEntity != null && TextUtils.equals(gameEntity.id, entity.id)){
                int index = categories.indexOf(entity);
                viewPager.setCurrentItem(index);
                break;
            }
        }
    }

    /**
     * Starts at 0, the first tab, until a tab reports itself selected.
     */
    private int selectedIndex;

    /**
     * 显示分类切换弹窗
     */
    private void showCategoryPopup(){
        // Before any list has arrived, tapping the selector does nothing.
        if (categories == null){
            return;
        }

        GameCatPopup popup = new GameCatPopup(activity, categories, selectedIndex);
        // The popup is anchored to the tab strip and shifted up by 96 scaled units, so it sits
        // over the strip instead of below it.
        popup.showAsDropDown(magicIndicator, 0, - AutoUtils.getPercentWidthSize(96));
        popup.setItemClickListener((pop, position) -> onPopupItemSelected(pop, position));
    }

    private void onPopupItemSelected(PopupWindow popupWindow, int position){
        // Dismisses first, then jumps to the chosen page without animation; the page change also
        // selects the matching tab through the binding.
        popupWindow.dismiss();
        viewPager.setCurrentItem(position, false);
    }

    @Override
    protected void loadData() {
        presenter.start();
    }

    /**
     * 显示分类列表
     */
    @Override
    public void showCategories(Observable<List<GameCatEntity>> catObservable) {
        // Composing with bindToLifecycle ties the subscription to the fragment's lifecycle, so
        // late emissions don't reach a view that is gone.
        catObservable.compose(bindToLifecycle()).subscribe(new SimpleObserver<List<GameCatEntity>>() {
            @Override
            public void onNext(List<GameCatEntity> list) {
                renderCategories(list);
            }
        });
    }

    @Override
    public void showRemoteCategories(Observable<BaseResponse<List<GameCatEntity>>> catObservable) {
        catObservable.compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<List<GameCatEntity>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GameCatEntity>> response) {

            }
        });
    }

    private void renderCategories(List<GameCatEntity> categories){
        // An empty list is ignored, so the tabs and the stored list from an earlier emission stay
        // as they were.
        if (Iterables.isEmpty(categories)) {
            return;
        }

        // Each non-empty list replaces the stored one and rebuilds the navigator from scratch, so
        // a later emission resets the tabs and may move the pager back to the starting category.
        this.categories = categories;
        setupCategoryTabs();
    }
}

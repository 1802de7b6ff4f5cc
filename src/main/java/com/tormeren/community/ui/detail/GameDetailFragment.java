/*
 * Builds the collapsing header and the tabbed article pages for a game that has navigation
 * entries. onViewCreated reads the Serializable game category and fills the header with icon,
 * blurred background, title and subtitle. It then creates a GamePagerAdapter with one
 * ArticleListFragment per nav entry and wires a MagicIndicator tab strip to the ViewPager. While
 * the user scrolls, the app bar offset decides whether the toolbar shows the game title.
 */
package com.tormeren.community.ui.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.image.ImageLoader;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class GameDetailFragment extends BaseToolbarFragment {

    private CommunityGameCat gameCat;
    private Toolbar headerToolbar;
    private AppBarLayout headerAppBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView bgView;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private GamePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    public static GameDetailFragment newInstance(CommunityGameCat gameCat) {
        GameDetailFragment fragment = new GameDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("game_cat", gameCat);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_game_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            gameCat = (CommunityGameCat) arguments.getSerializable("game_cat");
        }

        headerAppBarLayout = findView(R.id.app_bar_layout);
        collapsingToolbar = findView(R.id.collapsing_toolbar_layout);
        bgView = findView(R.id.iv_game_bg);
        iconView = findView(R.id.iv_game_icon);
        nameView = findView(R.id.tv_game_name);
        descView = findView(R.id.tv_game_desc);
        headerToolbar = findView(R.id.appbar_layout_toolbar);
        // Pushes the toolbar below the status bar, which the hosting activity makes transparent.
        com.blankj.utilcode.util.BarUtils.addMarginTopEqualStatusBarHeight(headerToolbar);
        headerToolbar.setNavigationOnClickListener(view1 -> onBackClicked(view1));
        //应用tabLayout
        magicIndicator = findView(R.id.magic_indicator);
        viewPager = findView(R.id.vp_community_detail);
        viewPager.setOffscreenPageLimit(2);

        collapsingToolbar.setTitle("");
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        headerAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));
        // Using the child fragment manager makes the page fragments children of this fragment.
        pagerAdapter = new GamePagerAdapter(getActivityContext(), getChildFragmentManager(), gameCat);
        viewPager.setAdapter(pagerAdapter);
        // Replaces the limit of 2 set above with the tab count, which keeps up to that many pages
        // alive on each side of the current one; with 4 tabs, every page is retained.
        viewPager.setOffscreenPageLimit(gameCat.nav.size());
        ImageLoader.getInstance().load(this, iconView, gameCat.icon_image);
        ImageLoader.getInstance().load(this, bgView, gameCat.bg_image);
        // Loads the background again into bgView, this time through BlurTransformation with radius
        // 10 and sampling 2.
        com.bumptech.glide.Glide.with(this).load(gameCat.bg_image).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(10, 2)))
                .into(bgView);
        descView.setText(gameCat.sub_title);
        nameView.setText(gameCat.title);
        // Must run after the adapter is set, since the indicator reads its count and titles from
        // pagerAdapter.
        initIndicator();
    }

    private void onBackClicked(View view) {
        activityBackPressed();
    }

    /**
     * The header counts as fully collapsed when the offset's magnitude reaches the scroll range,
     * for example a range of 400 and an offset of -400. Then the toolbar gets the game title in
     * white; otherwise the collapsing toolbar title is cleared.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            headerToolbar.setTitleTextColor(getResources().getColor(R.color.white));
            headerToolbar.setTitle(gameCat.title);
        } else {
            collapsingToolbar.setTitle("");
        }
    }

    /**
     * The tab strip's titles and count come from pagerAdapter, and the bind at the end keeps the
     * selected tab in step with page swipes.
     */
    private void initIndicator() {
        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator commonNavigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(getContext());
        // Adjust mode spreads the tabs across the full width instead of scrolling them.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setBackgroundColor(getResources().getColor(R.color.white));
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView titleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(getActivityContext()) {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        // The selected title turns bold and onDeselected restores normal weight,
                        // while the superclass switches the colors.
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                };
                titleView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
                titleView.setNormalColor(getResources().getColor(R.color.colorTextPrimary));
                // 28 units, scaled by the AutoLayout screen-width factor and converted from px to
                // sp.
                titleView.setTextSize(SizeUtils.px2sp(28 * com.zhy.autolayout.utils.AutoUtils.getPercentWidth1px()));
                titleView.setText(pagerAdapter.getPageTitle(index));
                titleView.setOnClickListener(view -> onTitleClicked(index, view));
                return titleView;
            }

            private void onTitleClicked(int index, View view) {
                // Tapping a title jumps straight to its page without the smooth-scroll animation.
                viewPager.setCurrentItem(index, false);
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
                // The line height is 4 units scaled to screen width, and the width is a fixed 40
                // dp.
                indicator.setLineHeight(com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(4));
                indicator.setMode(2);
                indicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 40));
                indicator.setColors(getResources().getColor(R.color.colorPrimary));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards ViewPager scroll and selection events to the indicator.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}

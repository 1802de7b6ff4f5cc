/*
 * Shows a recommended-guides screen: an auto-scrolling banner carousel above a paged list.
 * onViewCreated binds the views first and then runs its setup in order. initBannerPager prepares
 * the pager, its adapter and banner clicks. loadBanners fetches the banners once. initRecyclerView
 * builds the list and starts loading page 1. loadData shares page, pageSize, dataList and
 * footerView with the refresh and load-more listeners. A refresh replaces the list and a load-more
 * appends to it. Both banner and list taps open web pages through the router.
 */
package com.tormeren.community.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SizeUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.adapter.BannerPagerAdapter;
import com.tormeren.community.adapter.CommunityRecommendGameGuideListAdapter;
import com.tormeren.main.ui.main.adapter.FixedDurationScroller;
import com.tormeren.data.bean.CommunityMyBannerItemBean;
import com.tormeren.data.bean.CommunityRecommendMainStrategyBean;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tmall.ultraviewpager.UltraViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GameRecommendFragment extends BaseToolbarFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private UltraViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;

    private LinearLayout emptyLayout;


    private List<CommunityRecommendMainStrategyBean.ListBean> dataList;
    private CommunityRecommendGameGuideListAdapter adapter;
    /**
     * page is 1-based and is set to the requested page after each successful load; pageSize is
     * also the full-page test in onSuccess.
     */
    private int page = 1;
    private int pageSize = 5;
    private View footerView;


    public static GameRecommendFragment newInstance() {
        return new GameRecommendFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_game_recommend;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(getString(R.string.community_recommend_title));
        bannerPager = (UltraViewPager) findView(R.id.ultra_view_pager);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        refreshLayout = (SmartRefreshLayout) findView(R.id.mSmartRefreshLayout);
        // emptyLayout has to be bound before initBannerPager runs, because that method sets its
        // click listener.
        emptyLayout = (LinearLayout) findView(R.id.ll_empty_layout);

        // initBannerPager has to run before loadBanners, since showBanners uses bannerAdapter,
        // which is only created there.
        initBannerPager();
        loadBanners();
        initRecyclerView();

    }

    private void initBannerPager() {
        // This listener reloads only the list from page 1; the banners are not fetched again.
        emptyLayout.setOnClickListener(view -> {
            page = 1;
            loadData(false);
        });

        // replace the ViewPager's internal scroller through reflection
        try {
            Field scrollerField;
            // The private field is looked up by the name "mScroller" on ViewPager and replaced with
            // a FixedDurationScroller. Any failure, such as a missing field, is printed and
            // ignored, and the pager keeps its own scroller.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // The scroller is built from the inner ViewPager's context and placed on the ViewPager
            // that UltraViewPager wraps.
            FixedDurationScroller scroller = new FixedDurationScroller(bannerPager.getViewPager().getContext());
            scrollerField.set(bannerPager.getViewPager(), scroller);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // The adapter is set up after the try block, so the banners work whether or not the
        // scroller swap succeeded.
        bannerAdapter = new BannerPagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        bannerAdapter.setOnItemClickListener((item) -> onBannerClick(item));
    }


    /**
     * Type "1" treats the item data as a post id and appends it to the forum URL. Type "3" uses
     * the data as the full URL. Any other type does nothing.
     */
    private static void onBannerClick(CommunityMyBannerItemBean item) {
        String type = item.getType();
        if (type.equals("1")) {
            ARouter.getInstance()
                    .build("/web/main")
                    .withString("web_url", "http://forum.example/read.php?hideTop=1&id=" + item.getData())
                    .withString("web_title", item.getTitle())
                    .navigation();
        } else if (type.equals("2")) {
            // type "2" has no action
        } else if (type.equals("3")) {
            ARouter.getInstance()
                    .build("/web/main")
                    .withString("web_url", item.getData())
                    .withString("web_title", item.getTitle())
                    .navigation();
        }
    }


    private void initRecyclerView() {
        dataList = new ArrayList<>();
        adapter = new CommunityRecommendGameGuideListAdapter(activity, R.layout.community_item_my_collect_good, dataList);
        recyclerView.setFocusable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // A list tap opens the same forum read URL, built from the item id, with the item title as
        // the page title.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            ARouter.getInstance()
                    .build("/web/main")
                    .withString("web_url", "http://forum.example/read.php?hideTop=1&id=" + dataList.get(position).getId())
                    .withString("web_title", dataList.get(position).getTitle())
                    .navigation();

        });

        // The footer is inflated once without attaching it and is added only when a short page
        // ends paging.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.community_item_foot, (ViewGroup) recyclerView.getParent(), false);
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshlayout -> {
            page = 1;
            loadData(false);
        });
        // Load-more requests the page after the current one, and page advances only when that
        // request succeeds.
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshlayout -> {
            loadData(true);
        });
        page = 1;
        loadData(false);
    }

    private void loadData(boolean isLoadMore) {
        // The requested page is captured in a final local, so onSuccess records exactly the page
        // that was fetched. For example, with page 2 a load-more requests page 3 and success sets
        // page to 3; a refresh has already reset page to 1 and requests page 1.
        final int requestPage = isLoadMore ? page + 1 : page;
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .getRecommendStrategies(requestPage, pageSize)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityRecommendMainStrategyBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<CommunityRecommendMainStrategyBean> response) {
                        List<CommunityRecommendMainStrategyBean.ListBean> list = response.data.getList();
                        // Set on every success, refresh included, before the list is changed.
                        page = requestPage;
                        if (!isLoadMore) {
                            dataList.clear();
                            refreshLayout.setEnableLoadMore(true);
                            adapter.removeAllFooterView();
                        }
                        if (list != null) {
                            dataList.addAll(list);
                        }

                        adapter.notifyDataSetChanged();
                        // With pageSize 5, a short page or a null list turns load-more off and
                        // shows the footer. A full page of 5 leaves load-more on.
                        if (list == null || list.size() != pageSize) {
                            refreshLayout.setEnableLoadMore(false);
                            adapter.addFooterView(footerView);
                        }
                        // The empty view appears only when a refresh leaves no items.
                        if (!isLoadMore && dataList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void setLoading(boolean isLoading) {
                        if (isLoading) {
                            // Starting a load triggers the refresh animation. Ending one finishes
                            // both the refresh and load-more states after 200 ms.
                            refreshLayout.autoRefresh();
                        } else {
                            refreshLayout.finishRefresh(200);
                            refreshLayout.finishLoadMore(200);
                        }
                    }
                });
    }


    private void loadBanners() {
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .getBanners("android")
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<List<CommunityMyBannerItemBean>>>() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse<List<CommunityMyBannerItemBean>>) response);
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<CommunityMyBannerItemBean>> response) {
                        // A null data list leaves the pager without new banners and does not build
                        // the indicator.
                        List<CommunityMyBannerItemBean> banners = response.data;
                        if (banners != null) {
                            showBanners(banners);
                        }
                    }

                    @Override
                    public void handleResponse(BaseResponse<List<CommunityMyBannerItemBean>> response) {
                        super.handleResponse(response);
                    }

                    // This is left empty so that the banner request does not drive the
                    // pull-to-refresh animation.
                    @Override
                    public void setLoading(boolean isLoading) {

                    }
                });
    }

    private void showBanners(List<CommunityMyBannerItemBean> banners) {
        // The adapter gets its banners before the indicator is created, and the indicator is then
        // set up for the new pages.
        bannerAdapter.setBanners(banners);
        bannerPager.initIndicator();
        // One size value serves as both the indicator's bottom margin and the source of
        // indicatorSize. The value passed to setIndicatorPadding is twice the value passed to setRadius.
        int bottomMargin = com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(16);
        int indicatorSize = SizeUtils.px2dp(bottomMargin);
        bannerPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.WHITE)
                .setNormalColor(Color.parseColor("#6CFFFFFF"))
                .setGravity(Gravity.BOTTOM | Gravity.CENTER)
                .setMargin(0, 0, 0, bottomMargin)
                .setRadius(indicatorSize)
                .setIndicatorPadding(indicatorSize * 2)
                .build();
        // The carousel wraps around endlessly and advances on its own every 5000 ms.
        bannerPager.setInfiniteLoop(true);
        bannerPager.setAutoScroll(5000);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();

        }

        return true;
    }
}

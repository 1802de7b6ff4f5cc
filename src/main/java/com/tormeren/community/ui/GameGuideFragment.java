/*
 * Shows a paged list of guide entries for one strategy, with a header image taken from each
 * response. newInstance packs the device id, strategy id and title into the arguments, and
 * onViewCreated reads them back, binds the views and calls initViews, which wires the list, its
 * click routing and the refresh and load-more listeners, then starts the first load. Every fetch
 * goes through loadData. A refresh replaces dataList and a load-more appends to it. The page
 * counter, dataList, adapter and footer view are shared between the listeners and the response
 * handler.
 */
package com.tormeren.community.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.adapter.CommunityGameGuideListAdapter;
import com.tormeren.data.bean.CommunityStrategyBean;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class GameGuideFragment extends BaseToolbarFragment {

    /**
     * The bundle keys written here must match the keys read in onViewCreated, or the fragment
     * falls back to its defaults.
     */
    public static GameGuideFragment newInstance(String deviceId, String strategyId, String title) {
        GameGuideFragment fragment = new GameGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        bundle.putString("strategy_id", strategyId);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String deviceId;
    private String strategyId;
    private String title;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private ImageView titleBgImage;


    private List<CommunityStrategyBean.ListBean> dataList;
    private CommunityGameGuideListAdapter adapter;
    /**
     * page is 1-based and names the last page shown; pageSize is both the requested size and the
     * full-page test in onSuccess.
     */
    private int page = 1;
    private int pageSize = 5;
    private View footerView;


    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_game_guide;
    }



    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        // The defaults passed to getString apply only when a key is absent from the bundle.
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id", "1");
            strategyId = getArguments().getString("strategy_id", "");
            title = getArguments().getString("title", "攻略");
        }
        titleView.setText(title);
        emptyLayout = (LinearLayout) findView(R.id.ll_empty_layout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        refreshLayout = (SmartRefreshLayout) findView(R.id.mSmartRefreshLayout);
        titleBgImage = (ImageView) findView(R.id.iv_title_bg);
        // Tapping the empty view reloads from page 1 as a refresh, not a load-more.
        emptyLayout.setOnClickListener(v -> {
            page = 1;
            loadData(false);
        });
        initViews();
    }

    private void initViews() {
        dataList = new ArrayList<>();
        adapter = new CommunityGameGuideListAdapter(activity, R.layout.community_item_my_collect_good, dataList);
        recyclerView.setFocusable(false);
        // This layout manager reports that it cannot scroll vertically, so the list does not
        // scroll by itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // position is used as a direct index into dataList, which lines up because the only extra
        // view is a footer placed after the items; the type is always sent as "0".
        adapter.setOnItemClickListener((adapter, view, position) -> {
            ARouter.getInstance()
                    .build("/community/detail")
                    .withString("community_message_id", dataList.get(position).getId())
                    .withString("community_message_title", dataList.get(position).getTitle())
                    .withString("community_message_type", "0")
                    .navigation();
        });

        // The footer is inflated once without attaching it, and it only appears on screen through
        // addFooterView in onSuccess.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.community_item_foot, (ViewGroup) recyclerView.getParent(), false);
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshlayout -> {
            page = 1;
            loadData(false);
        });
        // Load-more requests the page after the current one and advances page only once that
        // page has loaded, so page always names the last page shown.
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshlayout -> {
            loadData(true);
        });
        page = 1;
        loadData(false);
    }

    /**
     * The request uses page for a refresh and page + 1 for a load-more. For example, with page 2 a
     * load-more asks for page 3, and page becomes 3 only after that response succeeds.
     */
    private void loadData(boolean isLoadMore) {
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .getGameStrategies(deviceId, strategyId, isLoadMore ? page + 1 : page, pageSize)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityStrategyBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<CommunityStrategyBean> response) {
                        String bannerUrl = response.data.getStrategy_info().getV_image();

                        RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.community_recommend_bg_banner_place_holder);

                        // The header image is cleared and reloaded on every success, load-more
                        // included.
                        Glide.with(activity).clear(titleBgImage);
                        Glide.with(activity).applyDefaultRequestOptions(options).load(bannerUrl).into(titleBgImage);

                        List<CommunityStrategyBean.ListBean> list = response.data.getList();

                        // A refresh re-enables load-more and removes the footer that an earlier
                        // short page may have added.
                        if (!isLoadMore) {
                            dataList.clear();
                            refreshLayout.setEnableLoadMore(true);
                            adapter.removeAllFooterView();
                        } else {
                            page++;
                        }
                        if (list != null) {
                            dataList.addAll(list);
                        }

                        adapter.notifyDataSetChanged();
                        // With pageSize 5, a page of 3 items or a null list ends paging and shows
                        // the footer. A full page of 5 keeps load-more on, so the end is only seen
                        // when a later request returns fewer items.
                        if (list == null || list.size() != pageSize) {
                            refreshLayout.setEnableLoadMore(false);
                            adapter.addFooterView(footerView);
                        }
                        // The empty view is shown only after a refresh that leaves no items; a
                        // load-more never shows it.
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
                            refreshLayout.autoRefresh();
                        } else {
                            refreshLayout.finishRefresh(200);
                            refreshLayout.finishLoadMore(200);
                        }
                    }
                });
    }

    /**
     * Returns true for every item, so all menu selections are consumed here; only home triggers
     * the back action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();

        }

        return true;
    }
}

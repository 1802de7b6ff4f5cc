/*
 * Shows the signed-in user's own comments as a paged list with pull-to-refresh and load-more. The
 * last non-empty first page is cached as JSON in SharedPreferences. initList builds the adapter,
 * starts the first network load and then fills the list from the cache; the network result later
 * clears and replaces it. An empty first page swaps the list for an empty view, which reloads page
 * 1 when tapped. Tapping a row opens the community detail route for that row.
 */
package com.tormeren.community.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.adapter.CommunityMyMessageAdapter;
import com.tormeren.data.bean.CommunityMyMessageBean;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论列表
 */
public class CommunityMyMessageFragment extends BaseToolbarFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private CommunityMyMessageAdapter messageAdapter;
    private View footView;
    /**
     * The same Gson instance writes the cache in loadMessages and reads it in loadCachedMessages,
     * so both use one configuration.
     */
    private Gson gson;

    /**
     * Shared with the adapter, so changes need notifyDataSetChanged to appear.
     */
    private List<CommunityMyMessageBean.ListBean> messageList;

    // 分页相关
    private int pageNo = 1;
    /**
     * A page with fewer than 15 rows ends paging.
     */
    private int pageSize = 15;

    public static CommunityMyMessageFragment newInstance() {
        return new CommunityMyMessageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_message;
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);
        initToolbar(view);
        titleView.setText(getString(R.string.community_my_message_title));

        recyclerView = findView(R.id.mRecyclerView);
        refreshLayout = findView(R.id.mSmartRefreshLayout);
        emptyLayout = findView(R.id.ll_empty_layout);

        gson = ApiClient.getInstance().getGson();
        bindListeners();
        initList();
    }

    private void bindListeners() {
        // 空页面的点击事件
        emptyLayout.setOnClickListener(v -> onEmptyClick(v));
    }

    /**
     * Retries from page 1. This is the only way to reload once the empty view has replaced the
     * list.
     */
    private void onEmptyClick(View view) {
        pageNo = 1;
        loadMessages(false);
    }

    private void initList() {
        // 列表
        messageList = new ArrayList<>();
        messageAdapter = new CommunityMyMessageAdapter(activity, R.layout.community_item_my_message, messageList);
        recyclerView.setFocusable(false);
        // Overriding canScrollVertically() to return false hands scrolling to the refresh layout, which also
        // triggers load-more.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

        // Inflated with the parent for layout params but not attached; addFooterView attaches it
        // when paging ends.
        footView = getActivity().getLayoutInflater().inflate(R.layout.community_item_foot, (ViewGroup) recyclerView.getParent(), false);

        // 刷新
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshLayout -> onLoadMore(refreshLayout));

        // The request is started before the cache is read. The response is delivered back on the
        // main thread, so the cached rows normally show first and are then cleared and replaced.
        pageNo = 1;
        loadMessages(false);

        // 加载缓存的数据
        loadCachedMessages();
    }

    /**
     * Passes the row's info_id and article_type as route extras. position indexes messageList
     * directly.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 跳转到详情页面
        ARouter.getInstance().build("/community/detail")
                .withString("community_message_id", messageList.get(position).getInfo_id())
                .withString("community_message_type", messageList.get(position).getArticle_type())
                .navigation();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        pageNo = 1;
        loadMessages(false);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        pageNo += 1;
        loadMessages(true);
    }

    /**
     * 刷新数据
     */
    private void loadMessages(boolean isLoadMore) {
        ApiClient.getInstance().getRetrofit()
                .create(CommunityApi.class)
                .getMyMessageList(UserManager.getInstance().getToken(), pageNo, pageSize)
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityMyMessageBean>>() {

                    @Override
                    public void onSuccess(BaseResponse<CommunityMyMessageBean> response) {
                        List<CommunityMyMessageBean.ListBean> list = response.data.getList();
                        // 先缓存首页数据
                        if (!isLoadMore) {
                            if (list != null && list.size() > 0) {
                                String json = gson.toJson(list);
                                SPUtils.getInstance("sp_main_my_message_list")
                                        .put("sp_main_my_message_data_list", json);
                            }
                        }

                        // A first-page result replaces the list, re-enables load-more and removes
                        // any old footer.
                        if (!isLoadMore) {
                            messageList.clear();
                            refreshLayout.setEnableLoadMore(true);
                            messageAdapter.removeAllFooterView();
                        }
                        if (list != null) messageList.addAll(list);
                        messageAdapter.notifyDataSetChanged();
                        // For example, with pageSize 15 a page of 8 rows disables load-more and
                        // adds the footer.
                        if (list == null || list.size() != pageSize) {
                            refreshLayout.setEnableLoadMore(false);
                            messageAdapter.addFooterView(footView);
                        }

                        // The empty view is used only when the first page comes back empty; a
                        // load-more never hides the list.
                        if (!isLoadMore && messageList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        super.onFailure(errorMsg, code);
                        // Undoes the increment from onLoadMore, but never lets pageNo fall below
                        // 1.
                        if (isLoadMore && pageNo > 1) {
                            pageNo -= 1;
                        }
                    }

                    @Override
                    public void setLoading(boolean isLoading) {
                        // Both finish calls run after any request, each with a 200 ms delay.
                        if (isLoading) {
                            refreshLayout.autoRefresh();
                        } else {
                            refreshLayout.finishRefresh(200);
                            refreshLayout.finishLoadMore(200);
                        }
                    }
                });
    }

    private void loadCachedMessages() {
        // 从缓存中加载首页数据
        String data = SPUtils.getInstance("sp_main_my_message_list").getString("sp_main_my_message_data_list");
        if (!TextUtils.isEmpty(data)) {
            // The anonymous TypeToken subclass captures the generic list type, so Gson builds
            // ListBean elements rather than plain maps.
            List<CommunityMyMessageBean.ListBean> cachedMessageList = gson.fromJson(data, new TypeToken<List<CommunityMyMessageBean.ListBean>>() {
            }.getType());
            // Only a non-empty cached list replaces the current rows.
            if (cachedMessageList != null && cachedMessageList.size() > 0) {
                messageList.clear();
                messageList.addAll(cachedMessageList);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }
}

package com.tormeren.community.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.adapter.CommunityMyMessageAdapter;
import com.tormeren.data.bean.CommunityMyMessageBean;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的点赞列表, 15 per page; an item opens its article.
 */
public class MyZanMessageFragment extends BaseToolbarFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyLayout;
    private CommunityMyMessageAdapter adapter;
    /**
     * The last page that loaded successfully; load-more asks for the page after it.
     */
    private int pageNo = 1;
    private int pageSize = 15;

    public static MyZanMessageFragment newInstance() {
        return new MyZanMessageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(getString(R.string.community_my_zan_title));
        recyclerView = findView(R.id.mRecyclerView);
        refreshLayout = findView(R.id.mSmartRefreshLayout);
        emptyLayout = findView(R.id.ll_empty_layout);
        adapter = new CommunityMyMessageAdapter(activity, R.layout.community_item_my_message, new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // The position indexes adapter data, which holds every page loaded so far.
        adapter.setOnItemClickListener((a, v, position) -> openArticle(adapter.getData().get(position)));
        // Tapping the empty view retries from the first page.
        emptyLayout.setOnClickListener(v -> loadPage(1));
        refreshLayout.setOnRefreshListener(layout -> loadPage(1));
        // pageNo moves only on success, so after a failed load-more the next pull asks for the
        // same page again.
        refreshLayout.setOnLoadMoreListener(layout -> loadPage(pageNo + 1));
        loadPage(1);
    }

    private void openArticle(CommunityMyMessageBean.ListBean item) {
        ARouter.getInstance().build("/community/detail")
                .withString("community_message_id", item.getInfo_id())
                .withString("community_message_title", item.getTitle())
                .withString("community_message_type", item.getArticle_type())
                .navigation();
    }

    private void loadPage(int page) {
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class)
                .getMyZanMessageList(UserManager.getInstance().getToken(), page, pageSize)
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityMyMessageBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<CommunityMyMessageBean> response) {
                        List<CommunityMyMessageBean.ListBean> list = response.data.getList();
                        // Set before the data is applied, so the next load-more follows the page
                        // just shown.
                        pageNo = page;
                        // Page 1 replaces the list, for both pull-to-refresh and retry; later
                        // pages append.
                        if (page == 1) {
                            adapter.setNewData(list);
                        } else {
                            adapter.addData(list);
                        }
                        // Load-more stays on only after a full page: 15 items allow another
                        // request, 12 mean the last page. A last page of exactly 15 costs one more
                        // request that returns fewer.
                        refreshLayout.setEnableLoadMore(list.size() == pageSize);
                        // The empty view depends on the whole list, so an empty later page keeps
                        // the rows already shown.
                        boolean empty = adapter.getData().isEmpty();
                        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // A failure changes neither the list nor pageNo.
                        ToastUtils.show(message);
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        // Both are finished whichever one started the load.
                        if (!loading) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        // Returns true for every item, so no menu item reaches other handlers.
        return true;
    }
}

/*
 * Shows the community feed as a pull-to-refresh list that pages through articles with
 * ArticlePresenter. Pull-to-refresh asks the presenter for the first page and load-more asks for
 * the next one. The presenter hands back observables to showCategories, which replaces the list,
 * and to showArticles, which appends a page and decides whether paging ends. Refresh and load-more
 * each stop the other's indicator before starting, and the empty and error placeholders both
 * restart the feed by triggering a refresh.
 */
package com.tormeren.community.ui.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.widget.GameLoadMoreView;
import com.tormeren.community.R;
import com.tormeren.community.ui.CommunityMessageDetailActivity;
import com.tormeren.community.ui.config.ConfigViewActivity;
import com.tormeren.community.ui.main.article.ArticleContract;
import com.tormeren.community.ui.main.article.ArticlePresenter;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.BaseCommunityBean;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tormeren.net.SimpleObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.util.List;

public class CommunityFragment extends BaseFragment2 implements ArticleContract.ArticleView {

    private CommunityAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ArticlePresenter presenter;

    public static BaseToolbarFragment newInstance() {
        return new CommunityFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_main;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter keeps the current page number, which showArticles rolls back when a page
        // load fails.
        presenter = new ArticlePresenter(this);
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl_community);
        recyclerView = (RecyclerView) findView(R.id.rv_community);
        // The loading, empty and error placeholders come from the base class and are used below as
        // the adapter's empty view.
        initPlaceholderViews(recyclerView);
        // Starts with no data, so the loading placeholder stays up until the first result arrives.
        adapter = new CommunityAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setAdapter(adapter);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new GameLoadMoreView());
        adapter.setEmptyView(loadingView);
        adapter.setEnableLoadMore(true);

        emptyView.setOnClickListener(this::onEmptyViewClick);
        errorView.setOnClickListener(this::onErrorViewClick);
        // Load-more is tied to the recycler view and fires when the list is scrolled to its end.
        adapter.setOnLoadMoreListener(this::loadMoreData, recyclerView);
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> onRefresh(layout));
        adapter.setOnItemClickListener((adapter, view1, position) -> onItemClick(adapter, view1, position));
    }


    /**
     * Both placeholders retry the same way: they end any refresh in progress and start a new one,
     * which goes through onRefresh.
     */
    private void onEmptyViewClick(View view) {
        refreshLayout.finishRefresh();
        refreshLayout.autoRefresh();
    }

    private void onErrorViewClick(View view) {
        refreshLayout.finishRefresh();
        refreshLayout.autoRefresh();
    }


    private void loadMoreData() {
        // Stops a running pull-to-refresh so the two loads do not show at once.
        refreshLayout.finishRefresh();
        presenter.loadNextPage();
    }

    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        // Clears the load-more state before reloading page one, so an earlier end or failure does
        // not block paging in the new list.
        adapter.loadMoreComplete();
        presenter.loadFirstPage();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Game category rows are not ArticleBean and are ignored here; their nested adapter
        // handles taps on its own.
        Object item = adapter.getData().get(position);
        if (item instanceof ArticleList.ArticleBean) {
            ArticleList.ArticleBean bean = (ArticleList.ArticleBean) item;
            // Configuration posts open the config viewer with the whole bean; other articles open
            // the detail screen with id, title and type passed as strings.
            if (bean.isConfigType()) {
                ConfigViewActivity.start(getActivityContext(), bean);
            } else {
                CommunityMessageDetailActivity.start(getActivityContext(), String.valueOf(bean.getId()), bean.getTitle(), String.valueOf(bean.getType()));
            }

        }
    }


    @Override
    protected void loadData() {
        // Starts a refresh through the listener, so the first load also goes through onRefresh.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void stopRefreshing() {
        // Ends the refresh animation after a 500 ms delay.
        refreshLayout.finishRefresh(500);
    }

    @Override
    public void showCategories(Observable<List<BaseCommunityBean>> observable) {
        // bindToLifecycle ties the subscription to the fragment's lifecycle, so results are not
        // delivered after the view is gone.
        observable.compose(bindToLifecycle())
                .subscribe(new SimpleObserver<List<BaseCommunityBean>>() {
                    @Override
                    public void onNext(List<BaseCommunityBean> articleItems) {
                        super.onNext(articleItems);
                        refreshLayout.finishRefresh();
                        // An empty result only swaps the placeholder to the empty view and does
                        // not replace the data.
                        if (articleItems.size() == 0) {
                            adapter.setEmptyView(emptyView);
                        } else {
                            // setNewData replaces the whole list, as a first-page load needs.
                            adapter.setNewData(articleItems);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On error the placeholder becomes the error view, and tapping it retries
                        // through autoRefresh.
                        adapter.setEmptyView(errorView);
                        refreshLayout.finishRefresh();
                    }


                });
    }

    @Override
    public void showArticles(Observable<BaseResponse<ArticleList>> observable) {
        observable.compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<ArticleList>>() {
                    @Override
                    public void onSuccess(BaseResponse<ArticleList> stringBaseResponse) {
                        int size = stringBaseResponse.data.getList().size();
                        // Ten items count as a full page, so more may follow: 10 items are
                        // appended and load-more stays open, 7 items are appended and paging ends,
                        // and 0 items just ends paging.
                        if (size > 0 && size >= 10) {
                            adapter.loadMoreComplete();
                            adapter.addData(stringBaseResponse.data.getList());
                        } else {
                            // A short page is the last one; its items are still shown.
                            if (size > 0) {
                                adapter.addData(stringBaseResponse.data.getList());
                            }
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        super.onFailure(msg, code);
                        // Marks the load as failed so load-more can be tried again without ending
                        // paging, for the same page.
                        presenter.page--;
                        adapter.loadMoreFail();
                    }
                });
    }
}

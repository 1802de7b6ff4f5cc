/*
 * Shows a paged, tag-filtered list of articles for one game section. Loading starts with the tag
 * request, and when that finishes the refresh layout is auto-refreshed; its listener resets to
 * page 1 and requests articles, so the article list follows the tag load. Tag clicks,
 * pull-to-refresh and the empty and error views all lead into the same reset-and-reload path,
 * while scrolling to the end advances the page and requests the next 10. The shared state is page,
 * tagId and the in-flight disposable, which each reset disposes before it starts a new request.
 */
package com.tormeren.community.ui.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.GameLoadMoreView;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.ui.CommunityMessageDetailActivity;
import com.tormeren.community.ui.config.ConfigViewActivity;
import com.tormeren.community.ui.main.CommunityAdapter;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.data.bean.TagBean;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

public class ArticleListFragment extends BaseFragment2 {

    private int type;
    private int gameId;
    private int strategyId;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CommunityAdapter adapter;
    /**
     * 1-based, and compared against 1 in the response handlers to tell a first page (replace the
     * list, or show the empty view) from a later one (append).
     */
    public int page = 1;
    /**
     * Subscription of the latest article request, kept so that a reset can cancel it before it
     * starts a new one.
     */
    private io.reactivex.disposables.Disposable disposable;
    private TagAdapter tagAdapter;
    private RecyclerView tagRecyclerView;
    /**
     * Tag id sent with each article request; the initial 0 matches the id given to the synthetic
     * "all" entry in loadTags.
     */
    private int tagId = 0;
    /**
     * Index in tagAdapter of the highlighted tag; it starts at 0 because loadTags puts the
     * pre-selected "all" entry at index 0.
     */
    private int selectedTagPosition = 0;

    public static ArticleListFragment newInstance(CommunityGameCat.NavBean navBean) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", navBean.type);
        bundle.putInt("strategy_id", navBean.strategy_id);
        bundle.putInt("id", navBean.id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes the same arguments as newInstance but from raw ids; the "id" key holds the game id in
     * both.
     */
    public static ArticleListFragment newInstanceWithIds(int strategyId, int gameId, int type) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("strategy_id", strategyId);
        bundle.putInt("id", gameId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadData() {
        loadTags();
    }

    private void loadTags() {
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class)
                .getTags(strategyId, gameId)
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new ResponseObserver<BaseResponse<List<TagBean>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<TagBean>> response) {

                        // With at least one tag, an "all" entry with id 0 is prepended and
                        // pre-selected, so 3 server tags become 4 chips with "all" highlighted;
                        // with none, the tag row is hidden.
                        if (response.data.size() > 0) {
                            tagRecyclerView.setVisibility(View.VISIBLE);
                            //添加全部
                            TagBean tagBean0 = new TagBean();
                            tagBean0.name = getString(R.string.all);
                            tagBean0.id = 0;
                            tagBean0.selected = true;
                            response.data.add(0, tagBean0);
                            tagAdapter.addData(response.data);
                        } else {
                            tagRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        super.onFailure(msg, code);
                        tagRecyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        super.setLoading(loading);
                        if (!loading) {
                            // This is what triggers the article load: autoRefresh fires onRefresh,
                            // which requests page 1. It is posted 200 ms after the observer
                            // reports that loading has ended.
                            getHandler().postDelayed(() -> finishRefresh(), 200);

                        }
                    }

                    private void finishRefresh() {
                        if (refreshLayout != null) {
                            refreshLayout.autoRefresh();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_detail_inside;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
            gameId = arguments.getInt("id");
            strategyId = arguments.getInt("strategy_id");
        }

        tagRecyclerView = findView(R.id.rv_tag);
        tagAdapter = new TagAdapter();
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));
        tagRecyclerView.setAdapter(tagAdapter);
        tagAdapter.setOnItemClickListener((adapter, view1, position) -> onTagSelected(adapter, view1, position));

        refreshLayout = findView(R.id.srl_community);
        recyclerView = findView(R.id.rv_community);
        initPlaceholderViews(recyclerView);
        adapter = new CommunityAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setAdapter(adapter);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new GameLoadMoreView());
        adapter.setEmptyView(loadingView);
        adapter.setEnableLoadMore(true);
        emptyView.setOnClickListener(view1 -> onRefreshClicked(view1));
        errorView.setOnClickListener(view1 -> onRetryClicked(view1));
        // Fires when the list scrolls to its end while load-more is enabled and not marked as
        // ended.
        adapter.setOnLoadMoreListener(() -> loadNextPage(), recyclerView);
        // The cast selects the OnRefreshListener overload for the lambda.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) layout -> onRefresh(layout));
        adapter.setOnItemClickListener((adapter, view1, position) -> onArticleClick(adapter, view1, position));
    }

    /**
     * Moves the highlight from selectedTagPosition to the clicked tag and repaints just those two
     * rows. It then clears the list, cancels any running request and loads page 1 with the new
     * tagId. Clicking the tag that is already selected still reloads, because the old and new
     * objects are the same and end up selected.
     */
    private void onTagSelected(BaseQuickAdapter adapter, View view1, int position) {
        TagBean oldTag = (TagBean) tagAdapter.getData().get(selectedTagPosition);
        oldTag.selected = false;

        TagBean newTag = (TagBean) tagAdapter.getData().get(position);
        newTag.selected = true;
        tagId = newTag.id;
        tagAdapter.notifyItemChanged(selectedTagPosition);
        tagAdapter.notifyItemChanged(position);
        selectedTagPosition = position;

        // Returns the load-more footer to its idle state before the list is emptied.
        this.adapter.loadMoreComplete();
        this.adapter.getData().clear();
        this.adapter.notifyDataSetChanged();
        page = 1;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        loadArticles();
    }

    /**
     * Tapping the empty view shows the loading view and restarts the refresh, which lands in
     * onRefresh; onRetryClicked does the same for the error view. finishRefresh runs before
     * autoRefresh so that any refresh still in progress ends before a new one starts.
     */
    private void onRefreshClicked(View view) {
        adapter.setEmptyView(loadingView);
        refreshLayout.finishRefresh();
        refreshLayout.autoRefresh();
    }

    private void onRetryClicked(View view) {
        adapter.setEmptyView(loadingView);
        refreshLayout.finishRefresh();
        refreshLayout.autoRefresh();
    }

    /**
     * Advances the page before the request; a failed request steps it back.
     */
    private void loadNextPage() {
        // Stops any pull-to-refresh indicator before the next page is requested.
        refreshLayout.finishRefresh();
        page++;
        loadArticles();
    }

    /**
     * This is the reset path shared with onTagSelected: clear the list, return to page 1, dispose
     * the running request so its response cannot append, then reload.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        adapter.loadMoreComplete();
        this.adapter.getData().clear();
        this.adapter.notifyDataSetChanged();
        page = 1;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        loadArticles();

    }

    /**
     * Items that are not ArticleBean are ignored. Config-type articles open the config viewer; the
     * others open the detail screen, with id and type passed as strings.
     */
    private void onArticleClick(BaseQuickAdapter adapter, View view, int position) {
        Object itemObject = adapter.getData().get(position);
        if (itemObject instanceof ArticleList.ArticleBean) {
            ArticleList.ArticleBean articleBean = (ArticleList.ArticleBean) itemObject;
            //点击查看配置
            if (articleBean.isConfigType()) {
                ConfigViewActivity.start(getActivityContext(), articleBean);
            } else {
                CommunityMessageDetailActivity.start(getActivityContext(), String.valueOf(articleBean.getId()), articleBean.getTitle(),String.valueOf(articleBean.getType()));
            }
        }
    }

    private void loadArticles() {
        // Requests 10 items per page for the current type, strategyId, tagId and page; this 10
        // must match the size check in onSuccess.
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).getArticleList(type, strategyId, tagId, page, 10)
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new ResponseObserver<BaseResponse<ArticleList>>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        super.onSubscribe(d);
                        // Stored so that onRefresh or onTagSelected can dispose this request if it
                        // is still running.
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(BaseResponse<ArticleList> response) {
                        // A non-empty page 1 replaces the list and later pages append. Fewer than
                        // 10 items marks the end, so 7 items on page 3 stops further load-more. An
                        // empty response also ends load-more and, on page 1, shows the empty view.
                        if (response.data.getList().size() > 0) {
                            if (page == 1) {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                            }
                            adapter.addData(response.data.getList());
                            if (response.data.getList().size() < 10) {
                                adapter.loadMoreEnd();
                            }
                        } else {
                            if (page == 1) {
                                adapter.setEmptyView(emptyView);
                            }
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        super.onFailure(msg, code);
                        // On page 1 the empty view is shown. On a later page, page is stepped
                        // back: a failed page 4 leaves page at 3, so the next scroll asks for page
                        // 4 again.
                        if (page == 1) {
                            adapter.setEmptyView(emptyView);
                        } else {
                            page--;
                        }
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        // Once loading ends, it stops both the load-more spinner and the
                        // pull-to-refresh indicator.
                        if (!loading) {
                            adapter.loadMoreComplete();
                            refreshLayout.finishRefresh();
                        }
                    }
                });
    }
}

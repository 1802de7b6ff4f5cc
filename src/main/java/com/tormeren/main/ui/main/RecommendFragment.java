/*
 * Shows the recommend tab: a looping banner carousel above a pull-to-refresh list of recommended
 * games grouped by category, with load-more. HomePresenter is created with this view and answers
 * through the HomeView callbacks. Each callback hands over an Observable that this fragment
 * subscribes to, bound to its lifecycle, before rendering the result. Refresh calls loadHome and
 * load-more calls reloadRecommend. The outcome closes the refresh and load-more indicators and
 * picks the loading, empty or error placeholder. showRecommendList flattens each category into a
 * header row followed by its games.
 */
package com.tormeren.main.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SizeUtils;
import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.base.widget.GameLoadMoreView;
import com.tormeren.data.bean.BannerAndTopNewsAndNotice;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.RecoGameBean;
import com.tormeren.data.bean.RecoGameEntity;
import com.tormeren.main.R;
import com.tormeren.main.adapter.GameItemAdapter;
import com.tormeren.main.ui.game_detail.GameDetailActivity;
import com.tormeren.main.ui.main.adapter.BannerPagerAdapter;
import com.tormeren.main.ui.main.adapter.FixedDurationScroller;
import com.tormeren.main.ui.main.presenter.HomeContract;
import com.tormeren.main.ui.main.presenter.HomePresenter;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tmall.ultraviewpager.UltraViewPager;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment2 implements HomeContract.HomeView {

    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        return fragment;
    }

    private HomePresenter recommendPresenter;
    private BannerPagerAdapter bannerAdapter;
    private GameItemAdapter gameAdapter;

    private UltraViewPager bannerPager;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_main_recommend;
    }


    private View loadingView;
    private View emptyView;
    private View errorView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SmartRefreshLayout) findView(R.id.smart_refresh_layout);
        bannerPager = (UltraViewPager) findView(R.id.ultra_view_pager);
        recyclerView = (RecyclerView) findView(R.id.rv_content);
        initPlaceholderViews(recyclerView);
        // The presenter is created before initViews, because the refresh and load-more listeners
        // set there call it.
        recommendPresenter = new HomePresenter(this);
        initViews();

    }

    private void initViews() {
        // replace the ViewPager's internal scroller through reflection
        try {
            // "mScroller" is the name of ViewPager's scroller field in the support library;
            // if the field is not found, the default scroll timing is kept.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            // The field is private in ViewPager, so it must be made accessible before the banner
            // pager's inner ViewPager gets the FixedDurationScroller.
            scrollerField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(bannerPager.getViewPager().getContext());
            scrollerField.set(bannerPager.getViewPager(), scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        bannerAdapter = new BannerPagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        // Banner clicks are routed to onBannerClick with the clicked BannerBean.
        bannerAdapter.setOnItemClickListener(this::onBannerClick);
        gameAdapter = new GameItemAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setAdapter(gameAdapter);
        loadingView = getLayoutInflater().inflate(R.layout.main_layout_view__recommend_loading,
                (ViewGroup) recyclerView.getParent(), false);
        emptyView = getLayoutInflater().inflate(R.layout.main_layout_view__recommend_empty,
                (ViewGroup) recyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.main_layout_view__recommend_error,
                (ViewGroup) recyclerView.getParent(), false);
        // The loading view stays as the list's placeholder until a response replaces it with rows,
        // the empty view or the error view.
        gameAdapter.setEmptyView(loadingView);
        emptyView.setOnClickListener(this::onEmptyClick);
        errorView.setOnClickListener(this::onErrorClick);
        gameAdapter.setEnableLoadMore(true);
        gameAdapter.setLoadMoreView(new GameLoadMoreView());
        // The cast picks the OnRefreshListener overload for the method reference.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) this::onRefresh);
        gameAdapter.setOnLoadMoreListener(this::onLoadMore, recyclerView);
    }

    private void onBannerClick(BannerAndTopNewsAndNotice.BannerBean bannerBean) {
        // Type 1 opens bannerBean.link in the web route, titled with the banner's title. Any other
        // type opens the game detail screen for gameId.
        if (bannerBean.type == 1) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance()
                    .build("/web/main")
                    .withString("web_url", bannerBean.link)
                    .withString("web_title", bannerBean.title)
                    .navigation();
        } else {
            GameDetailActivity.start(getActivityContext(), bannerBean.gameId);
        }
    }

    private void onEmptyClick(View view) {
        // Both placeholders retry through autoRefresh, so the header animation and onRefresh run
        // just as for a manual pull.
        refreshLayout.autoRefresh();
    }

    private void onErrorClick(View view) {
        refreshLayout.autoRefresh();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Any pending load-more is closed before a full reload, and onLoadMore likewise closes a
        // pending refresh, so only one indicator is active at a time.
        this.refreshLayout.finishLoadMore();
        recommendPresenter.loadHome();
    }

    private void onLoadMore() {
        refreshLayout.finishRefresh();
        recommendPresenter.reloadRecommend(false);
    }

    @Override
    protected void loadData() {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void showRecommendPage(Observable<BaseResponse<RecoGameBean>> observable, boolean isRefresh) {
        // On failure a refresh replaces the list with errorView, while a load-more marks the
        // footer as failed so that it can retry. Both indicators are closed either way.
        observable.compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<RecoGameBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<RecoGameBean> response) {
                        // Results from this path pass finishRefresh as true, which lets
                        // showRecommendList choose between the empty view and the end of the list
                        // when data is missing.
                        showRecommendList(response.data, isRefresh, true);
                    }

                    @Override
                    public void onFailure(String errorMsg, int state) {
                        super.onFailure(errorMsg, state);
                        if (isRefresh) {
                            gameAdapter.setEmptyView(errorView);
                        } else {
                            gameAdapter.loadMoreFail();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    public void showRecommend(Observable<BaseResponse<RecoGameBean>> flatMap) {
        flatMap.compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<RecoGameBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<RecoGameBean> response) {
                        // Results from this path are always treated as a load-more page and
                        // appended to the existing rows.
                        showRecommendList(response.data, false, false);
                    }

                    @Override
                    public void onFailure(String errorMsg, int state) {
                        super.onFailure(errorMsg, state);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    public void showBanners(Observable<BaseResponse<BannerAndTopNewsAndNotice>> flatMap, boolean finishRefresh) {
        flatMap.compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<BannerAndTopNewsAndNotice>>() {
                    @Override
                    public void onSuccess(BaseResponse<BannerAndTopNewsAndNotice> response) {
                        BannerAndTopNewsAndNotice newsAndNotice = response.data;
                        // Only bannerList from the response is used here.
                        showBanners(newsAndNotice.bannerList);
                    }

                    @Override
                    public void onFailure(String errorMsg, int state) {
                        super.onFailure(errorMsg, state);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // When finishRefresh is false, a failed banner request asks the presenter
                        // to load the banners again. When it is true, the failure only closes the
                        // indicators.
                        if (!finishRefresh) {
                            recommendPresenter.loadBanners();
                        }
                    }
                });
    }

    private void showBanners(List<BannerAndTopNewsAndNotice.BannerBean> bannerList) {
        // The indicator is rebuilt after the data changes, so its dots match the new banner count.
        bannerAdapter.setBanners(bannerList);
        bannerPager.initIndicator();
        int padding = com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(16);
        // The margin is a width-scaled size in pixels, converted to dp for the dot radius, and the
        // gap between dots is twice that radius. For example, a 48 px margin at density 3 gives a
        // radius of 16 and a gap of 32.
        int indicatorSize = SizeUtils.px2dp(padding);
        bannerPager
                .getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.WHITE)
                .setNormalColor(Color.parseColor("#6CFFFFFF"))
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                .setMargin(0, 0, 0, padding)
                .setRadius(indicatorSize)
                .setIndicatorPadding(indicatorSize * 2)
                .build();

        // Infinite loop and a 5000 ms auto-scroll interval. Each automatic page change uses the
        // timing of the scroller installed by reflection.
        bannerPager.setInfiniteLoop(true);
        bannerPager.setAutoScroll(5000);
    }

    private void showRecommendList(RecoGameBean gameBean, boolean isRefresh, boolean finishRefresh) {
        refreshLayout.finishRefresh();
        // When data is missing, only a refresh delivered through showRecommendPage on an empty
        // list shows emptyView. Every other case just ends load-more.
        if (gameBean == null || gameBean.datalist == null) {
            if (finishRefresh) {
                if (isRefresh) {
                    if (gameAdapter.getData().size() == 0) {
                        gameAdapter.setEmptyView(emptyView);
                    } else {
                        gameAdapter.loadMoreEnd();
                    }
                } else {
                    gameAdapter.loadMoreEnd();
                }
            } else {
                gameAdapter.loadMoreEnd();
            }
            return;
        }
        // An empty page stops load more.
        if (gameBean.datalist.size() == 0) {
            gameAdapter.loadMoreEnd();
            return;
        }
        // For example, category A with 3 games and category B with 2 games give 7 rows: header A,
        // its 3 games, header B, its 2 games.
        List<GameBean> list = new ArrayList<>();
        for (RecoGameEntity recoGameEntity : gameBean.datalist) {
            GameBean gameClassBean = new GameBean();
            gameClassBean.catId = recoGameEntity.catId;
            gameClassBean.catName = recoGameEntity.catName;
            // Each header row carries only the category id and name, tagged with type 2.
            gameClassBean.type = 2;
            list.add(gameClassBean);
            list.addAll(recoGameEntity.games);
        }
        if (isRefresh) {
            // Because datalist is non-empty here, list always holds at least one header row. The
            // check therefore comes down to whether the adapter was empty before its data is
            // replaced.
            if (list.size() == 0 || gameAdapter.getData().size() == 0) {
                gameAdapter.setEmptyView(emptyView);
            }
            gameAdapter.setNewData(list);
            if (finishRefresh) {
                refreshLayout.finishRefresh();
            }
        } else {
            // A load-more page is appended, and the footer returns to its ready state for the next
            // page.
            gameAdapter.addData(list);
            gameAdapter.loadMoreComplete();
        }
        // The last page stops load more once its rows are shown.
        if (gameBean.cur_page >= gameBean.total_page) {
            gameAdapter.loadMoreEnd();
        }
    }
}

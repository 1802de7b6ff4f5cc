/*
 * Shows a banner carousel above a list of recommended strategy entries that does not scroll
 * itself, and fills both from SharedPreferences caches before fresh data arrives from the network.
 * onViewCreated binds the views and calls initBannerPager and then initRecyclerView, which
 * requests the first page and the banners and then reads both caches. Successful network responses
 * overwrite those caches. Refresh, load-more and the empty-view click share the page field:
 * refresh and the empty click reset it to 1, load-more increments it, and loadRecommend reads it
 * when it builds each request. A banner click is routed by the banner's type string to an in-app
 * web screen, a game detail screen or another installed app.
 */
package com.tormeren.main.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.CommunityRecommendStrategyBean;
import com.tormeren.data.bean.MyBannerItemBean;
import com.tormeren.main.GameApi;
import com.tormeren.main.R;
import com.tormeren.main.adapter.BannerAdapter;
import com.tormeren.main.adapter.RecommendGameGuideListAdapter;
import com.tormeren.main.ui.game_detail.GameDetailActivity;
import com.tormeren.main.ui.main.adapter.FixedDurationScroller;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tmall.ultraviewpager.UltraViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 攻略页面
 */
public class RecommendGameFragment extends BaseToolbarFragment {

    private UltraViewPager bannerPager;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;

    private BannerAdapter bannerAdapter;
    private RecommendGameGuideListAdapter adapter;

    private View footerView;

    /**
     * Backing list given to the adapter in initRecyclerView; it is only changed in place with
     * clear and addAll, followed by notifyDataSetChanged, and is never reassigned, so the adapter
     * keeps showing this same instance.
     */
    private List<CommunityRecommendStrategyBean.ListBean> recommendList;

    /**
     * One-based number of the next strategy page to request.
     */
    private int page = 1;
    /**
     * Items requested per page; loadRecommend treats any response whose size differs from this as
     * the last page.
     */
    private int pageSize = 5;

    private Gson gson;

    public static RecommendGameFragment newInstance() {
        RecommendGameFragment fragment = new RecommendGameFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_recommend_fragment_game_main;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerPager = (UltraViewPager) findView(R.id.ultra_view_pager);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        refreshLayout = (SmartRefreshLayout) findView(R.id.mSmartRefreshLayout);
        emptyLayout = (LinearLayout) findView(R.id.ll_empty_layout);

        // Must be assigned before initRecyclerView runs, because loadBannerCache and
        // loadRecommendCache deserialize with it straight away.
        gson = ApiClient.getInstance().getGson();

        initBannerPager();
        initRecyclerView();
    }

    private void initBannerPager() {
        // Tapping the empty placeholder retries the first page.
        emptyLayout.setOnClickListener(this::onEmptyClick);
        try {
            // 通过反射替换ViewPager内部的Scroller
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(bannerPager.getViewPager().getContext());
            scrollerField.set(bannerPager.getViewPager(), scroller);
        } catch (Exception e) {
            // If the field lookup or assignment fails, the error is only printed and the pager
            // keeps its default scroller, so banner setup continues.
            e.printStackTrace();
        }
        //初始化banner相关
        bannerAdapter = new BannerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        bannerAdapter.setOnBannerClickListener(this::onBannerClick);
    }

    /**
     * Retries as a first-page load, so a non-empty result replaces the list and rewrites the
     * cached copy.
     */
    private void onEmptyClick(View v) {
        page = 1;
        loadRecommend(false);
    }

    /**
     * Banner点击事件处理
     */
    private void onBannerClick(MyBannerItemBean banner) {
        // Types "1" to "5" choose the target, and any other value does nothing; getData carries an
        // article id, a game id, a web address, an item id or a shop id depending on the type.
        String type = banner.getType();
        //等于1就是文章，指向web
        if (type.equals("1")) {
            String articleId = banner.getData();
            // The article id is placed inside a fixed reader address, and the web screen receives
            // it along with the banner title.
            String url = "http://next.vendor.example/read.php?hideTop=1&id=" + articleId + "&hideTop=1";
            ARouter.getInstance().build("/web/main")
                    .withString("web_url", url)
                    .withString("web_title", banner.getTitle()).navigation();
            //看详情
        } else if (type.equals("2")) {
            GameDetailActivity.start(activity, banner.getData());
        } else if (type.equals("3")) {
            String data = banner.getData();
            // Adds the hideTop flag with & when the address already has a query and starts a query
            // with ? otherwise, e.g. a?x=1 becomes a?x=1&hideTop=1 and a becomes a?hideTop=1.
            if (data.contains("?")) {
                data += "&hideTop=1";
            } else {
                data += "?hideTop=1";
            }
            ARouter.getInstance().build("/web/main")
                    .withString("web_url", data)
                    .withString("web_title", banner.getTitle()).navigation();
        } else if (type.equals("4")) {
            String packageName = "com.taobao.taobao"; //客户端包名
            // The external app is used only when it is installed and also returns a launch intent;
            // otherwise the same item page opens in the in-app web screen.
            if (isPackageInstalled(activity, packageName)
                    && activity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                android.content.pm.PackageManager packageManager = activity.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                // The launch intent is reused with its action and target class replaced, so that
                // the item address set as data opens a detail activity inside that package.
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setClassName(packageName, "com.taobao.tao.detail.activity.DetailActivity");
                Uri uri = Uri.parse("https://detail.tmall.com/item.htm?id=" + banner.getData());
                intent.setData(uri);
                startActivity(intent);
            } else {
                ARouter.getInstance().build("/web/main")
                        .withString("web_url", "https://detail.tmall.com/item.htm?id=" + banner.getData())
                        .withString("web_title", banner.getTitle()).navigation();
            }
        } else if (type.equals("5")) {
            String packageName = "com.taobao.taobao"; //客户端包名
            // Only the install check is made here; if no activity handles the custom-scheme
            // address, openUri catches and prints the error, and nothing falls back to the web
            // screen.
            if (isPackageInstalled(activity, packageName)) {
                String id = banner.getData();
                String uri = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=" + id;
                openUri(activity, uri);
            } else {
                ARouter.getInstance().build("/web/main")
                        .withString("web_url", "https://shop.m.taobao.com/shop/shop_index.htm?shop_id=" + banner.getData())
                        .withString("web_title", banner.getTitle()).navigation();
            }
        }
    }

    /**
     * Fires an ACTION_VIEW intent for any URI string from the given activity; any exception, such
     * as no matching activity, is caught and printed, so the caller gets no result.
     */
    public static void openUri(Activity activity, String radom) {
        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(radom);
            intent.setData(content_url);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否安装了该插件
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        // A null or empty package name counts as not installed.
        if (pkg == null || "".equals(pkg)) {
            return false;
        }
        try {
            // Any package the manager knows under this name counts as installed;
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data.
            context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void initRecyclerView() {
        recommendList = new ArrayList<>();
        adapter = new RecommendGameGuideListAdapter(activity, R.layout.main_item_my_collect_good, recommendList);
        recyclerView.setFocusable(false);
        // The list itself never scrolls vertically, so moving through it and loading more pages go
        // through the refresh layout's callbacks.
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onRecommendItemClick);

        // Inflated once and attached as the footer only when loadRecommend decides the last page
        // has been reached.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.main_item_foot, (ViewGroup) recyclerView.getParent(), false);

        // The casts choose which listener interface each method reference implements.
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) this::onLoadMore);

        // Network requests start before the caches are read; their results are delivered to the
        // main thread after this method returns, so the cached entries shown now are replaced when
        // the responses arrive.
        page = 1;
        loadRecommend(false);
        loadBanners();
        loadBannerCache();
        loadRecommendCache();
    }

    private void onRecommendItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes recommendList directly because the adapter has no header, and every
        // item opens with message type "0".
        ARouter.getInstance().build("/community/detail")
                .withString("community_message_id", recommendList.get(position).getId())
                .withString("community_message_title", recommendList.get(position).getTitle())
                .withString("community_message_type", "0")
                .navigation();
    }

    /**
     * Reloads the banners as well as the first page of the list.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        loadBanners();
        page = 1;
        loadRecommend(false);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // The page number is increased before the request and is lowered again when the request
        // fails.
        page++;
        loadRecommend(true);
    }

    /**
     * isLoadMore false replaces the list with the response, and true appends the response to it.
     */
    private void loadRecommend(boolean isLoadMore) {
        ApiClient.getInstance().getRetrofit().create(GameApi.class)
                .getRecommendStrategyList(page, pageSize)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityRecommendStrategyBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<CommunityRecommendStrategyBean> data) {
                        List<CommunityRecommendStrategyBean.ListBean> strategies = data.data.getList();
                        // Only non-empty first-page results are cached, so the cache holds the
                        // latest page-1 list and a failed or empty load does not erase it.
                        if (!isLoadMore && strategies != null && strategies.size() > 0) {
                            String json = gson.toJson(strategies);
                            SPUtils.getInstance("sp_main_recommend_list")
                                    .put("sp_main_recommend_data_list", json);
                        }

                        // A first-page load re-enables load-more and removes the end footer before
                        // the end check below decides again.
                        if (!isLoadMore) {
                            recommendList.clear();
                            refreshLayout.setEnableLoadMore(true);
                            adapter.removeAllFooterView();
                        }
                        if (strategies != null) {
                            recommendList.addAll(strategies);
                        }
                        adapter.notifyDataSetChanged();
                        // Any size other than pageSize marks the end, e.g. with pageSize 5 a page
                        // of 3 items disables load-more and adds the footer, while a full final
                        // page of 5 keeps load-more on until the next request comes back short.
                        if (strategies == null || strategies.size() != pageSize) {
                            refreshLayout.setEnableLoadMore(false);
                            adapter.removeAllFooterView();
                            adapter.addFooterView(footerView);
                        }
                        // The placeholder appears only when a first-page load leaves no items; a
                        // load-more that returns nothing keeps the list visible.
                        if (!isLoadMore && recommendList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        // A failed first-page load leaves the current list, footer and visibility
                        // as they were.
                        super.onFailure(errorMsg, code);
                        if (isLoadMore) {
                            page--;
                        }
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        // The start of loading calls autoRefresh on the refresh layout; at the end
                        // both the refresh and the load-more state are finished after 200 ms,
                        // since either one may be active.
                        if (loading) {
                            refreshLayout.autoRefresh();
                        } else {
                            refreshLayout.finishRefresh(200);
                            refreshLayout.finishLoadMore(200);
                        }
                    }
                });
    }

    /**
     * Shows the banners saved by the last successful loadBanners; a missing or empty string or a
     * null parse shows nothing.
     */
    private void loadBannerCache() {
        String json = SPUtils.getInstance("sp_main_recommend_banner")
                .getString("sp_main_recommend_data_banner");
        if (!TextUtils.isEmpty(json)) {
            List<MyBannerItemBean> banners = gson.fromJson(json, new TypeToken<List<MyBannerItemBean>>() {
            }.getType());
            if (banners != null) {
                showBanners(banners);
            }
        }
    }

    /**
     * Replaces the list only with a non-empty cached page; it changes neither the load-more state
     * nor the visibility of the empty placeholder.
     */
    private void loadRecommendCache() {
        String json = SPUtils.getInstance("sp_main_recommend_list")
                .getString("sp_main_recommend_data_list");
        if (!TextUtils.isEmpty(json)) {
            List<CommunityRecommendStrategyBean.ListBean> data = gson.fromJson(json, new TypeToken<List<CommunityRecommendStrategyBean.ListBean>>() {
            }.getType());
            if (data != null && data.size() > 0) {
                recommendList.clear();
                recommendList.addAll(data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadBanners() {
        ApiClient.getInstance().getRetrofit().create(GameApi.class)
                .getBanners("android")
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<List<MyBannerItemBean>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<MyBannerItemBean>> data) {
                        // A null list leaves the stored cache and the shown banners unchanged,
                        // while an empty list is stored and shown.
                        List<MyBannerItemBean> banners = data.data;
                        if (banners != null) {
                            String json = gson.toJson(banners);
                            SPUtils.getInstance("sp_main_recommend_banner")
                                    .put("sp_main_recommend_data_banner", json);
                            showBanners(banners);
                        }
                    }

                    // Banner loading gives no refresh feedback, so only the list request animates
                    // the refresh layout.
                    @Override
                    public void setLoading(boolean loading) {

                    }
                });
    }

    /**
     * Called both for cached and for network banners, so the indicator is rebuilt and auto-scroll
     * is set again each time.
     */
    private void showBanners(List<MyBannerItemBean> banners) {
        if (banners == null) {
            return;
        }
        bannerAdapter.setData(banners);
        bannerPager.initIndicator();

        // AutoUtils scales 16 to pixels for the current screen width; that pixel value is the
        // bottom margin, its dp conversion is the dot radius, and twice the radius is the gap
        // between dots, e.g. 48 px at density 3 gives radius 16 and a gap of 32.
        int indicatorMargin = com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(16);
        int indicatorSize = SizeUtils.px2dp(indicatorMargin);

        bannerPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.WHITE)
                .setNormalColor(Color.parseColor("#6CFFFFFF"))
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                .setMargin(0, 0, 0, indicatorMargin)
                .setRadius(indicatorSize)
                .setIndicatorPadding(indicatorSize * 2)
                .build();
        bannerPager.setInfiniteLoop(true);
        // Moves to the next banner every 5000 ms, and the infinite loop wraps from the last banner
        // back to the first.
        bannerPager.setAutoScroll(5000);
    }

}

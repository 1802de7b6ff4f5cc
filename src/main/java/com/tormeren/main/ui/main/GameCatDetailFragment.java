/*
 * Loads the games of one category from the server page by page and shows them in a pull-to-refresh
 * list that loads more rows as the user scrolls. The category arrives through the fragment
 * arguments. loadData shows a loading placeholder and starts an automatic refresh, which resets
 * pageIndex to 1 and calls requestGameList. Each response passes through markInstalledGames before
 * the scheduler transformer, and then showGameList replaces or appends rows and advances
 * pageIndex. pageIndex is the shared state: while a request is in flight, a value of 1 means a
 * refresh and anything higher means load-more, and the callbacks use it to decide which indicator
 * to close.
 */
package com.tormeren.main.ui.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.GameLoadMoreView;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.data.bean.GameInCat;
import com.tormeren.main.GameApi;
import com.tormeren.main.R;
import com.tormeren.main.adapter.GameItemAdapter;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import io.objectbox.Box;

import java.util.List;

public class GameCatDetailFragment extends BaseFragment2 {

    /**
     * The entity is stored as a Serializable under "game_cat_bean", and onViewCreated reads it
     * back under the same key, so the two keys must stay equal.
     */
    public static GameCatDetailFragment newInstance(GameCatEntity catEntity) {
        GameCatDetailFragment fragment = new GameCatDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("game_cat_bean", catEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GameItemAdapter adapter;
    private GameCatEntity catEntity;
    private Box<GameBean> gameBox;

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_game_cat_detail;
    }

    private View emptyView;
    private View errorView;
    private View loadingView;

    /**
     * Next page to request, starting at 1. Refresh and the empty and error clicks reset it to 1,
     * and showGameList increments it after each page it shows.
     */
    private int pageIndex = 1;
    private int pageSize = 15;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the method returns before any view or adapter is wired up.
        if (getArguments() == null) {
            return;
        }
        catEntity = (GameCatEntity) getArguments().get("game_cat_bean");
        gameBox = DBManager.getInstance().getBoxStore().boxFor(GameBean.class);
        refreshLayout = (SmartRefreshLayout) findView(R.id.smart_refresh_layout);
        recyclerView = (RecyclerView) findView(R.id.rv_content);
        adapter = new GameItemAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Each placeholder is inflated against the list's parent with attach set to false, so it
        // gets matching layout params but appears only when handed to adapter.setEmptyView.
        loadingView = getLayoutInflater().inflate(R.layout.main_layout_view_placeholder_loading, (ViewGroup) recyclerView.getParent(), false);
        emptyView = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_empty, (ViewGroup) recyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_error, (ViewGroup) recyclerView.getParent(), false);
        emptyView.setOnClickListener(this::onEmptyClick);
        errorView.setOnClickListener(this::onErrorClick);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new GameLoadMoreView());
        // Load-more calls requestGameList with the current pageIndex, which showGameList has
        // already moved past the last page shown.
        adapter.setOnLoadMoreListener(this::requestGameList, recyclerView);
        // The cast picks the OnRefreshListener overload for the method reference.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) this::onRefresh);

    }

    private void onEmptyClick(View view) {
        pageIndex = 1;
        requestGameList();
    }

    private void onErrorClick(View view) {
        pageIndex = 1;
        requestGameList();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 1;
        requestGameList();
    }

    @Override
    protected void loadData() {
        adapter.setEmptyView(loadingView);
        // autoRefresh runs onRefresh, so the first page is requested through the same path as a
        // manual pull.
        refreshLayout.autoRefresh();
    }

    private void requestGameList() {
        // For example, the first request asks for page 1 with 15 items for catEntity.id.
        ApiClient
                .getInstance()
                .getRetrofit()
                .create(GameApi.class)
                .getCatGames(pageIndex, pageSize, catEntity.id)
                .map(GameCatDetailFragment::markInstalledGames)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<GameInCat>>(){
                    @Override
                    public void onSuccess(BaseResponse<GameInCat> response) {
                        // pageIndex still equals the page just requested, because showGameList
                        // increments it only afterwards. Page 1 therefore closes the refresh
                        // header, and later pages close the load-more footer.
                        if (pageIndex == 1){
                            refreshLayout.finishRefresh();
                        }else {
                            adapter.loadMoreComplete();
                        }
                        showGameList(response.data);
                    }

                    @Override
                    public void onFailure(String errorMsg, int state) {
                        super.onFailure(errorMsg, state);
                        ToastUtils.show(getString(R.string.net_state_error));
                        // pageIndex is not advanced on failure, so a load-more retry asks for the
                        // same page. A failed first page shows errorView, whose click restarts
                        // from page 1.
                        if (pageIndex == 1){
                            refreshLayout.finishRefresh();
                            adapter.setEmptyView(errorView);
                        }else {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Casts the raw data to GameInCat. A response with null data is returned unchanged.
     */
    private static BaseResponse markInstalledGames(BaseResponse response) {
        GameInCat list = (GameInCat) response.data;
        if (list != null) {
            markInstalledGames(list.list);
        }
        return response;
    }

    /** Marks the installed games of a list the same way; the search's hits go through it too. */
    public static void markInstalledGames(List<GameBean> games) {
        if (games != null) {
            for (GameBean gameBean : games) {
                // The system's install state is set first, then overwritten by a stored record for
                // the same package when one exists. The stored installed flag, path, progress and
                // update fields therefore take precedence.
                gameBean.installed = com.blankj.utilcode.util.AppUtils.isAppInstalled(gameBean.packageName);
                GameBean innerBean = DBManager.getInstance().getInstalledGameBean(gameBean.packageName);
                if (innerBean != null) {
                    gameBean.installed = innerBean.installed;
                    gameBean.localPath = innerBean.localPath;
                    gameBean.progress = innerBean.progress;
                    gameBean.wifiRequired = innerBean.wifiRequired;
                    gameBean.updateAble = innerBean.updateAble;
                }
            }
        }
    }

    private void showGameList(GameInCat game) {
        if (pageIndex == 1){
            // Page 1 replaces all rows, so a refresh drops earlier pages. Later pages are
            // appended.
            adapter.setNewData(game.list);
        }else {
            adapter.addData(game.list);
        }
        // A total of 0 means the category has no games. The empty view is shown, and clicking it
        // restarts from page 1.
        if (game.total == 0){
            adapter.setEmptyView(emptyView);
        }
        // For example, with cur_page 3 and total_page 3 the footer ends and no further load-more
        // call is made.
        if (game.cur_page >= game.total_page){
            adapter.loadMoreEnd();
        }
        // After page 1 is shown, pageIndex becomes 2, which the next load-more request uses.
        pageIndex++;
    }
}

package com.tormeren.main.ui.search.fetch;

import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.SearchBean;
import com.tormeren.main.GameApi;
import com.tormeren.main.ui.main.GameCatDetailFragment;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

/**
 * Searches games by a word, a page at a time; the next page is asked for only after the last one
 * came back.
 */
public class SearchPresenter {
    private static final int PAGE_SIZE = 15;

    private final SearchContract.Callback callback;
    private String keyword;
    /**
     * This is the page the next request asks for.
     */
    private int page = 1;

    public SearchPresenter(SearchContract.Callback callback) {
        this.callback = callback;
    }

    public void loadRecommend() {
        callback.onRecommendLoaded(api().getSearchReco().compose(RxUtils.applyIo2MainSchedulers()));
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // A new word starts again from page 1, whatever page the last word reached.
        page = 1;
        callback.onSearchLoaded(request(), 1);
    }

    public void loadMore() {
        // Nothing has been searched yet, so there is no page to load.
        if (keyword == null) {
            return;
        }
        // The page only moves when a response arrives. A call made before then, or after the last
        // page, asks for the same page again.
        callback.onSearchLoaded(request(), 2);
    }

    private Observable<BaseResponse<SearchBean>> request() {
        return api().searchGames(keyword, page, PAGE_SIZE)
                .doOnNext(response -> {
                    if (response.data != null) {
                        GameCatDetailFragment.markInstalledGames(response.data.list);
                        if (response.data.cur_page < response.data.total_page) {
                            // With cur_page 2 of 3 the next page is 3. With 3 of 3 the page stays
                            // at 3.
                            page = response.data.cur_page + 1;
                        }
                    }
                })
                .compose(RxUtils.applyIo2MainSchedulers());
    }

    private static GameApi api() {
        return ApiClient.getInstance().getRetrofit().create(GameApi.class);
    }
}

/*
 * Builds the network requests for the article list screen and hands them, still unsubscribed, to
 * the view, which decides when to subscribe. The first load zips the game categories with page one
 * of articles into a single list, while later loads fetch articles only. The public page field is
 * shared with the view: fetchArticles reads it each time a request is built, and the view may
 * change it between calls.
 */
package com.tormeren.community.ui.main.article;

import com.tormeren.base.util.RxUtils;
import com.tormeren.community.CommunityApi;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.BaseCommunityBean;
import com.tormeren.data.bean.CommunityGameCatList;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class ArticlePresenter {
    /**
     * One-based page number, read by fetchArticles at the moment each request is built.
     */
    public int page = 1;

    private final ArticleContract.ArticleView view;

    public ArticlePresenter(ArticleContract.ArticleView view) {
        this.view = view;
    }

    public void loadFirstPage() {
        // Reset before fetchArticles is called below, so the zipped request asks for page 1.
        page = 1;
        Observable<List<BaseCommunityBean>> observable =
                Observable.zip(fetchCategories(), fetchArticles(),
                        (categoriesResponse, articlesResponse) -> {
                            // If either response has a non-zero state, the zipped result is an
                            // empty list, so the view must handle an empty list.
                            if (categoriesResponse.state == 0 && articlesResponse.state == 0) {
                                List<BaseCommunityBean> list = new ArrayList<>();
                                // The categories object comes first, followed by that page's
                                // articles, so the view receives them in this order.
                                list.add(categoriesResponse.data);
                                list.addAll(articlesResponse.data.getList());
                                return list;
                            }
                            return new ArrayList<BaseCommunityBean>();
                        }).compose(RxUtils.applyIo2MainSchedulers());
        view.showCategories(observable);
    }

    /**
     * Increments page before fetching, so the request asks for the following page; the view steps
     * it back when the request fails.
     */
    public void loadNextPage() {
        page++;
        Observable<BaseResponse<ArticleList>> observable = fetchArticles();
        view.showArticles(observable);
    }

    private Observable<BaseResponse<CommunityGameCatList>> fetchCategories() {
        return ApiClient.getInstance()
                .getRetrofit().create(CommunityApi.class)
                .getGameCategories().compose(RxUtils.applyIo2MainSchedulers());
    }

    private Observable<BaseResponse<ArticleList>> fetchArticles() {
        return ApiClient.getInstance()
                .getRetrofit().create(CommunityApi.class)
                .getArticles(page, 10).compose(RxUtils.applyIo2MainSchedulers());
    }
}

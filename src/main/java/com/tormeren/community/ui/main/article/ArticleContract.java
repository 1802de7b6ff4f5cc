/*
 * Declares the callbacks a presenter uses to hand the article screen its pending requests: a
 * combined categories-and-articles list, and one page of articles.
 */
package com.tormeren.community.ui.main.article;

import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.BaseCommunityBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

public class ArticleContract {

    public interface ArticleView {
        void showCategories(Observable<List<BaseCommunityBean>> listObservable);

        void showArticles(Observable<BaseResponse<ArticleList>> listObservable);
    }

}

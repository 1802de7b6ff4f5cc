package com.tormeren.main.ui.search.fetch;

import com.tormeren.data.bean.SearchBean;
import com.tormeren.data.bean.SearchRecoBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

public class SearchContract {
    /**
     * The view subscribes to each stream it is handed. loadType 1 is the first page of a new
     * search, 2 a further page.
     */
    public interface Callback {
        /**
         * The stream is cold: the request starts when the view subscribes, and subscribing twice
         * sends it twice.
         */
        void onRecommendLoaded(Observable<BaseResponse<List<SearchRecoBean>>> observable);

        void onSearchLoaded(Observable<BaseResponse<SearchBean>> observable, int loadType);
    }
}

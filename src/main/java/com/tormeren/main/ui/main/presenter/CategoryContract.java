/*
 * Declares the category view's two callbacks, which receive streams to subscribe to: database
 * categories and the network category response.
 */
package com.tormeren.main.ui.main.presenter;

import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

public class CategoryContract {
    public interface CategoryView {
        void showCategories(Observable<List<GameCatEntity>> categories);
        void showRemoteCategories(Observable<BaseResponse<List<GameCatEntity>>> categories);
    }

}

/*
 * Keeps the local category table in step with the server. start builds a live ObjectBox query
 * stream and passes it to the view without subscribing to it. Every list the query emits is stored
 * in categories, and the first emission builds the network request, which is also passed to the
 * view. A non-empty server list that differs from the last local list wipes and refills the table,
 * which makes the live query emit again.
 */
package com.tormeren.main.ui.main.presenter;

import com.tormeren.base.util.RxUtils;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.main.GameApi;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.google.common.collect.Iterables;

import io.objectbox.Box;
import io.objectbox.rx.RxQuery;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;

public class CategoryPresenter {
    private final CategoryContract.CategoryView view;
    /**
     * Makes the remote fetch happen once per presenter, on the first database emission, rather
     * than on every later change to the table.
     */
    private boolean loaded = false;
    private List<GameCatEntity> categories;
    private Box<GameCatEntity> categoryBox;

    public CategoryPresenter(CategoryContract.CategoryView view) {
        this.view = view;
    }

    public void start() {
        loadCategoriesFromDb();
    }

    private void loadCategoriesFromDb() {
        categoryBox = DBManager.getInstance()
                .getBoxStore()
                .boxFor(GameCatEntity.class);
        Observable<List<GameCatEntity>> categories = RxQuery.observable(categoryBox.query().build())
                .doOnNext((List<GameCatEntity> allData) -> {
                    onCategoriesLoaded(allData);
                }).compose(RxUtils.applyIo2MainSchedulers());
        view.showCategories(categories);
    }

    private void onCategoriesLoaded(List<GameCatEntity> allData) {
        categories = allData;
        if (!loaded) {
            loaded = true;
            fetchCategoriesRemote();
        }
    }

    private void fetchCategoriesRemote() {
        Observable<BaseResponse<List<GameCatEntity>>> call = ApiClient.getInstance().getRetrofit()
                .create(GameApi.class)
                .getGameCategories()
                .doOnNext((BaseResponse<List<GameCatEntity>> disNetCat) -> {
                    updateCategories(disNetCat);
                }).compose(RxUtils.applyIo2MainSchedulers());
        view.showRemoteCategories(call);
    }

    /**
     * Compares the lists in order, element by element, using GameCatEntity equality, so a
     * reordered list counts as changed; an empty server list never clears local data.
     */
    private void updateCategories(BaseResponse disNetCat) {
        if (((List) disNetCat.data).size() > 0
                && !Iterables.elementsEqual((Iterable<?>) disNetCat.data, categories)) {
            if (categoryBox != null) {
                categoryBox.removeAll();
                categoryBox.put((Collection<GameCatEntity>) disNetCat.data);
            }
        }
    }
}

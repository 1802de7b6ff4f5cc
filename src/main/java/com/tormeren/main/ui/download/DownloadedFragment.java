/*
 * Lists games that are installed or whose download reached 100%, in the reverse of the query's
 * order. loadData subscribes to the ObjectBox query as an Rx stream, reverses each result list and
 * hands it to the adapter on the main thread. The disposable is kept so that a reload or the
 * destruction of the view stops the old stream. The adapter's pause callback opens a delete popup.
 * Confirming it deletes the package file in an async transaction, keeps or removes the database
 * row depending on whether the app is still installed, and reloads the list.
 */
package com.tormeren.main.ui.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.main.R;
import com.tormeren.main.ui.download.adapter.DownloadGameStatusAdapter;
import com.tormeren.net.SimpleObserver;

import io.objectbox.BoxStore;
import io.objectbox.Box;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

public class DownloadedFragment extends BaseFragment2 {

    private RecyclerView recyclerView;
    private DownloadGameStatusAdapter adapter;
    private View emptyView;
    /**
     * Handle of the current list stream. loadData replaces it, and onDestroyView disposes it and
     * clears it.
     */
    private Disposable listDisposable;

    public static DownloadedFragment newInstance() {
        return new DownloadedFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_downloaded;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = findView(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new DownloadGameStatusAdapter(3);
        recyclerView.setAdapter(adapter);

        // The RecyclerView's parent is used only for layout params; the view is not attached there
        // and reaches the screen through setEmptyView.
        emptyView = getLayoutInflater().inflate(R.layout.main_layout_view_downloaded_empty, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);

        adapter.setOperateListener(new DownloadGameStatusAdapter.OperateListener() {
            @Override
            public void onStartClick(GameBean game, View v, int pos) {

            }

            @Override
            public void onPauseClick(GameBean game, View v, int pos) {
                // In this list the pause callback is the one that opens the delete popup, while
                // the start, cancel and selection callbacks do nothing.
                showDeleteMenu(game, v, pos);
            }

            @Override
            public void onCancelClick(GameBean game, View v, int pos) {

            }

            @Override
            public void onItemSelected(int pos) {

            }
        });
    }

    @Override
    protected void loadData() {
        // Disposing the earlier stream first keeps one subscription alive, so repeated calls from
        // onDeleteFinished do not stack observers that all feed the adapter.
        if (listDisposable != null) {
            listDisposable.dispose();
        }
        io.objectbox.rx.RxQuery.observable(DBManager.getInstance().getBoxStore().boxFor(GameBean.class).query()
                .filter(DownloadedFragment::isDownloaded).build())
                .doOnNext((Consumer<List>) Collections::reverse)
                .compose(RxUtils.applyIo2MainSchedulers())
                .doOnSubscribe(d -> listDisposable = d)
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object value) {
                        showList((List<GameBean>) value);
                    }

                    public void showList(List<GameBean> games) {
                        adapter.setNewData(games);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (listDisposable != null) {
            listDisposable.dispose();
            listDisposable = null;
        }
        super.onDestroyView();
    }

    private static boolean isDownloaded(GameBean bean) {
        // A game counts when it is installed or when its progress is exactly 100f. For example,
        // progress 99.5 on an app that is not installed is left out.
        return bean.installed || bean.progress == 100f;
    }

    private void showDeleteMenu(GameBean game, View v, int pos) {
        // 删除 popup，和要删除的对象一起传入
        final View pop = LayoutInflater.from(activity).inflate(R.layout.main_layout_pop_delete_file, null);
        // The popup is inflated without a parent, so its sizes are scaled by AutoUtils here before
        // it is shown.
        com.zhy.autolayout.utils.AutoUtils.auto(pop);
        PopupWindow popDelete = new PopupWindow(
                pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popDelete.setBackgroundDrawable(getResources().getDrawable(R.color.color_black_trans));
        ((TextView) pop.findViewById(R.id.tv_delete_file)).setOnClickListener(deleteView -> onDeleteClicked(popDelete, game, pos, deleteView));

        popDelete.setFocusable(true);
        popDelete.setTouchable(true);
        // Drops the popup below the tapped button, shifted left by 80 width-scaled units.
        popDelete.showAsDropDown(v, -com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(80), 0);
    }

    private void onDeleteClicked(PopupWindow popDelete, GameBean game, int pos, View v) {
        // The popup closes before the deletion starts, so it does not stay on screen while the
        // transaction runs.
        popDelete.dismiss();
        deleteLocalFile(game, pos);
    }

    private void deleteLocalFile(GameBean game, int pos) {
        BoxStore boxStore = DBManager.getInstance().getBoxStore();
        // The transaction runs off the calling thread, and its callback fires when it ends,
        // whether it succeeded or failed.
        boxStore.runInTxAsync(() -> removeLocalRecord(boxStore, game),
                (r, throwable) -> onDeleteFinished(r, throwable));
    }

    private static void removeLocalRecord(BoxStore boxStore, GameBean game) {
        Box<GameBean> gameBeanBox = boxStore.boxFor(GameBean.class);
        // Fetches the stored row by package name rather than using the object passed in, so the
        // change applies to the record as it is stored now; only the first match is touched.
        GameBean oldGame = gameBeanBox.query().equal(GameBean_.packageName, game.packageName).build().findFirst();
        if (oldGame != null) {
            // Deletes the file at the stored path and logs whether the delete succeeded.
            LogHelper.logWithoutTag("delete local file:" + com.blankj.utilcode.util.FileUtils.delete(oldGame.localPath));
            // remove local path
            oldGame.localPath = "";
            // An uninstalled app has nothing left to show, so its row is removed. An installed one
            // is kept with an empty path, and it still passes isDownloaded through its installed
            // flag.
            if (!com.blankj.utilcode.util.AppUtils.isAppInstalled(oldGame.packageName)) {
                gameBeanBox.remove(oldGame);
            } else {
                gameBeanBox.put(oldGame);
            }
        }
    }

    /**
     * Reloads whether or not the transaction threw, and the new query reflects whatever was
     * committed.
     */
    private void onDeleteFinished(Void r, Throwable throwable) {
        // 刷新列表
        loadData();
    }
}

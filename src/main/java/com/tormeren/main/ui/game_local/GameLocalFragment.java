/*
 * Shows the games stored in the ObjectBox database as installed, and lets the user delete their
 * configs. loadLocalGames observes a query for GameBean rows marked installed. Each emission goes
 * through buildLocalGameList, which keeps only packages still on the device and appends a button
 * row, and then onLocalGamesLoaded replaces the adapter data. A long press on a type 1 row asks
 * for confirmation, and deleteGame then runs deleteGameRecords in an async transaction under a
 * loading view. The list is refreshed by the query emitting again when the box changes, not by
 * editing the adapter directly.
 */
package com.tormeren.main.ui.game_local;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.cfg.AppLauncher;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameChannelBean_;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.main.R;
import com.tormeren.main.ui.game_local.adapter.LocalGameAdapter;
import com.tormeren.net.SimpleObserver;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地游戏Fragment
 * 1、通过包名判断是否本地游戏
 */
public class GameLocalFragment extends BaseToolbarFragment {

    private RecyclerView recyclerView;
    private GameSelectDialog selectDialog;
    private LocalGameAdapter adapter;

    public static GameLocalFragment newInstance() {
        return new GameLocalFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_game_local;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.my_game);
        recyclerView = findView(R.id.rv_content);
        // The adapter starts with no data; rows arrive through loadLocalGames.
        adapter = new LocalGameAdapter(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setAdapter(adapter);
        // Child clicks either open a game or hit the add row, and long clicks drive deletion.
        adapter.setOnItemChildClickListener(this::handleChildClick);
        adapter.setOnItemLongClickListener(this::handleItemLongClick);

        // Called only after the adapter is attached, so the first emission has a target.
        loadLocalGames();
    }

    private void handleChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_open) {
            // position indexes the list most recently given to the adapter by onLocalGamesLoaded.
            LocalGameBean bean = (LocalGameBean) adapter.getData().get(position);
            AppLauncher.startGame(activity, bean.packageName);
        }
        if (view.getId() == R.id.ll_add) {
            ToastUtils.show("todo...");
        }
    }

    /**
     * 处理删除逻辑
     */
    private boolean handleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        LocalGameBean bean = (LocalGameBean) adapter.getData().get(position);
        // Only rows whose type is 1 can be deleted. The appended button row has type 2, so for it
        // this returns false and the long press is not consumed.
        if (bean.type == 1) {
            showDeleteConfirm(bean);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterEventBus();
    }

    //region 删除游戏配置文件

    /**
     * 1、弹窗提示确认该操作，确认后执行删除操作
     * 2、从数据库中删除相关数据
     * 3、删除本地的配置文件
     */
    private void showDeleteConfirm(final LocalGameBean localGame) {
        new CommonDialog.Builder()
                .setTitle(getString(R.string.delete_config))
                .setContent(getString(R.string.delete_local_game_config))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .setCancelable(false)
                .setConfirmListener(dialog -> onDeleteConfirmed(localGame, dialog))
                .setCancelListener(DialogFragment::dismiss)
                .show(getFragmentManager(), "delete");
    }

    private void onDeleteConfirmed(LocalGameBean localGame, DialogFragment dialog) {
        // Closes the confirm dialog first; the deletion then runs under the loading view that
        // deleteGame shows.
        dialog.dismiss();
        //开始删除逻辑
        deleteGame(localGame);
    }

    private void deleteGame(LocalGameBean localGame) {
        // The loading view shown here is the one hidden in onDeleteFinished, which runs whether
        // the transaction succeeds or throws.
        showLoading(getString(R.string.deleting), false);
        // runInTxAsync runs the body in one write transaction on a background thread and then
        // calls the callback with the error, or null. Changes made inside the transaction make the
        // observed query in loadLocalGames emit again.
        DBManager.getInstance().getBoxStore().runInTxAsync(
                () -> deleteGameRecords(localGame),
                (v , e) -> onDeleteFinished(v, e)
        );
    }

    /**
     * Being static, it captures no fragment reference while it runs on the background thread.
     */
    private static void deleteGameRecords(LocalGameBean game) {
        String pkgName = game.packageName;
        //1、删除当前游戏所有配置文件
        ConfigManager.deleteConfigs(pkgName);
        //2、判读是否游戏配置存在，不存在，就删除该游戏数据
        long count = DBManager.getInstance().getBoxStore().boxFor(GameChannelBean.class)
                .query().equal(GameChannelBean_.packageName, pkgName).build().find().size();
        // The GameBean is removed only when no channel rows remain. For example, two channels left
        // gives a count of 2, and the game record stays.
        if(count == 0) {
            Box<GameBean> gameDb = DBManager.getInstance().getBoxStore().boxFor(GameBean.class);
            // Only the first match is removed; when none is found, nothing happens.
            GameBean deleteGame = gameDb.query().equal(GameBean_.packageName, pkgName).build().findFirst();
            if(deleteGame != null) {
                //删除游戏记录
                gameDb.remove(deleteGame);
            }
        }
    }

    /**
     * Both the value and the error are ignored; the only effect is hiding the loading view.
     */
    private void onDeleteFinished(Void v, Throwable e) {
        dismissLoading();
    }

    //endregion

    /**
     * 加载本地游戏
     */
    private void loadLocalGames() {
        // As a live query, this emits the current installed GameBean rows at once and again after
        // each change to that box.
        io.objectbox.rx.RxQuery.observable(DBManager.getInstance().getBoxStore().boxFor(GameBean.class)
                .query().equal(GameBean_.installed, true).build())
                .map(GameLocalFragment::buildLocalGameList)
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<ArrayList<LocalGameBean>>() {
                    @Override
                    public void onNext(ArrayList<LocalGameBean> list) {
                        onLocalGamesLoaded(list);
                    }
                });
    }

    /**
     * 构建本地游戏列表
     */
    private static ArrayList<LocalGameBean> buildLocalGameList(List<GameBean> gameList) {
        ArrayList<LocalGameBean> list = new ArrayList<>();
        GameBean bean;
        for (int i = 0; i < gameList.size() ; i++) {
            bean = gameList.get(i);

            // A row marked installed in the database is still skipped when its package is no
            // longer on the device, so stale entries are not shown.
            if (com.blankj.utilcode.util.AppUtils.isAppInstalled(bean.packageName)) {
                LocalGameBean localGameBean = new LocalGameBean();
                localGameBean.id = bean.id;
                localGameBean.thumb = bean.thumb;
                // The name shown comes from the installed app's label, not from the stored record.
                localGameBean.name = com.blankj.utilcode.util.AppUtils.getAppName(bean.packageName);
                localGameBean.packageName = bean.packageName;
                list.add(localGameBean);
            }
        }
        //build the last type button
        LocalGameBean button = new LocalGameBean();
        button.type = 2;
        list.add(button);
        return list;
    }

    private void onLocalGamesLoaded(ArrayList<LocalGameBean> list) {
        // Any open selection dialog is dismissed and released each time a new list arrives.
        if (selectDialog != null) {
            selectDialog.dismiss();
            selectDialog = null;
        }
        adapter.setNewData(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home triggers back navigation. Every menu item, handled or not, returns true.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }
}

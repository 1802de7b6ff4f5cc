/*
 * Shows games whose current state equals 1, read from the database each time loadData runs. The
 * start callback of an item opens a confirmation dialog. Confirming it cancels the download
 * through FZGameDownloadHandler and removes the row from the adapter. Selecting an item removes
 * its row from the adapter only and leaves the database untouched.
 */
package com.tormeren.main.ui.download;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.data.DBManager;
import com.tormeren.data.FZGameDownloadHandler;
import com.tormeren.data.bean.GameBean;
import com.tormeren.main.R;
import com.tormeren.main.ui.download.adapter.DownloadGameStatusAdapter;

import java.util.List;

public class DownloadingFragment extends BaseFragment2 {

    private RecyclerView recyclerView;
    private DownloadGameStatusAdapter adapter;
    private View emptyView;

    public static DownloadingFragment newInstance() {
        return new DownloadingFragment();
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

        adapter = new DownloadGameStatusAdapter(1);
        recyclerView.setAdapter(adapter);

        emptyView = getLayoutInflater().inflate(R.layout.main_layout_view_downloading_empty, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);

        adapter.setOperateListener(new DownloadGameStatusAdapter.OperateListener() {
            @Override
            public void onStartClick(GameBean game, View v, int pos) {
                showDeleteConfirm(game, v, pos);
            }

            @Override
            public void onPauseClick(GameBean game, View v, int pos) {

            }

            @Override
            public void onCancelClick(GameBean game, View v, int pos) {

            }

            @Override
            public void onItemSelected(int pos) {
                // Drops the row from the displayed list only, and the next loadData shows the game
                // again if its state is still 1.
                adapter.remove(pos);
            }
        });
    }

    private void showDeleteConfirm(GameBean game, View v, int pos) {
        new CommonDialog.Builder()
                .setTitle(getString(R.string.delete_game))
                .setContent(getString(R.string.delete_game_notice))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .setCancelable(true)
                .setConfirmListener(dialog -> onDeleteConfirmed(game, pos, dialog))
                .setCancelListener(dialog -> dialog.dismiss()).show(getFragmentManager(), "delete_task");
    }

    /**
     * Cancels the task before removing the row, so the handler stops the download before the list
     * no longer shows it. The position is the one captured when the dialog was opened.
     */
    private void onDeleteConfirmed(GameBean game, int pos, DialogFragment dialog) {
        cancelDownload(game);
        adapter.remove(pos);
        dialog.dismiss();
    }

    private void cancelDownload(GameBean game) {
        FZGameDownloadHandler.getInstance().cancel(game);
    }

    @Override
    protected void loadData() {
        loadDownloadingList();
    }

    /**
     * Runs the query on the calling thread and returns a one-time snapshot, so later state changes
     * appear only on the next loadData.
     */
    private void loadDownloadingList() {
        List<GameBean> games = DBManager.getInstance().getBoxStore().boxFor(GameBean.class).query()
                .filter(DownloadingFragment::isDownloading).build().find();

        adapter.setNewData(games);
    }

    /**
     * Keeps a game only when getCurrentState returns exactly 1.
     */
    private static boolean isDownloading(GameBean bean) {
        return bean.getCurrentState() == 1;
    }
}

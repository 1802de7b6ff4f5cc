/*
 * Lists games whose updateAble flag is set, through an ObjectBox query subscription that delivers
 * results to showList on the main thread and again whenever GameBean data changes. loadData
 * replaces any earlier subscription and onDestroyView cancels it, so at most one observer feeds
 * the adapter. Selecting an item removes it from the adapter only.
 */
package com.tormeren.main.ui.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.main.R;
import com.tormeren.main.ui.download.adapter.DownloadGameStatusAdapter;

import java.util.List;

import io.objectbox.reactive.DataSubscription;

public class UpdateFragment extends BaseFragment2 {

    private RecyclerView recyclerView;
    private DownloadGameStatusAdapter adapter;
    private View emptyView;
    /**
     * Handle of the live query, which is null before the first loadData and after the view is
     * destroyed.
     */
    private DataSubscription subscription;

    public static UpdateFragment newInstance() {
        return new UpdateFragment();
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

        adapter = new DownloadGameStatusAdapter(2);
        recyclerView.setAdapter(adapter);

        emptyView = getLayoutInflater().inflate(R.layout.main_layout_view_update_empty, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);

        adapter.setOperateListener(new DownloadGameStatusAdapter.OperateListener() {
            @Override
            public void onStartClick(GameBean game, View v, int pos) {

            }

            @Override
            public void onPauseClick(GameBean game, View v, int pos) {

            }

            @Override
            public void onCancelClick(GameBean game, View v, int pos) {

            }

            @Override
            public void onItemSelected(int pos) {
                // Removes the row from the displayed list only, and the next delivery from the
                // query replaces the whole list again.
                adapter.remove(pos);
            }
        });
    }

    @Override
    protected void loadData() {
        // Cancelling first prevents a second observer when loadData runs again.
        if (subscription != null) {
            subscription.cancel();
        }
        subscription = DBManager.getInstance().getBoxStore().boxFor(GameBean.class).query()
                .filter(UpdateFragment::isUpdatable).build().subscribe()
                .on(io.objectbox.android.AndroidScheduler.mainThread())
                .observer(UpdateFragment.this::showList);
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view goes away, so the observer stops calling showList on an
        // adapter whose views are gone.
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
        super.onDestroyView();
    }

    private static boolean isUpdatable(GameBean bean) {
        return bean.updateAble;
    }

    private void showList(List<GameBean> updates) {
        adapter.setNewData(updates);
    }
}

package com.tormeren.main.ui.sync.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.ConfigShareResult;
import com.tormeren.data.bean.ConfigUploadBean;
import com.tormeren.data.bean.EntitySimpleConfig;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.main.R;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tormeren.net.SimpleObserver;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A game's key configs, local and cloud: rename, delete, download into the local file, and share
 * (export, upload, submit). Opened with "sync_config_share", a shared config is handed back to the
 * caller instead of staying here.
 */
@Route(path = "/main/sync_config")
public class SyncConfigActivity extends BaseToolbarActivity implements SyncContract.SyncView {

    private SyncPresenter presenter;
    private boolean shareMode;
    private String packageName;
    private String gameName;
    private BaseQuickAdapter<LocalGameBean, BaseViewHolder> gameAdapter;
    private BaseQuickAdapter<EntitySimpleConfig, BaseViewHolder> localAdapter;
    private BaseQuickAdapter<CloudConfigBean, BaseViewHolder> cloudAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.main_layout_activity_sync_config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.sync_config);
        // This is read once. It decides whether a successful share hands the config back and
        // finishes, or stays and refreshes.
        shareMode = getIntent().getBooleanExtra("sync_config_share", false);
        presenter = new SyncPresenter(this);

        // All three adapters start empty and are filled by the presenter's callbacks.
        gameAdapter = new BaseQuickAdapter<LocalGameBean, BaseViewHolder>(R.layout.main_layout_item_sync_game, null) {
            @Override
            protected void convert(BaseViewHolder helper, LocalGameBean item) {
                helper.setText(R.id.tv_name, item.name);
                helper.itemView.setSelected(item.selected);
            }
        };
        gameAdapter.setOnItemClickListener((adapter, view, position) -> selectGame(position));
        localAdapter = new BaseQuickAdapter<EntitySimpleConfig, BaseViewHolder>(R.layout.main_layout_item_sync_config, null) {
            @Override
            protected void convert(BaseViewHolder helper, EntitySimpleConfig item) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_action, R.string.share);
                helper.setText(R.id.tv_action2, R.string.rename);
                helper.addOnClickListener(R.id.tv_action);
                helper.addOnClickListener(R.id.tv_action2);
                helper.addOnClickListener(R.id.tv_delete);
            }
        };
        // Any child other than tv_action or tv_action2 counts as delete.
        localAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_action) {
                // The loading dialog stays up through upload and submit. It is dismissed in
                // showUploadStatus on failure or in showUploadResponse.
                showLoading(getString(R.string.uploading), false);
                // This is step one of sharing. showUploadStatus then submits, and
                // showUploadResponse reports the config and either returns or refreshes.
                presenter.uploadLocalConfig(position);
            } else if (view.getId() == R.id.tv_action2) {
                showRenameDialog(position);
            } else {
                presenter.deleteLocalConfigs(packageName, position);
            }
        });
        cloudAdapter = new BaseQuickAdapter<CloudConfigBean, BaseViewHolder>(R.layout.main_layout_item_sync_config, null) {
            @Override
            protected void convert(BaseViewHolder helper, CloudConfigBean item) {
                helper.setText(R.id.tv_name, item.title);
                helper.setText(R.id.tv_action, R.string.download);
                // Cloud rows share the local row layout but have no rename, so the second action
                // is always hidden.
                helper.getView(R.id.tv_action2).setVisibility(android.view.View.GONE);
                helper.addOnClickListener(R.id.tv_action);
                helper.addOnClickListener(R.id.tv_delete);
            }
        };
        cloudAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_action) {
                presenter.downloadCloudConfig(packageName, position);
            } else {
                presenter.deleteCloudConfigs(position);
            }
        });
        setupList(R.id.rv_game, gameAdapter, LinearLayoutManager.HORIZONTAL);
        setupList(R.id.rv_local, localAdapter, LinearLayoutManager.VERTICAL);
        setupList(R.id.rv_cloud, cloudAdapter, LinearLayoutManager.VERTICAL);

        // Only the games are loaded here. Selecting the first game loads both config lists.
        presenter.loadLocalGames();
    }

    private void setupList(int id, BaseQuickAdapter adapter, int orientation) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        list.setAdapter(adapter);
    }

    /**
     * Exactly one game ends up selected. The flag lives on the beans, so the whole list is
     * redrawn.
     */
    private void selectGame(int position) {
        List<LocalGameBean> games = gameAdapter.getData();
        for (int i = 0; i < games.size(); i++) {
            games.get(i).selected = i == position;
        }
        gameAdapter.notifyDataSetChanged();
        // packageName and gameName are what every later action and the share result use. They stay
        // null until a game is selected.
        packageName = games.get(position).packageName;
        gameName = games.get(position).name;
        presenter.loadLocalConfigs(packageName);
        presenter.loadCloudConfigs(packageName);
    }

    private void showRenameDialog(int position) {
        EditText input = new EditText(this);
        input.setId(R.id.et_name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.rename)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    // Blank names and names an existing local config already uses are refused. The
                    // name is trimmed first, so " a " is saved as "a".
                    if (TextUtils.isEmpty(name) || presenter.hasLocalConfig(name)) {
                        ToastUtils.show(getString(R.string.config_name_invalid));
                    } else {
                        presenter.renameLocalConfig(packageName, position, name);
                    }
                })
                .show();
    }

    @Override
    public void showLocalGames(Observable<ArrayList<LocalGameBean>> observable) {
        // take(1) keeps only the first emission, so a later one cannot reset the selection back to
        // the first game.
        observable.compose(bindToLifecycle()).take(1).subscribe(new SimpleObserver<ArrayList<LocalGameBean>>() {
            @Override
            public void onNext(ArrayList<LocalGameBean> games) {
                gameAdapter.setNewData(games);
                // With no games, nothing is selected and packageName stays null.
                if (games.size() > 0) {
                    selectGame(0);
                }
            }
        });
    }

    @Override
    public void showLocalConfigs(Observable<List<EntitySimpleConfig>> observable) {
        observable.compose(bindToLifecycle()).subscribe(new SimpleObserver<List<EntitySimpleConfig>>() {
            @Override
            public void onNext(List<EntitySimpleConfig> configs) {
                // The adapter gets its own copy of the list.
                localAdapter.setNewData(new ArrayList<>(configs));
            }
        });
    }

    @Override
    public void showCloudConfigResponse(Observable<BaseResponse<List<CloudConfigBean>>> observable) {
        observable.compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<List<CloudConfigBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<CloudConfigBean>> response) {
                // A null list empties the cloud rows instead of keeping the old ones.
                cloudAdapter.setNewData(response.data == null ? new ArrayList<>() : new ArrayList<>(response.data));
            }
        });
    }

    @Override
    public void showCloudConfigs(Observable<List<CloudConfigBean>> observable) {
        observable.compose(bindToLifecycle()).subscribe(new SimpleObserver<List<CloudConfigBean>>() {
            @Override
            public void onNext(List<CloudConfigBean> configs) {
                cloudAdapter.setNewData(new ArrayList<>(configs));
            }
        });
    }

    @Override
    public void showDeleteResponse(Observable<BaseResponse<Integer[]>> observable) {
        observable.compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<Integer[]>>() {
            @Override
            public void onSuccess(BaseResponse<Integer[]> response) {
                // The cloud list is reloaded from the server after a delete, whether it succeeded
                // or failed.
                presenter.loadCloudConfigs(packageName);
            }

            @Override
            public void onFailure(String errorMsg, int code) {
                ToastUtils.show(errorMsg);
                presenter.loadCloudConfigs(packageName);
            }
        });
    }

    @Override
    public void showImportedConfigs(Observable<List<EntitySimpleConfig>> observable) {
        observable.compose(bindToLifecycle()).subscribe(new SimpleObserver<List<EntitySimpleConfig>>() {
            @Override
            public void onNext(List<EntitySimpleConfig> configs) {
                ToastUtils.show(getString(R.string.download_success));
                // The local list is reloaded so the downloaded configs appear.
                presenter.loadLocalConfigs(packageName);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.show(getString(R.string.download_fail));
            }
        });
    }

    @Override
    public void showReportResponse(Observable<BaseResponse> observable) {
        observable.compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            // The report's result is not shown.
            @Override
            public void onSuccess(BaseResponse response) {
            }
        });
    }

    @Override
    public void showUploadResponse(ConfigUploadBean uploadBean, Observable<BaseResponse<ConfigShareResult>> observable) {
        observable.compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<ConfigShareResult>>() {
            @Override
            public void onSuccess(BaseResponse<ConfigShareResult> response) {
                // The loading dialog is dismissed on both outcomes.
                dismissLoading();
                // The upload is reported only after the server accepted the submit.
                presenter.reportUploadedConfigs(Collections.singletonList(uploadBean), packageName);
                if (shareMode) {
                    Intent data = new Intent();
                    // The caller reads these keys. The id comes from the server's answer, and the
                    // version comes from the upload bean.
                    data.putExtra("community_send_config_id", response.data.id);
                    data.putExtra("community_send_config_name", uploadBean.title);
                    data.putExtra("community_send_game_name", gameName);
                    data.putExtra("community_send_game_package_name", packageName);
                    data.putExtra("community_send_game_pad_version", uploadBean.version);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.show(getString(R.string.share_success));
                    presenter.loadCloudConfigs(packageName);
                }
            }

            @Override
            public void onFailure(String errorMsg, int code) {
                dismissLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }

    @Override
    public void showUploadStatus(ConfigUploadBean uploadBean, boolean isSuccess) {
        // Posted to the main thread so the toast, the dialog and the next request start there,
        // whichever thread reports the status.
        runOnUiThread(() -> {
            if (isSuccess) {
                // The file is up, so the config is submitted next, and the loading dialog stays
                // until showUploadResponse.
                presenter.submitConfigUpload(packageName, uploadBean);
            } else {
                dismissLoading();
                ToastUtils.show(getString(R.string.upload_fail));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressedSafely();
        }
        // Returning true consumes every menu item, not just home.
        return true;
    }
}

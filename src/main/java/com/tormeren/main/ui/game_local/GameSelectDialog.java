/*
 * A bottom sheet that lists installed packages not yet stored as installed games. On a pick, it
 * launches that app and then asks the floating-window module to show its joystick adjustment
 * screen. loadInstalledPackages reads the packages in the background and drops names that match
 * stored GameBean rows, and onPackagesLoaded then fills the grid. Confirming a pick launches the
 * game and posts openAdjustConfig on the Handler 800 ms later. onDestroyView clears that Handler,
 * so a pending call is dropped once the view is gone.
 */
package com.tormeren.main.ui.game_local;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.main.R;
import com.tormeren.main.ui.main.adapter.LocalGameSquareAdapter;
import com.tormeren.net.SimpleObserver;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏选择面板.
 * 从本地安装的游戏列表中，选择需要配置的游戏
 */
public class GameSelectDialog extends android.support.design.widget.BottomSheetDialogFragment {

    /**
     * Created in onCreateDialog; carries the delayed openAdjustConfig call and is cleared in
     * onDestroyView.
     */
    private Handler handler;
    private View contentView;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private LocalGameSquareAdapter adapter;
    private View loadingView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        handler = new Handler();
        // the content
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        contentView = View.inflate(getContext(), R.layout.main_layout_fragment_game_select, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_content);
        loadingView = contentView.findViewById(R.id.ll_loading);

        closeButton.setOnClickListener(this::onCloseClick);

        // recyclerView
        adapter = new LocalGameSquareAdapter(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);

        // Loading starts while the dialog is being built; loadingView stays as laid out until the
        // first result arrives.
        loadInstalledPackages();
        return dialog;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // Items come from filterNewPackages, so each one has packageName and name set.
        LocalGameBean item = (LocalGameBean) adapter.getData().get(i);
        showAddGameConfirm(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // A null token removes every pending callback and message, so openAdjustConfig does
            // not run after the view is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showAddGameConfirm(final LocalGameBean item) {
        new CommonDialog.Builder()
                .setTitle(getString(R.string.add_custom_game))
                .setContent(String.format(getString(R.string.sure_add_), item.name))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .setCancelable(true)
                .setConfirmListener(dialog -> onAddGameConfirmed(item, dialog))
                .setCancelListener(DialogFragment::dismiss)
                .show(getFragmentManager(), "add");
    }

    private void onAddGameConfirmed(LocalGameBean item, DialogFragment dialog) {
        // The application context is taken while the fragment is still attached. If it is
        // detached, nothing is added, but the confirm dialog is still dismissed.
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            //添加游戏逻辑
            addGameAndShowConfig(item, getActivity().getApplicationContext());
        }
        dialog.dismiss();
    }

    /**
     * 立即添加新游戏，并调起游戏的摇杆调整页面
     */
    private void addGameAndShowConfig(LocalGameBean item, Context context) {
        if (context != null) {
            try {
                // The game is launched before the adjustment screen is requested, with an 800 ms
                // gap between the two.
                com.blankj.utilcode.util.AppUtils.launchApp(item.packageName);
                handler.postDelayed(() -> openAdjustConfig(context, item), 800);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * 创建一个游戏的同时，就把游戏的摇杆调整页面显示出来
     */
    private static void openAdjustConfig(Context context, LocalGameBean newGame) {
        // The provider is looked up by route path on every call, and the cast expects the route to
        // resolve to a DeviceBaseProvider.
        DeviceBaseProvider provider = (DeviceBaseProvider) com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/float/provider").navigation();

        //关键点：直接显示游戏摇杆设置对话框，指定操作的游戏，当前可传包名
        provider.sendRemoteAction(context,
                "float_window_action_show_add_game_adjust_config",
                "float_window_action_show_add_game_adjust_config",
                newGame.packageName);
    }

    private void loadInstalledPackages() {
        // The chain uses raw List types: PackageInfo elements go in, and LocalGameBean elements
        // come out of the map step.
        Observable.create((io.reactivex.ObservableOnSubscribe<List>) GameSelectDialog::emitPackageList)
                .map((Function<List, List>) GameSelectDialog::filterNewPackages)
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<List>() {
                    @Override
                    public void onNext(List list) {
                        onPackagesLoaded(list);
                    }
                });
    }

    /**
     * 发送本地应用列表
     */
    private static void emitPackageList(ObservableEmitter<List> emitter) {
        // Emits the whole package list once and then completes, so the observer sees a single
        // onNext.
        emitter.onNext(CfgValidator.getInstalledPackages(true));
        emitter.onComplete();
    }

    private static List filterNewPackages(List packages) {
        PackageManager pm = Utils.getApp().getPackageManager();
        List<LocalGameBean> gameList = new ArrayList<>();
        //已配置游戏列表
        List<GameBean> configs = DBManager.getInstance().getBoxStore().boxFor(GameBean.class)
                .query().equal(GameBean_.installed, true).build().find();
        // Package names of the stored installed games; any package matching one of them is left
        // out of the sheet.
        List<String> keys = new ArrayList<>();
        for (GameBean config : configs) {
            keys.add(config.packageName);
        }
        PackageInfo packageInfo;
        String pkgName;
        LocalGameBean localGameBean;
        for (Object o : packages) {
            packageInfo = (PackageInfo) o;
            pkgName = packageInfo.packageName;
            // List.contains scans every key for each package, and an exact name match means the
            // package is skipped.
            if (!keys.contains(pkgName)) {
                //游戏未被配置过，则加入列表
                localGameBean = new LocalGameBean();
                localGameBean.packageName = pkgName;
                // The display name is the label loaded through PackageManager.
                localGameBean.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                gameList.add(localGameBean);
            }
        }
        return gameList;
    }

    private void onPackagesLoaded(List<LocalGameBean> packages) {
        // An empty result keeps the loading view visible and leaves the adapter data untouched. A
        // non-empty result hides the loading view and replaces the data.
        if (packages.size() > 0) {
            loadingView.setVisibility(View.GONE);
            adapter.setNewData(packages);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}

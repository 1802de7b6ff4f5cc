/*
 * Decides whether a game may be added or launched, based on the controller state held by
 * DeviceStateManager, and shows a toast for each refusal. canAddGame and startGame follow the same
 * tree. Not connected refuses. In tMode, a device of type 0 needs a driver version above 0, and
 * other types pass. Otherwise driverMode is required, together with connectedByDriver for adding
 * or a driver version above 0 for starting. launchApp opens the package, tells the /float/provider
 * route that a game started, and records the launch time on the game's database record.
 */
package com.tormeren.cfg;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.DBManager;
import com.tormeren.data.R;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;

import io.objectbox.Box;
import io.objectbox.BoxStore;

public class AppLauncher {

    public static boolean canAddGame(Context context) {
        if (DeviceStateManager.getInstance().connected) {
            if (DeviceStateManager.getInstance().tMode) {
                if (BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().deviceName) == 0) {
                    if (DeviceStateManager.getInstance().getDriverVersion() > 0) {
                        return true;
                    } else {
                        // A type 0 device without a driver version still returns true here and
                        // only shows the reminder toast, whereas startGame refuses the same case.
                        ToastUtils.show(context.getString(R.string.actvie_mapping_before_add_game));
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                if (DeviceStateManager.getInstance().driverMode && DeviceStateManager.getInstance().connectedByDriver) {
                    return true;
                } else {
                    ToastUtils.show(context.getString(R.string.actvie_mapping_before_add_game));
                    return false;
                }
            }
        } else {
            ToastUtils.show(context.getString(R.string.connect_game_pad_before_add_game));
            return false;
        }
    }

    public static void startGame(Context context, String packageName) {
        LogHelper.logWithoutTag("启动应用包名：" + packageName);
        if (DeviceStateManager.getInstance().connected) {
            if (DeviceStateManager.getInstance().tMode) {
                if (BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().deviceName) == 0) {
                    if (DeviceStateManager.getInstance().getDriverVersion() > 0) {
                        launchApp(context, packageName);
                    } else {
                        ToastUtils.show(context.getString(R.string.active_mapping_before_start_game));
                    }
                } else {
                    launchApp(context, packageName);
                }
            } else {
                if (DeviceStateManager.getInstance().driverMode && DeviceStateManager.getInstance().getDriverVersion() > 0) {
                    launchApp(context, packageName);
                } else {
                    ToastUtils.show(context.getString(R.string.active_mapping_before_start_game));
                }
            }
        } else {
            ToastUtils.show(context.getString(R.string.connect_game_pad_before_start_game));
        }
    }

    private static void launchApp(Context context, String packageName) {
        // An exception from launching, the provider lookup, the send or scheduling the update is
        // logged and swallowed. The remaining steps are skipped, and the caller sees no error.
        try {
            AppUtils.launchApp(packageName);
            DeviceBaseProvider provider = ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation());
            provider.sendAction(context, "remote_action_start_game", "package_name", packageName);

            BoxStore boxStore = DBManager.getInstance().getBoxStore();
            // runInTxAsync runs the update inside a transaction off the calling thread; with a
            // null callback, its outcome is not reported.
            boxStore.runInTxAsync(() -> updateLastOperateTime(boxStore, packageName), null);
        } catch (Exception ex) {
            LogHelper.logWithoutTag("launchApp", ex);
        }
    }

    private static void updateLastOperateTime(BoxStore boxStore, String packageName) {
        Box<GameBean> gameBeanBox = boxStore.boxFor(GameBean.class);
        // Only the first game with a matching package name is stamped; when nothing matches,
        // nothing is written.
        GameBean gameBean = gameBeanBox.query()
            .equal(GameBean_.packageName, packageName)
            .build()
            .findFirst();
        if (gameBean != null) {
            gameBean.lastOperateTime = System.currentTimeMillis();
            gameBeanBox.put(gameBean);
        }
    }
}

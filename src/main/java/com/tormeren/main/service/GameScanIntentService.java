/*
 * Checks whether the server's supported-game data is newer than the local copy, refreshes it if
 * so, and then reconciles the local game table with the packages installed on the device.
 * onHandleIntent acts only on the request action sent by start, and goes to fetchGameVersion. If
 * the server version is greater than the one stored under "game_version" in the "sp_main"
 * preferences, syncGameData fetches the full game list and the channel list together and replaces
 * both ObjectBox tables. Every path, including failures, ends with removeUninstalledGames followed
 * by scanInstalledGames. The scan reads the channel table, the all-games table and the local
 * config directory to decide which installed packages to record.
 */
package com.tormeren.main.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.AppUtils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.data.DBManager;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.AllGameBean_;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameVersionBean;
import com.tormeren.main.GameApi;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class GameScanIntentService extends IntentService {

    public GameScanIntentService() {
        super("GameScanIntentService");
    }

    /**
     * Sets the one action string that onHandleIntent accepts; a null intent or any other action
     * does nothing.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GameScanIntentService.class);
        intent.setAction("com.tormeren.main.service.action.request");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            if ("com.tormeren.main.service.action.request".equals(intent.getAction())) {
                checkGameVersion();
            }
        }
    }

    private void checkGameVersion() {
        fetchGameVersion();
    }

    private void fetchGameVersion() {
        ApiClient.getInstance().getRetrofit().create(GameApi.class).getGameVersion().subscribe(new ResponseObserver<BaseResponse<GameVersionBean>>() {
            @Override
            public void onSuccess(BaseResponse<GameVersionBean> bean) {
                int game_version = bean.data.gameversion;
                // The stored version defaults to -1 when it has never been written, so the first
                // run syncs for any version of 0 or more. For example, server 3 with stored 2
                // syncs, and server 2 with stored 2 does not.
                if (bean.data.gameversion > SPUtils.getInstance("sp_main").getInt("game_version", -1)) {
                    LogHelper.logWithoutTag("需要更新支持游戏版本");
                    // The new version is stored only after the sync saves, so a failed sync is
                    // retried on the next start.
                    syncGameData(game_version);
                } else {
                    LogHelper.logWithoutTag("无需更新支持游戏版本");
                    removeUninstalledGames();
                    scanInstalledGames();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // A failed version request still prunes and scans, using whatever channel and game
                // data is already stored.
                removeUninstalledGames();
                scanInstalledGames();
            }
        });
    }

    private void syncGameData(final int gameVersion) {
        // zip waits for one response from each request and pairs them, and an error from either
        // one goes to onError. The lambda takes the game response first and passes the two in
        // swapped order to match saveGameData's parameters.
        Observable.zip(ApiClient.getInstance().getRetrofit().create(GameApi.class).getAllGames(),
                ApiClient.getInstance().getRetrofit().create(GameApi.class).getGameChannels(),
                (allGameResponse, channelResponse) -> saveGameData(channelResponse, allGameResponse)).subscribe(new SimpleObserver() {
            @Override
            public void onNext(Object saved) {
                handleSyncResult((Boolean) saved);
            }

            // This is the only place "game_version" is written, and it happens after both tables
            // were replaced.
            public void handleSyncResult(Boolean saved) {
                if (saved) {
                    SPUtils.getInstance("sp_main").put("game_version", gameVersion);
                    removeUninstalledGames();
                    scanInstalledGames();
                }
            }

            @Override
            public void onError(Throwable e) {
                removeUninstalledGames();
                scanInstalledGames();
            }
        });
    }

    /**
     * The data fields are cast to raw lists and saved as channels first, then games. The method
     * returns true whenever both puts return, and an exception thrown here inside the zip function
     * reaches onError instead.
     */
    private Boolean saveGameData(BaseResponse channelResponse, BaseResponse allGameResponse) {
        saveGameChannels((List) channelResponse.data);
        saveAllGames((List) allGameResponse.data);
        return true;
    }

    private void saveAllGames(List<AllGameBean> allGameBeans) {
        Box<AllGameBean> allGameBoxAllGameBean = DBManager.getInstance().getBoxStore().boxFor(AllGameBean.class);
        // removeAll followed by put replaces the whole table, so rows the server no longer sends
        // are dropped.
        allGameBoxAllGameBean.removeAll();
        allGameBoxAllGameBean.put(allGameBeans);
    }

    private void saveGameChannels(List<GameChannelBean> channelBeans) {
        Box<GameChannelBean> gameChannelBeanBox = DBManager.getInstance().getBoxStore().boxFor(GameChannelBean.class);
        gameChannelBeanBox.removeAll();
        gameChannelBeanBox.put(channelBeans);
    }


    /**
     * 删除已经没有安装的游戏数据
     */
    private void removeUninstalledGames() {
        // A record is deleted only when the AppUtils.isAppInstalled check fails for its package name and it is marked
        // installed.
        Box<GameBean> gameBeanBox = DBManager.getInstance().getBoxStore().boxFor(GameBean.class);
        // Loads every stored game at once and removes matching records one by one from the same
        // box.
        final List<GameBean> gameBeans = gameBeanBox.getAll();
        for (GameBean gameInfo : gameBeans) {
            if (!AppUtils.isAppInstalled(gameInfo.packageName)) {
                //删除卸载游戏
                if (gameInfo.installed) {
                    gameBeanBox.remove(gameInfo);
                }
            }
        }
    }


    /**
     * 扫描本地应用，判断为是否为游戏
     */
    private void scanInstalledGames() {

        BoxStore boxStore = DBManager.getInstance().getBoxStore();
        Box<GameBean> gameBeanBox = boxStore.boxFor(GameBean.class);
        Box<GameChannelBean> gameChannelBeanBox = boxStore.boxFor(GameChannelBean.class);
        Box<AllGameBean> allGameBeanBox = boxStore.boxFor(AllGameBean.class);

        // The bundled "support_game" asset seeds the channel table only when it is empty, for
        // example on a first run whose sync failed. An IOException is printed and the scan goes on
        // with no channels.
        if (gameChannelBeanBox.count() == 0) {
            try {
                InputStream inputStream = getApplication().getAssets().open("support_game");
                BufferedSource source = Okio.buffer(Okio.source(inputStream));
                String content = source.readUtf8();
                inputStream.close();
                source.close();
                BaseResponse<List<GameChannelBean>> baseResponse = ApiClient.getInstance().getGson().fromJson(content,
                        new TypeToken<BaseResponse<List<GameChannelBean>>>() {
                        }.getType());
                gameChannelBeanBox.put(baseResponse.data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Holds package names taken from files in the config directory, for example
        // "com.a.b.local.fdg" gives "com.a.b". file.list returns null when the directory can't be
        // read, and firstNonNull turns that into an empty array. Lists.transform gives a view that
        // strips the suffix each time it is read.
        List<String> localSupportedGames = new ArrayList<>();
        File file = new File(DataConstant.CONFIG_PATH);
        if (file.exists() && file.isDirectory()) {
            localSupportedGames = Lists.transform(Lists.newArrayList(MoreObjects.firstNonNull(file.list((dir, name) -> {
                return isLocalFdgFile(dir, name);
            }), new String[0])), s -> stripLocalSuffix(s));
        }

        List<PackageInfo> packageInfoList = CfgValidator.getInstalledPackages(true);

        for (PackageInfo packageInfo : packageInfoList) {

            List<GameChannelBean> gameChannelBeanList = DBManager.getInstance().getGameChannelBeans(packageInfo.packageName);

            List<GameBean> installedGame = gameBeanBox.query().equal(GameBean_.packageName, packageInfo.packageName).build().find();

            // A package is recorded if it has at least one channel row or a matching local config
            // file. nullToEmpty keeps contains from being given null.
            if (gameChannelBeanList.size() > 0 || localSupportedGames.contains(Strings.nullToEmpty(packageInfo.packageName))) {
                //存在支持游戏渠道 记录游戏数据
                //在数据库中不存在该游戏的记录
                if (installedGame.size() == 0) {
                    GameBean tmp = new GameBean();
                    tmp.packageName = packageInfo.packageName;
                    tmp.installed = true;

                    //该游戏的操作时间固定为最大值，其他游戏记为当前时间
                    if (TextUtils.equals(tmp.packageName, "com.tencent.tmgp.pubgmhd")) {
                        tmp.lastOperateTime = Long.MAX_VALUE;
                    } else {
                        tmp.lastOperateTime = System.currentTimeMillis();
                    }
                    gameBeanBox.put(tmp);
                }

                // The query runs again so that a record inserted just above is also found. Only
                // the first match is updated.
                List<GameBean> newInstalledGames = gameBeanBox.query().equal(GameBean_.packageName, packageInfo.packageName).build().find();
                List<AllGameBean> supportGames = allGameBeanBox.query().equal(AllGameBean_.packageName, packageInfo.packageName).build().find();
                // Without a matching all-games row, the record keeps only the fields set at insert
                // and gets no updateAble value.
                if (supportGames.size() > 0) {
                    AllGameBean supportGame = supportGames.get(0);

                    if (newInstalledGames.size() > 0) {
                        GameBean gameBean = newInstalledGames.get(0);
                        // updateAble and installed are set after convertGameBean, so these values
                        // replace anything it copies onto the record.
                        supportGame.convertGameBean(gameBean);
                        // The installed package's version, since convertGameBean has already
                        // copied the backend's version onto the stored game.
                        gameBean.updateAble = packageInfo.versionCode < supportGame.versionCode ? true : false;
                        // Example: an installed versionCode of 10 with a backend versionCode of 12
                        // gives updateAble true, and 12 or more on the device gives false.
                        gameBean.installed = true;
                        gameBeanBox.put(gameBean);
                    }
                }
            }
        }
    }

    /**
     * Filter for file.list. The dir argument is not used.
     */
    private static boolean isLocalFdgFile(File dir, String name) {
        return name.endsWith(".local.fdg");
    }

    /**
     * The dots are escaped in the regex, and every occurrence is removed, not only a trailing one.
     */
    private static String stripLocalSuffix(String raw) {
        return raw.replaceAll("\\.local\\.fdg", "");
    }
}

/*
 * Builds the local games list from a live ObjectBox query of games marked installed, and rebuilds
 * it on every emission of that query. Each emission is sorted with the most recent operation
 * first, reduced to packages still present on the device, and ends with one extra entry of type 2.
 * Two one-shot Boolean streams report whether a stored key-mapping config has any gamepad entries
 * and whether a one-time full-screen prompt should appear on devices matched by RomUtils.
 */
package com.tormeren.main.ui.main.presenter;

import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.util.RomUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.LocalGameBean;

import io.objectbox.rx.RxQuery;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class LocalGamePresenter {

    private final GameListContract.GameListView view;

    public LocalGamePresenter(GameListContract.GameListView view) {
        this.view = view;
    }

    public void loadLocalGames() {
        Observable<ArrayList<LocalGameBean>> localGames = RxQuery.observable(DBManager.getInstance()
                .getBoxStore()
                .boxFor(GameBean.class)
                .query()
                .equal(GameBean_.installed, true)
                .build())
                .map(LocalGamePresenter::buildLocalGameList);
        view.showLocalGames(localGames);
    }

    private static ArrayList<LocalGameBean> buildLocalGameList(List<GameBean> originList) {
        //按照游戏最近操作时间排序
        java.util.Collections.sort(originList,(p1,p2)->compareByLastOperate(p1,p2));
        ArrayList<LocalGameBean> localGameList = new ArrayList<>();
        for (GameBean gameBean : originList) {
            // Packages no longer on the device are dropped even though the query returned them as
            // installed; only the id, the app's display name and the package name are copied.
            if (AppUtils.isAppInstalled(gameBean.packageName)) {
                LocalGameBean localGameBean = new LocalGameBean();
                localGameBean.id = gameBean.id;
                localGameBean.name = AppUtils.getAppName(gameBean.packageName);
                localGameBean.packageName = gameBean.packageName;
                localGameList.add(localGameBean);
            }
        }
        // The trailing type-2 entry is added even when no games remain, so the emitted list always
        // holds at least one item.
        LocalGameBean localGameBean = new LocalGameBean();
        localGameBean.type = 2;
        localGameList.add(localGameBean);
        return localGameList;
    }

    /**
     * 比较游戏最后操作时间
     */
    private static int compareByLastOperate(GameBean game1,GameBean game2) {
        // 该游戏始终排在最前面
        if(TextUtils.equals(game1.packageName, "com.tencent.tmgp.pubgmhd")){
            // Long.MAX_VALUE is written onto the bean itself, not just used for this comparison,
            // so that game's time stays at the maximum afterwards.
            game1.lastOperateTime = Long.MAX_VALUE;
        }
        if(TextUtils.equals(game2.packageName, "com.tencent.tmgp.pubgmhd")){
            game2.lastOperateTime = Long.MAX_VALUE;
        }
        //按照操作时间递减排序
        int ret=0;
        // Comparing the sign of the difference sorts newest first, e.g. times 100 and 200 return
        // 1, so 200 comes first; two equal times return 0.
        if (game2.lastOperateTime - game1.lastOperateTime > 0) {
            ret = 1;
        } else if(game2.lastOperateTime - game1.lastOperateTime < 0) {
            ret = -1;
        }
        return ret;
    }

    public void checkKeymapping() {
        Observable<Boolean> keymapping = Observable.create(LocalGamePresenter::emitKeymappingStatus)
                .compose(RxUtils.applyIo2MainSchedulers());
        view.showKeymappingStatus(keymapping);
    }

    private static void emitKeymappingStatus(ObservableEmitter<Boolean> emit) {
        // Emits true only when the config loaded under this name has a non-null, non-empty
        // gamepadList, and false otherwise; either way the stream then completes.
        CFGEntityList cfgEntityList = ConfigManager.loadLocalConfig("test_keymapping");
        if ((cfgEntityList != null)&&(cfgEntityList.gamepadList != null)&&(cfgEntityList.gamepadList.size()>0)) {
            emit.onNext(true);
        } else {
            emit.onNext(false);
        }
        emit.onComplete();
    }

    public void checkFullScreen() {
        Observable<Boolean> fullScreen = Observable.create(LocalGamePresenter::emitFullScreenStatus)
                .compose(RxUtils.applyIo2MainSchedulers());
        view.showFullScreenStatus(fullScreen);
    }

    private static void emitFullScreenStatus(ObservableEmitter<Boolean> emit) {
        boolean shouldShowFullScreen = false;
        // On matching devices the stored flag defaults to true and is set to false straight away,
        // so the first check emits true and later ones emit false; other devices always emit
        // false.
        if (RomUtils.isVivoStupidNotch()) {
            shouldShowFullScreen = SPUtils.getInstance("sp_main")
                    .getBoolean("should_show_full_screen", true);
            // The third argument makes SPUtils commit the write synchronously, so the flag is
            // cleared before the value is emitted.
            SPUtils.getInstance("sp_main")
                    .put("should_show_full_screen", false, true);
        }
        emit.onNext(shouldShowFullScreen);
        emit.onComplete();
    }
}

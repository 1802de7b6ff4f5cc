/*
 * Singleton holding the ObjectBox store, plus queries that decide by package name whether a game
 * is installed, supported or configured by the backend. init builds the store; if building throws,
 * the error is logged and reported to Bugly and the store stays null. getBoxStore retries init
 * with the application context whenever the store is null, and every query goes through it rather
 * than the field. Installed-game and all-game lookups filter rows in memory by prefix, while
 * channel lookups use an exact equality condition.
 */
package com.tormeren.data;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameChannelBean_;
import com.tormeren.data.bean.MyObjectBox;
import com.google.common.base.Strings;
import com.tencent.bugly.crashreport.CrashReport;

import io.objectbox.BoxStore;

import java.util.List;

public class DBManager {

    private BoxStore mBoxStore;

    private static class DBManagerHolder {
        private static final DBManager sInstance = new DBManager();
    }

    private DBManager() {

    }

    public static DBManager getInstance() {
        return DBManagerHolder.sInstance;
    }

    /**
     * 初始化数据库
     */
    public void init(Context context) {
        try {
            mBoxStore = MyObjectBox.builder().androidContext(context).build();
        } catch (Exception e) {
            LogHelper.logError(e, "数据库初始化失败！！！！！");
            CrashReport.postCatchedException(e, Thread.currentThread());
        }
    }

    public BoxStore getBoxStore() {
        if (mBoxStore == null) {
            init(Utils.getApp());
            // This is logged even when the retry succeeds, marking that init was not called first;
            // if init fails again, null is returned and the caller's boxFor call throws.
            LogHelper.logError(new IllegalStateException("ObjectBox not inited!!!"), "数据库尚未初始化！！！！");
        }
        return mBoxStore;
    }

    /**
     * 是否已适配游戏(包括已配置按键和已安装游戏)
     */
    public boolean isSupportGame(String packageName) {
        // The test_keymapping name counts as supported before any database query runs; a null name
        // is compared as empty.
        return Strings.nullToEmpty(packageName).equals("test_keymapping")
                || getInstalledGameBeans(packageName).size() > 0
                || getGameChannelBeans(packageName).size() > 0;
    }

    /**
     * 本地数据库查询已安装的游戏列表
     */
    public List<GameBean> getInstalledGameBeans(String packageName) {
        return getInstance().getBoxStore()
                .boxFor(GameBean.class)
                .query().filter(bean -> {
                    // 这两个包名需精确匹配，其余按前缀匹配
                    if (Strings.nullToEmpty(packageName).equals("com.tencent.tmgp.pubgm") || Strings.nullToEmpty(packageName).equals("com.tencent.tmgp.pubgmhd")) {
                        return Strings.nullToEmpty(packageName).equals(bean.packageName);
                    } else {
                        // The match runs from the query side: the queried name must start with the
                        // stored name, so a stored com.a matches a query for com.a.hd.
                        return Strings.nullToEmpty(packageName).startsWith(bean.packageName);
                    }
                })
                .build()
                .find();
    }

    public GameBean getInstalledGameBean(String packageName) {
        List<GameBean> beans = getInstalledGameBeans(packageName);
        // Returns the first match in find order, or null when nothing matches.
        return beans != null && beans.size() > 0 ? beans.get(0) : null;
    }

    /**
     * 从本地查询支持的游戏
     */
    public List<AllGameBean> getSupportAllGameBeans(String packageName) {
        return getInstance().getBoxStore()
                .boxFor(AllGameBean.class)
                .query().filter(bean -> Strings.nullToEmpty(packageName).startsWith(bean.packageName))
                .build()
                .find();
    }

    /**
     * 根据包名查询游戏频道详情
     */
    public List<GameChannelBean> getGameChannelBeans(String packageName) {
        return getInstance().getBoxStore()
                .boxFor(GameChannelBean.class)
                .query().equal(GameChannelBean_.packageName, packageName)
                .build()
                .find();
    }

    /**
     * 后台是否有适配配置
     */
    public boolean hasBackendConfig(String packageName) {
        // Unlike isSupportGame, the test name reports no backend config.
        if (TextUtils.equals("test_keymapping", packageName)) {
            return false;
        }
        // Same query as getGameChannelBeans, reduced to whether any row matched.
        return getInstance().getBoxStore()
                .boxFor(GameChannelBean.class)
                .query().equal(GameChannelBean_.packageName, packageName)
                .build()
                .find()
                .size() > 0;
    }
}

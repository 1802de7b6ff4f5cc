package com.tormeren.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.AppConfig;
import com.tormeren.backend.Backend;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameChannelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.objectbox.BoxStore;

@RunWith(RobolectricTestRunner.class)
public class GameScanIntentServiceTest {

    @Test
    public void storesGamesAndChannelsApartAndMarksTheInstalledOnes() throws Exception {
        // the application's main-process setup finishes on the main thread first
        for (int i = 0; i < 500 && !org.greenrobot.eventbus.EventBus.getDefault().isRegistered(RuntimeEnvironment.getApplication()); i++) {
            // Sleeps first and then idles, so work posted by the application's setup gets run. The
            // loop gives up after 500 × 10 ms, about 5 s.
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        Backend backend = new Backend();
        AppConfig.getInstance().setBaseUrl(backend.start());
        BoxStore store = DBManager.getInstance().getBoxStore();
        // All three boxes are emptied because the store outlives each test, so the exact counts
        // asserted below hold.
        store.boxFor(AllGameBean.class).removeAll();
        store.boxFor(GameChannelBean.class).removeAll();
        store.boxFor(GameBean.class).removeAll();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.tencent.tmgp.sgame";
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Only this package is installed. Of the stored games, it alone should become one of the
        // user's games.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        try {
            Intent request = new Intent().setAction("com.tormeren.main.service.action.request");
            // onHandleIntent is called directly on the test thread, so the scan has finished when
            // it returns. The finally stops the backend even if the scan throws.
            Robolectric.buildIntentService(GameScanIntentService.class, request).get().onHandleIntent(request);
        } finally {
            backend.stop();
        }

        List<AllGameBean> games = store.boxFor(AllGameBean.class).getAll();
        List<GameChannelBean> channels = store.boxFor(GameChannelBean.class).getAll();
        assertEquals(2, games.size());
        assertTrue(games.stream().allMatch(g -> g.title != null));
        assertEquals(3, channels.size());
        assertEquals(3, SPUtils.getInstance("sp_main").getInt("game_version"));
        List<GameBean> mine = store.boxFor(GameBean.class).getAll();
        assertEquals(1, mine.size());
        assertEquals("com.tencent.tmgp.sgame", mine.get(0).packageName);
        assertEquals("王者荣耀", mine.get(0).title);
        assertTrue(mine.get(0).installed);
        assertTrue(mine.get(0).updateAble);
    }
}

package com.tormeren.main.ui.sync.config;

import static com.tormeren.main.MainTestRig.freshGames;
import static com.tormeren.main.MainTestRig.install;
import static com.tormeren.main.MainTestRig.row;
import static com.tormeren.main.MainTestRig.settle;
import static com.tormeren.main.MainTestRig.startBackend;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.UserManager;
import com.tormeren.api.ConfigManager;
import com.tormeren.backend.Backend;
import com.tormeren.backend.MainRoutes;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.EntitySimpleConfig;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.data.bean.GameBean;
import com.tormeren.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncConfigTest {
    /**
     * The package the configs are saved under. setUp installs it and stores it as an installed
     * game.
     */
    private static final String GAME = "com.tencent.tmgp.pubgmhd";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        // Sharing and deleting act as this signed-in account. Cloud configs owned by other
        // accounts cannot be deleted.
        FZUserAccount account = new FZUserAccount();
        account.uid = "1001";
        account.sign = "my-sign";
        UserManager.getInstance().setAccount(account);
        freshGames();
        install(GAME);
        GameBean game = new GameBean();
        game.packageName = GAME;
        game.installed = true;
        DBManager.getInstance().getBoxStore().boxFor(GameBean.class).put(game);
        CFGEntity mine = ConfigManager.defaultGamepadEntity();
        mine.title = "我的配置";
        CFGEntityList local = new CFGEntityList();
        // slot 0 holds the default layout; the user's configs follow it
        local.gamepadList.add(ConfigManager.defaultGamepadEntity());
        local.gamepadList.add(mine);
        // the config store works off the main thread only
        Thread save = new Thread(() -> {
            try {
                ConfigManager.saveLocalConfig(local, GAME);
            } catch (java.io.IOException e) {
                // A Runnable cannot throw a checked exception, so the IOException is wrapped.
                throw new IllegalStateException(e);
            }
        });
        save.start();
        // Joined so the config file exists before any test opens the page.
        save.join();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Goes through the router so the intent carries the extras the activity reads. The activity is
     * then built from that recorded intent.
     */
    private static SyncConfigActivity open(boolean share) {
        ARouter.getInstance().build("/main/sync_config").withBoolean("sync_config_share", share)
                .navigation(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SyncConfigActivity.class, intent).setup().get();
    }

    /**
     * Unchecked cast; the item type comes from each call site's target type.
     */
    @SuppressWarnings("unchecked")
    private static <T> BaseQuickAdapter<T, ?> adapter(Activity activity, int id) {
        return (BaseQuickAdapter<T, ?>) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    @Test
    public void renameShareDownloadAndDelete() {
        SyncConfigActivity sync = open(false);
        RecyclerView localList = sync.findViewById(R.id.rv_local);
        RecyclerView cloudList = sync.findViewById(R.id.rv_cloud);
        BaseQuickAdapter<EntitySimpleConfig, ?> local = adapter(sync, R.id.rv_local);
        BaseQuickAdapter<CloudConfigBean, ?> cloud = adapter(sync, R.id.rv_cloud);
        // Two configs are stored but only one is listed locally, so the default in slot 0 is not
        // offered. The backend starts with one cloud config.
        waitUntil(() -> local.getData().size() == 1 && cloud.getData().size() == 1);

        row(localList, 0).findViewById(R.id.tv_action2).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("新配置");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "新配置".equals(local.getData().get(0).getName()));

        // shared: exported, uploaded and listed back among the cloud configs
        row(localList, 0).findViewById(R.id.tv_action).performClick();
        waitUntil(() -> cloud.getData().size() == 2);
        // The shared config is listed after the backend's existing one, under its new name.
        assertEquals("新配置", cloud.getData().get(1).title);

        // downloaded into the local file
        row(cloudList, 1).findViewById(R.id.tv_action).performClick();
        waitUntil(() -> "已下载到本地".equals(ShadowToast.getTextOfLatestToast()));

        // only one's own shared config can be deleted
        java.util.List<CloudConfigBean> shown = cloud.getData();
        row(cloudList, 0).findViewById(R.id.tv_delete).performClick();
        waitUntil(() -> "not your config".equals(ShadowToast.getTextOfLatestToast()));
        // the list is asked for again after a refusal
        waitUntil(() -> cloud.getData() != shown);
        // Row 1 is the config this account shared above, so this delete succeeds.
        row(cloudList, 1).findViewById(R.id.tv_delete).performClick();
        waitUntil(() -> cloud.getData().size() == 1);
        settle();
        row(localList, 0).findViewById(R.id.tv_delete).performClick();
        waitUntil(() -> local.getData().isEmpty());
    }

    @Test
    public void aCloudListAnsweredWithoutDataStillLetsAConfigBeShared() {
        // the first ask for the cloud list gets an answer with no data, once the page is up;
        // the routes then answer as usual
        java.util.concurrent.Semaphore answer = new java.util.concurrent.Semaphore(0);
        // Blocks until released, then restores the usual routes for later calls. Returning null
        // gives the answer with no data.
        backend.on("GET", "android/v1/config/cloud", r -> {
            answer.acquireUninterruptibly();
            MainRoutes.register(backend);
            return null;
        });
        SyncConfigActivity sync = open(false);
        RecyclerView localList = sync.findViewById(R.id.rv_local);
        BaseQuickAdapter<CloudConfigBean, ?> cloud = adapter(sync, R.id.rv_cloud);
        // Taken before the release, so a new list object shows the empty answer has been handled.
        java.util.List<CloudConfigBean> before = cloud.getData();
        answer.release();
        waitUntil(() -> cloud.getData() != before && localList.getAdapter().getItemCount() == 1);
        assertEquals(0, cloud.getData().size());

        // shared: uploaded and listed back among the cloud configs
        row(localList, 0).findViewById(R.id.tv_action).performClick();
        waitUntil(() -> cloud.getData().size() == 2);
        // Not renamed in this test, so it keeps its stored title.
        assertEquals("我的配置", cloud.getData().get(1).title);
    }

    @Test
    public void sharingForACallerHandsTheConfigBack() {
        SyncConfigActivity sync = open(true);
        RecyclerView localList = sync.findViewById(R.id.rv_local);
        waitUntil(() -> localList.getAdapter().getItemCount() == 1);
        row(localList, 0).findViewById(R.id.tv_action).performClick();
        // With the share flag set, the activity finishes with the config in its result.
        waitUntil(sync::isFinishing);
        Intent result = shadowOf(sync).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        assertEquals("我的配置", result.getStringExtra("community_send_config_name"));
        assertEquals(GAME, result.getStringExtra("community_send_game_package_name"));
        // Only checked for being non-empty.
        assertTrue(result.getStringExtra("community_send_config_id").length() > 0);
    }
}

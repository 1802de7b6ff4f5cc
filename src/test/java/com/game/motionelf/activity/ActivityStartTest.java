package com.game.motionelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.AppConfig;
import com.tormeren.backend.Backend;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.AdBean;
import com.tormeren.data.event.XiaoYouActiveEvent;
import com.tormeren.main.service.GameScanIntentService;
import com.tormeren.main.ui.main.MainActivity;
import com.tormeren.qiji.R;
import com.tormeren.qiji.fragment.AdFragment;
import com.tormeren.qiji.fragment.GuideFragment;
import com.tormeren.x5web.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The launch: splash, permissions, the ad from the backend stand-in, the guide, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {
    /**
     * The three permissions the launcher asks for. Granting all of them up front skips the request
     * dialogs.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the application's main-process setup (bus, kill receiver) finishes on the main thread
        for (int i = 0; i < 500 && !EventBus.getDefault().isRegistered(app); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // A fresh backend per test, with the base URL pointing at it before any screen starts.
        backend = new Backend();
        AppConfig.getInstance().setBaseUrl(backend.start());
        // The ad box and the default bus outlive a test in this process. Clearing them stops one
        // test's cached ad or sticky event from steering the next.
        DBManager.getInstance().getBoxStore().boxFor(AdBean.class).removeAll();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls for up to 1200 rounds of 20 ms, about 24 s, and advances the main clock 50 ms per
     * round so countdowns and delayed posts fire. The final assert fails if the condition still
     * does not hold.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }

    /** The next activity started by anyone, waiting for ARouter's interceptor thread. */
    private Intent nextActivity() throws Exception {
        // A one-slot array, because the lambda cannot assign a local. Once an intent is found it
        // is kept, so later polls do not consume a second started activity.
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private List<Intent> startedServices() {
        List<Intent> started = new ArrayList<>();
        // Drains the started-service queue. A later call sees only services started after this
        // one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i);
        }
        return started;
    }

    private static Fragment shown(ActivityController<ActivityStart> controller) {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void firstRunFetchesTheAdShowsTheGuideAndItsEndReachesTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class).setup();

        // the device service and the game scan start; the ad is fetched and cached
        List<Intent> services = startedServices();
        // The device service is started by class name, without an action.
        assertTrue(services.stream().anyMatch(i -> i.getAction() == null
                && "com.android.motionelf.FloatingWindow".equals(i.getComponent().getClassName())));
        assertTrue(services.stream().anyMatch(i -> GameScanIntentService.class.getName().equals(i.getComponent().getClassName())));
        await(() -> DBManager.getInstance().getBoxStore().boxFor(AdBean.class).count() == 1);
        assertEquals("https://app.example/event", DBManager.getInstance().getBoxStore().boxFor(AdBean.class).getAll().get(0).link);

        await(() -> shown(start) instanceof GuideFragment);
        ViewPager pager = shown(start).getView().findViewById(R.id.vp_guide);
        // Index 2 is the last guide page. Passing false skips the scroll animation.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // The last page is told apart by its "last" argument.
        Fragment last = shown(start).getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getBoolean("last")).findFirst().get();
        last.getView().findViewById(R.id.iv_detail).performClick();

        assertTrue(SPUtils.getInstance("sp_app").getBoolean("guide_show"));
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void allPermissionsGrantedStartTheMainFlowOnce() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(ActivityStart.class).setup();
        // one answer for the three permissions: the game scan is started once, not once per permission
        assertEquals(1, startedServices().stream()
                .filter(i -> GameScanIntentService.class.getName().equals(i.getComponent().getClassName())).count());
    }

    @Test
    public void cachedAdCountsDownOpensItsLinkAndSkipGoesOn() throws Exception {
        // With the guide marked as shown, the cached ad page comes up instead of the guide.
        SPUtils.getInstance("sp_app").put("guide_show", true);
        AdBean ad = new AdBean();
        ad.option = "splash";
        ad.image = backend.baseUrl() + "ad/splash.png";
        ad.link = "https://app.example/event";
        DBManager.getInstance().getBoxStore().boxFor(AdBean.class).put(ad);
        shadowOf(app).grantPermissions(PERMISSIONS);

        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class).setup();
        await(() -> shown(start) instanceof AdFragment);
        TextView jump = shown(start).getView().findViewById(R.id.tv_jump);
        // The skip label counts down from 3. The advancing clock brings it to 1.
        assertEquals(app.getString(R.string.jump_ad_, 3), jump.getText().toString());
        await(() -> app.getString(R.string.jump_ad_, 1).equals(jump.getText().toString()));

        jump.performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());

        // The ad is still cached, so a second launch shows it again.
        ActivityController<ActivityStart> again = Robolectric.buildActivity(ActivityStart.class).setup();
        await(() -> shown(again) instanceof AdFragment);
        shown(again).getView().findViewById(R.id.iv_ad).performClick();
        Intent web = nextActivity();
        // Other screens may be started before the web page, so those are skipped.
        while (!WebActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = nextActivity();
        }
        assertEquals("https://app.example/event", web.getStringExtra("web_url"));
    }

    @Test
    public void laterStartWithoutAnAdGoesStraightToTheMainScreen() throws Exception {
        SPUtils.getInstance("sp_app").put("guide_show", true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With the backend down, no ad is fetched and none is cached, so no ad page appears.
        backend.stop();
        Robolectric.buildActivity(ActivityStart.class).setup();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void deniedStorageAsksAgainOrExits() throws Exception {
        // The rationale flag is true only while the first launch asks, which brings up the dialog.
        // It is then reset, so the second launch takes the toast path. No permission is granted in
        // this test.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class).setup();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rationale);
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(start.get().isFinishing());

        // without a rationale to show, the app says where to allow it and closes
        ActivityController<ActivityStart> denied = Robolectric.buildActivity(ActivityStart.class).setup();
        assertEquals(app.getString(R.string.permission_denied_go_to_open), ShadowToast.getTextOfLatestToast());
        // The close is delayed, so a second of main-thread time is advanced first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(denied.get().isFinishing());
    }

    @Test
    public void activeDriverActionStoresTheFlagAndAsksTheServiceToActivate() {
        // Drops the services queued before this launch, so the check below sees only what this
        // intent starts.
        startedServices();
        Intent intent = new Intent(app, ActivityStart.class).putExtra("action", "active_driver");
        // Only create(): the "action" extra is handled there.
        Robolectric.buildActivity(ActivityStart.class, intent).create();

        assertTrue(SPUtils.getInstance("sp_main").getBoolean("sp_main_tcpip_have_able_to_active"));
        assertNotNull(EventBus.getDefault().getStickyEvent(XiaoYouActiveEvent.class));
        assertTrue(startedServices().stream().anyMatch(i -> "remote_action_driver_active_request".equals(i.getAction())
                && i.getBooleanExtra("remote_action_driver_active_request", false)));
    }
}

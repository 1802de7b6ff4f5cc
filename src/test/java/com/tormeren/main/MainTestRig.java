package com.tormeren.main;

import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tormeren.AppConfig;
import com.tormeren.backend.Backend;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The main module's tests: a fresh backend stand-in the app is pointed at, a host for one page,
 * and waiting for the app's IO threads and main looper to settle.
 */
public final class MainTestRig {

    /** Hosts one of MainActivity's pages, as its pager does, in the shared container layout. */
    public static class PageHost extends BaseToolbarActivity {
        @Override
        protected int getLayoutResId() {
            return R.layout.activity_fragment;
        }
    }

    /**
     * Starts a local backend and points the app's base URL at it before any page is built. The
     * caller owns it and must stop it.
     */
    public static Backend startBackend() throws IOException {
        Backend backend = new Backend();
        AppConfig.getInstance().setBaseUrl(backend.start());
        return backend;
    }

    /** The games the app keeps start empty, as on a new install (the store outlives each test). */
    public static void freshGames() {
        com.tormeren.data.DBManager.getInstance().getBoxStore().boxFor(com.tormeren.data.bean.GameBean.class).removeAll();
    }

    /** Takes back the device state a test posted, so the next test starts unconnected. */
    public static void forgetDevice() {
        xiaofei.library.hermeseventbus.HermesEventBus.getDefault().removeStickyEvent(com.tormeren.data.event.BluetoothConnectStateEvent.class);
        xiaofei.library.hermeseventbus.HermesEventBus.getDefault().removeStickyEvent(com.tormeren.data.event.DriverConnectEvent.class);
    }

    /**
     * Builds the host activity through setup (created, started, resumed), then adds the page to
     * fl_container. The settle makes the page's view exist before it is returned.
     */
    public static <T extends Fragment> T host(T page) {
        ActivityController<PageHost> controller = Robolectric.buildActivity(PageHost.class).setup();
        ActivityFragmentUtils.addFragment(controller.get().getSupportFragmentManager(), page, "page", R.id.fl_container);
        settle();
        return page;
    }

    /**
     * Runs up to 3000 rounds, each giving 50 ms of main-looper time and sleeping 10 ms. That is
     * about 30 s of real time before it fails. An exception from the condition counts as "not
     * yet", so the condition may touch views that don't exist yet.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        for (int i = 0; i < 3000; i++) {
            settle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                // not there yet
            }
        }
        fail("condition not met in time");
    }

    /** Lets the app run on for a while (main-thread time and real time for its IO threads). */
    public static void pause(int millis) {
        // Runs millis / 50 rounds, each with 50 ms of looper time but only 5 ms of real sleep.
        // pause(1000) gives 20 rounds: 1000 ms on the main thread and 100 ms of real time.
        // Anything under 50 does nothing.
        for (int i = 0; i < millis / 50; i++) {
            settle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An app the user installed, with a launcher entry. */
    public static void install(String packageName) {
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        pm.installPackage(info);
        // The launcher activity is named packageName + ".Main" and is exported with a
        // MAIN/LAUNCHER filter, so the package's launch intent resolves.
        android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".Main");
        android.content.pm.ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.exported = true;
        android.content.IntentFilter launcher = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Runs what the main thread has due, letting 50 ms of its time pass. */
    public static void settle() {
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Scrolls a list to its end, as the user does to get the next page. */
    public static void scrollToEnd(RecyclerView list) {
        // An empty adapter gives position -1.
        scrollTo(list, list.getAdapter().getItemCount() - 1);
    }

    /** Scrolls the row into view and answers it, for the user to tap. */
    public static View row(RecyclerView list, int position) {
        scrollTo(list, position);
        // The holder is null when the row was not laid out, and then this throws. Inside waitUntil
        // that counts as a retry.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user's pull-up on a refresh layout: it asks for the next page. */
    public static void pullUp(View layout) {
        long t = android.os.SystemClock.uptimeMillis();
        // Drags upward 500 px in total: 20 px, then 480 px. Every event shares down time t, the
        // moves come at t+1 and t+2, and the up comes at t+9.
        int[] ys = {600, 580, 100};
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 9, android.view.MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
        settle();
    }

    private static void scrollTo(RecyclerView list, int position) {
        // The settle applies pending adapter changes first. The list is then measured and laid out
        // by hand at a fixed 480×800, so rows around the position get view holders.
        settle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}

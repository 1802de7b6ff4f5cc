package com.tormeren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.game.motionelf.activity.ActivityStart;
import com.tormeren.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * The README's start command: FZApplication, then the launcher, under Robolectric, with the
 * backend stand-in up. It follows the screens for a few seconds and prints the one reached.
 * Not a test (surefire runs it only when named: -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend();
        // The base URL is set before the launcher is built, so its first requests reach the local
        // backend.
        AppConfig.getInstance().setBaseUrl(backend.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() takes the activity through create, start and resume.
        Activity screen = Robolectric.buildActivity(ActivityStart.class).setup().get();
        System.out.println("started: " + describe(screen));
        // 100 rounds of 50 ms sleep plus 100 ms of main-thread time: about 5 s of wall time and 10
        // s of looper time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Each started activity is built from its intent and becomes the current screen. The
            // earlier ones are left running.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("then: " + describe(screen));
            }
        }
        System.out.println("Screen reached: " + describe(screen));
        backend.stop();
    }

    private static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Only visible fragments are listed, so hidden back-stack pages do not show up.
                if (fragment.isVisible()) {
                    text.append(" / ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        return text.toString();
    }
}

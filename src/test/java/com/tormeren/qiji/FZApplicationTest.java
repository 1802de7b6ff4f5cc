package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.AppConfig;
import com.tormeren.baseProvider.DeviceBaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Checks what the application's onCreate sets up in the main process.
 */
@RunWith(RobolectricTestRunner.class)
public class FZApplicationTest {

    /** The main-process work runs on the main thread once the IO thread has found the process. */
    static void awaitMainProcess(FZApplication app) throws InterruptedException {
        // A bounded wait of at most 200 rounds of 10 ms. It returns quietly on timeout and leaves
        // the assertions to fail. Bus registration is the sign that setup ran.
        for (int i = 0; i < 200 && !HermesEventBus.getDefault().isRegistered(app); i++) {
            Thread.sleep(10);
            // Runs the main-thread work the IO thread posted meanwhile.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void onCreateSetsUpTheMainProcess() throws Exception {
        FZApplication app = (FZApplication) RuntimeEnvironment.getApplication();
        awaitMainProcess(app);

        assertEquals("https://api.app.example/", AppConfig.getInstance().getBaseUrl());
        assertTrue(HermesEventBus.getDefault().isRegistered(app));
        ShadowApplication shadow = shadowOf(app);
        boolean killReceiver = false;
        // Passes if any registered receiver's filter lists the kill action.
        for (ShadowApplication.Wrapper wrapper : shadow.getRegisteredReceivers()) {
            killReceiver |= wrapper.getIntentFilter().hasAction("kill_com_game_motionelf");
        }
        assertTrue(killReceiver);
        boolean killSent = false;
        // Expects onCreate to have sent a broadcast with this action.
        for (Intent intent : shadow.getBroadcastIntents()) {
            killSent |= "kill_com_tormeren_qiji".equals(intent.getAction());
        }
        assertTrue(killSent);
        // the route tables are registered: the device service's provider resolves by path
        assertNotNull((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation());
    }
}

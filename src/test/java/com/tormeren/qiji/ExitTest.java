package com.tormeren.qiji;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.data.event.ExitAppEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

import xiaofei.library.hermeseventbus.HermesEventBus;

/** Leaving the app: the exit event and the kill broadcast both stop the device service, the bus and the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private FZApplication app;

    /**
     * Volatile because checkExit runs on whichever thread calls System.exit, and the test thread
     * reads the flag afterwards.
     */
    private volatile boolean exited;
    private SecurityManager previous;

    @Before
    public void setUp() throws InterruptedException {
        app = (FZApplication) RuntimeEnvironment.getApplication();
        FZApplicationTest.awaitMainProcess(app);
        // A sticky event is posted so the exit path has one to clear; the exit test expects none
        // to be left afterwards.
        HermesEventBus.getDefault().postSticky(new DriverConnectEvent());
        // AppUtils.exitApp ends with System.exit: here it is seen and refused
        previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets everything else through, including the restore in
            // tearDown; only exit is refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                // Throwing makes System.exit fail instead of ending the JVM that runs the tests.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void tearDown() {
        // Restored so later tests in the same JVM are not affected by this manager.
        System.setSecurityManager(previous);
    }

    private boolean serviceKilled() {
        boolean asked = false;
        // getNextStartedService takes each intent off the queue, so every call sees only services
        // started since the previous call.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            asked |= "device_kill_service".equals(i.getAction());
        }
        return asked;
    }

    @Test
    public void exitEventStopsTheServiceTheBusAndTheProcess() {
        // Besides checking, this empties the queue of services started during setup, so the later
        // check sees only what the exit started.
        assertFalse(serviceKilled());
        HermesEventBus.getDefault().post(new ExitAppEvent());
        ShadowLooper.idleMainLooper();

        assertTrue(serviceKilled());
        assertNull(HermesEventBus.getDefault().removeStickyEvent(DriverConnectEvent.class));
        assertTrue(exited);
    }

    @Test
    public void killBroadcastDoesTheSame() {
        // The receiver runs when the main looper is idled; the refused exit surfaces there as a
        // SecurityException.
        app.sendBroadcast(new Intent("kill_com_game_motionelf"));
        try {
            ShadowLooper.idleMainLooper();
        } catch (SecurityException refusedExit) {
            // the process would end here
        }

        assertTrue(serviceKilled());
        assertTrue(exited);
    }
}

/*
 * Drives the FloatingWindow service under Robolectric the way the app does: actions go through the
 * ARouter "/float/provider" provider, which starts the service with intents, and deliver hands
 * those intents to the running controller. advance interleaves main-looper time with short real
 * sleeps so background threads also make progress, and await polls a condition through advance
 * before asserting it. Assertions read sticky EventBus events, the service's FloatIconManager
 * through reflection, posted notifications, and the bytes that GamepadStandIn and DriverStandIn
 * record. setUp waits for the application to register on the default bus and clears sticky events
 * before any service is built.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.FloatWindowSizeBean;
import com.tormeren.data.event.BluetoothBondConnectEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DeviceModeEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.data.event.DriverKeyEvent;
import com.tormeren.data.event.FlyMouseEvent;
import com.tormeren.data.event.UsbStateEvent;
import com.tormeren.devices.DriverStandIn;
import com.tormeren.devices.GamepadStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The device service as the app drives it: the provider's intents run through FloatingWindow. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
    /**
     * Filled in by setUp from Robolectric's runtime environment.
     */
    private Application app;
    /**
     * Null until startService runs; tearDown destroys it only when it is set.
     */
    private ServiceController<FloatingWindow> controller;
    private FloatingWindow service;

    /**
     * Runs before each test: waits for the application's bus registration, then resets shared bus
     * state.
     */
    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // the application's main-process setup (bus, kill receiver) finishes on the main thread
        for (int i = 0; i < 500 && !EventBus.getDefault().isRegistered(app); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The default EventBus is a static singleton, so sticky events left by an earlier test
        // would otherwise satisfy the await conditions below at once.
        EventBus.getDefault().removeAllStickyEvents();
        // Makes the shadow package manager report Bluetooth LE as present for the code under test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        // In the destroy-and-restart test the field already holds the second service, so only that
        // one is destroyed here.
        if (controller != null) {
            controller.destroy();
        }
    }

    private void startService() {
        // create() runs only onCreate; the service sees no onStartCommand until deliver hands it
        // an intent.
        controller = Robolectric.buildService(FloatingWindow.class).create();
        // Kept so icons() can read the private manager from this instance.
        service = controller.get();
    }

    /**
     * Reads the private field floatIconManager by reflection; renaming that field makes these
     * tests fail with NoSuchFieldException.
     */
    private FloatIconManager icons() throws ReflectiveOperationException {
        java.lang.reflect.Field field = FloatingWindow.class.getDeclaredField("floatIconManager");
        field.setAccessible(true);
        // The cast fails if the field's type no longer matches FloatIconManager.
        return (FloatIconManager) field.get(service);
    }

    private static DeviceBaseProvider provider() {
        // ARouter resolves the route to a provider instance; the cast throws if "/float/provider"
        // stops resolving to a DeviceBaseProvider.
        return (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
    }

    /** Hands the intents started for FloatingWindow on to the running service, as Android would. */
    private void deliver() {
        Intent intent;
        // getNextStartedService removes each intent from the shadow queue as it is read, so every
        // queued intent is consumed once, in the order it was started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents meant for any other component are taken off the queue and dropped, not
            // delivered.
            if (new ComponentName(app, FloatingWindow.class).equals(intent.getComponent())) {
                // startCommand with flags 0 and start id 0 calls onStartCommand on the same
                // service instance the controller created.
                controller.withIntent(intent).startCommand(0, 0);
            }
        }
    }

    /** Lets the clock run: the main looper in steps, the background threads in real time. */
    private void advance(long millis) throws InterruptedException {
        // Works in 50 ms steps that round up: advance(120) takes three steps (0, 50, 100) and so
        // moves the looper 150 ms and sleeps 15 ms of real time.
        for (long done = 0; done < millis; done += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The short real sleep lets background threads run between looper steps.
            Thread.sleep(5);
            // Delivers after every step, so intents started from looper callbacks reach the
            // service within the same call.
            deliver();
        }
    }

    /**
     * Allows up to 300 rounds of advance(50), which is 15 seconds of looper time and at least 1.5
     * seconds of real time.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            advance(50);
        }
        // Checks the condition once more, so a wait that ran out fails here, with no message.
        assertTrue(condition.call());
    }

    @Test
    public void eachActionFamilyReachesItsHandler() throws Exception {
        // The provider's actions below need a running service to be delivered to.
        startService();
        // the notification is up as soon as the service runs
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Passes device mode 1 as the "device_mode" extra; the service must both post the sticky
        // DeviceModeEvent and update the icon manager.
        provider().sendAction(app, "remote_action_change_device_mode", "device_mode", 1);
        provider().sendRemoteAction(app, "float_window_action_show_adjust_config");
        // One deliver() call hands both queued intents to the service, in the order they were
        // sent.
        deliver();

        // getStickyEvent returns null if no DeviceModeEvent was posted, so a missed action fails
        // here with a NullPointerException.
        assertEquals(1, EventBus.getDefault().getStickyEvent(DeviceModeEvent.class).deviceMode);
        assertEquals(1, icons().deviceMode);
        assertEquals("float_window_action_show_adjust_config", icons().lastAction);
    }

    /** A service destroyed and started again leaves only the new float-window owner on the bus. */
    @Test
    public void aDestroyedServiceTakesItsFloatWindowOwnerOffTheBus() throws Exception {
        // The first service's manager is kept so its bus registration can be checked after
        // destroy.
        startService();
        FloatIconManager first = icons();
        controller.destroy();
        startService();
        // The destroyed instance's manager must have left the default bus, or it would go on
        // receiving events.
        assertFalse(EventBus.getDefault().isRegistered(first));
        // Both checks are on the same default bus, so the old and the new owner are told apart
        // only by object identity.
        assertTrue(EventBus.getDefault().isRegistered(icons()));
    }

    @Test
    public void gamepadIsFoundBondedConnectedAndHeard() throws Exception {
        // The gamepad is created before the service so it is there when the scan starts.
        GamepadStandIn pad = new GamepadStandIn(app, "Motion q1", "AA:BB:CC:DD:EE:01", "V5.7.4.1");
        startService();

        connect(pad);
        // Waits until the sticky connection state reports connected with the same firmware version
        // the gamepad was built with.
        await(() -> {
            BluetoothConnectStateEvent state = EventBus.getDefault().getStickyEvent(BluetoothConnectStateEvent.class);
            return state != null && state.connected && "V5.7.4.1".equals(state.firmwareVersion);
        });
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Reads the notification posted under id 4097; a null here means no such notification was
        // posted.
        Notification shown = shadowOf(notifications).getNotification(4097);
        assertEquals(app.getString(com.tormeren.float_window.R.string.device_mapping_connected),
                shadowOf(shown).getContentText().toString());

        // the mode command, resent until the gamepad has it
        provider().sendAction(app, "device_uart_test");
        deliver();
        // Arrays.equals needs a written packet exactly these three bytes long, not just one that
        // starts with them.
        await(() -> containsPacket(pad.written(), new byte[]{(byte) 0xAC, (byte) 0x89, 0x00}));

        // a status notification: USB state 0x44 in byte 9, T mode (1) in byte 11, touch on (FD)
        byte[] status = new byte[20];
        status[0] = (byte) 0xAC;
        status[1] = (byte) 0xC0;
        status[9] = 0x44;
        status[11] = 1;
        status[18] = (byte) 0xFD;
        // Sends the status bytes to the service as a notification from the gamepad.
        pad.notify(status);
        // The third check reads the sticky connection state without a null check; it was already
        // posted while connect waited.
        await(() -> EventBus.getDefault().getStickyEvent(UsbStateEvent.class) != null
                && EventBus.getDefault().getStickyEvent(DeviceModeEvent.class) != null
                && EventBus.getDefault().getStickyEvent(BluetoothConnectStateEvent.class).isTMode());
        assertEquals(0x44, EventBus.getDefault().getStickyEvent(UsbStateEvent.class).usbState);
        assertEquals(1, EventBus.getDefault().getStickyEvent(DeviceModeEvent.class).deviceMode);

        // in T mode a config goes to the gamepad as checksummed 20-byte pages, in order
        upload(pad, config());
        // Keeps only the upload pages, in the order they were written.
        List<byte[]> pages = pagesOf(pad.written());
        // The list starts with the start page and ends with the stop page; everything between them
        // is a data page.
        assertEquals(0x52, pages.get(0)[0]);
        assertEquals(0x53, pages.get(pages.size() - 1)[0]);
        for (int i = 1; i < pages.size() - 1; i++) {
            byte[] page = pages.get(i);
            assertEquals(0x51, page[0]);
            // Data page i carries block (i-1)/8 and index (i-1)%8; the tenth data page, i = 10,
            // has block 1 and index 1, so blocks hold eight pages each.
            assertEquals((i - 1) / 8, page[1]);
            assertEquals((i - 1) % 8, page[2]);
            // Bytes 0 to 18 are summed as a Java byte, so the total wraps modulo 256 and must
            // equal the checksum in byte 19.
            byte sum = 0;
            for (int j = 0; j < 19; j++) {
                sum += page[j];
            }
            assertEquals(sum, page[19]);
        }
    }

    @Test
    public void tModeConfigWithElevenKeysKeepsTheSubKeysAtTheirOffset() throws Exception {
        // A different address from the other gamepad test.
        GamepadStandIn pad = new GamepadStandIn(app, "Motion q1", "AA:BB:CC:DD:EE:02", "V5.7.4.1");
        startService();
        connect(pad);
        byte[] status = new byte[20];
        status[0] = (byte) 0xAC;
        status[1] = (byte) 0xC0;
        // Only the mode byte is set: USB state and touch stay zero, and the test waits for T mode
        // alone.
        status[11] = 1;
        pad.notify(status);
        await(() -> EventBus.getDefault().getStickyEvent(BluetoothConnectStateEvent.class) != null
                && EventBus.getDefault().getStickyEvent(BluetoothConnectStateEvent.class).isTMode());

        // the A key is a sub-key; keys 5..15 (type 3) are one more than the 10 slots of the key area
        CFGEntity config = config();
        // Adds eleven keys, ids 5 to 15, all of type 3.
        for (int id = 5; id <= 15; id++) {
            CFGPropertyKey key = new CFGPropertyKey();
            key.key_id = id;
            key.type = 3;
            config.keyList.add(key);
        }
        upload(pad, config);
        // header 16, sticks 9 + 9, keys 80: the sub-keys start at layout byte 114 (page 7, byte 2)
        byte[] page = pagesOf(pad.written()).get(1 + 114 / 16);
        // Each page puts three header bytes (type, block, index) before its layout bytes, so
        // layout byte 114 sits at page[3 + 2] = page[5]; the 4 here and the 1 below equal the A
        // key's key_id and type in config().
        assertEquals(4, page[3 + 114 % 16]);
        assertEquals(1, page[3 + 115 % 16]);
    }

    /** Scans, bonds and opens the link to the gamepad stand-in. */
    private void connect(GamepadStandIn pad) throws Exception {
        // Asks the service to scan, with "connection_type" set to true.
        provider().sendAction(app, "device_scan_request", "connection_type", true);
        deliver();
        // Registered before the scan results arrive, so the bond request event cannot be missed.
        BondWatch bond = new BondWatch();
        EventBus.getDefault().register(bond);
        // advertise is retried through await until it reports true.
        await(() -> pad.advertise(-50, true));
        await(() -> bond.requested);
        // The bond is accepted only after the app has asked for it.
        pad.acceptBond();
        // HID connection first, then the GATT link, the order the service expects them in.
        await(pad::hidConnected);
        await(pad::acceptGattConnection);
    }

    /** Sends the window size and the config, and waits for the last layout page on the gamepad. */
    private void upload(GamepadStandIn pad, CFGEntity config) throws Exception {
        // The window size is sent before the config, within the same deliver() call.
        FloatWindowSizeBean size = new FloatWindowSizeBean();
        size.floatWindowStartPosition = new int[]{0, 0};
        size.floatWindowWidth = 1920;
        size.floatWindowHeight = 1080;
        provider().sendAction(app, "remote_action_mappingicon_size", "remote_action_mappingicon_size", size);
        provider().sendAction(app, "remote_action_config", "remote_action_config", config);
        deliver();
        // Waits for a 20-byte write starting with 0x53, the stop page that ends an upload.
        await(() -> pad.written().stream().anyMatch(p -> p.length == 20 && p[0] == 0x53));
    }

    @Test
    public void driverLinkAnnouncesTakesFramesAndReportsKeysAndMouse() throws Exception {
        // The version 300 given here is the one the await below checks DriverConnectEvent for.
        DriverStandIn driver = new DriverStandIn(300, "com.tencent.tmgp.sgame");
        // Puts the DriverStandIn's port in the system property "motionelf.driver.port"; the
        // finally block clears it again.
        System.setProperty("motionelf.driver.port", String.valueOf(driver.port()));
        // Registered before the service starts, so no key or mouse report is missed.
        DriverWatch watch = new DriverWatch();
        EventBus.getDefault().register(watch);
        // The try and finally make sure the property, the bus registration and the driver are
        // released even when an assertion fails.
        try {
            startService();
            FloatWindowSizeBean size = new FloatWindowSizeBean();
            size.floatWindowStartPosition = new int[]{0, 0};
            size.floatWindowWidth = 1920;
            size.floatWindowHeight = 1080;
            provider().sendAction(app, "remote_action_mappingicon_size", "remote_action_mappingicon_size", size);
            // Turns on the driver link, sending true under "remote_action_driver_active_request".
            provider().sendAction(app, "remote_action_driver_active_request", "remote_action_driver_active_request", true);
            deliver();
            // Waits for the connection event marked as coming from the driver and carrying the
            // driver's version.
            await(() -> {
                DriverConnectEvent state = EventBus.getDefault().getStickyEvent(DriverConnectEvent.class);
                return state != null && state.connectByDriver && state.driverVersion == 300;
            });
            // queued until the version came: rotation, init, then the screen size
            await(() -> indexOf(driver.received(), 0x0A) >= 0);
            int rotation = indexOf(driver.received(), 0x06);
            int init = indexOf(driver.received(), 0x43);
            byte[] screen = driver.received().get(indexOf(driver.received(), 0x0A));
            // The rotation frame (0x06) comes before the init frame (0x43), which comes before the
            // screen-size frame (0x0A).
            assertTrue(rotation >= 0 && rotation < init && init < indexOf(driver.received(), 0x0A));
            assertEquals(0x10, driver.received().get(init)[1]);
            // The width is read little-endian from bytes 2 and 3: 1920 is 0x0780, so screen[2] is
            // 0x80 and screen[3] is 0x07; masking with 0xFF keeps 0x80 from turning into -128.
            assertEquals(DeviceProtocol.getScreenWidth(), (screen[2] & 0xFF) | (screen[3] & 0xFF) << 8);

            // a config outside T mode is relayed through the driver: 0x90 first, then its packets
            provider().sendAction(app, "remote_action_config", "remote_action_config", config());
            deliver();
            // Waits for a frame whose first byte, read unsigned, is 0xA1.
            await(() -> driver.received().stream().anyMatch(f -> (f[0] & 0xFF) == 0xA1));
            int reset = indexOf(driver.received(), 0x90);
            // The 0x90 frame has to come before the 0xA1 frame.
            assertTrue(reset >= 0 && reset < indexOf(driver.received(), 0xA1));
            // A 0xC0 frame must also follow the 0x90 frame.
            assertTrue(indexOf(driver.received(), 0xC0) > reset);

            driver.sendKey(4, false);
            // The mouse position is given as fractions of the screen, 0.5 across and 0.25 down.
            driver.sendMouse(1, 0.5f, 0.25f, true);
            // Both reports come back as events on the default bus, caught by the DriverWatch.
            await(() -> watch.key != null && watch.mouse != null);
            assertEquals(4, watch.key.keyId);
            // The fractions come back as pixels: on a 1920-by-1080 screen x is 960 and y is 270,
            // within a tolerance of 1.
            assertEquals(DeviceProtocol.getScreenWidth() / 2, watch.mouse.x, 1);
            assertEquals(DeviceProtocol.getScreenHeight() / 4, watch.mouse.y, 1);
            assertTrue(watch.mouse.show);
        } finally {
            // Unregisters first, so no report reaches the watch after the test ends.
            EventBus.getDefault().unregister(watch);
            System.clearProperty("motionelf.driver.port");
            driver.close();
        }
    }

    /**
     * Returns the position of the first frame whose first byte, read unsigned, equals first, or -1
     * when there is none.
     */
    private static int indexOf(List<byte[]> frames, int first) {
        for (int i = 0; i < frames.size(); i++) {
            // Masking with 0xFF lets values above 0x7F match: the signed byte for 0xA1 is -95,
            // which without the mask never equals 0xA1.
            if ((frames.get(i)[0] & 0xFF) == first) {
                return i;
            }
        }
        return -1;
    }

    /** The driver's key and mouse reports as the app posts them. */
    public static class DriverWatch {
        /**
         * Both fields are volatile because they are set on the thread that posts the event and
         * read by the test thread polling in await.
         */
        volatile DriverKeyEvent key;
        volatile FlyMouseEvent mouse;

        @Subscribe
        public void onEvent(DriverKeyEvent event) {
            key = event;
        }

        @Subscribe
        public void onEvent(FlyMouseEvent event) {
            mouse = event;
        }
    }

    /** Sees the app ask the gamepad to bond. */
    public static class BondWatch {
        volatile boolean requested;

        @Subscribe
        public void onEvent(BluetoothBondConnectEvent event) {
            // The |= keeps the flag true once a state-1 event has arrived, even if later events
            // carry other states.
            requested |= event.state == 1;
        }
    }

    /** A gamepad config with the left stick and the A key. */
    static CFGEntity config() {
        // Tests rely on the A key's id 4 and the left stick's id 240 given here.
        CFGEntity entity = new CFGEntity();
        entity.title = "pubg";
        CFGPropertyJS stick = new CFGPropertyJS();
        stick.key_id = 240;
        stick.type = 1;
        stick.radius = 60;
        stick.x = 0.2f;
        stick.y = 0.7f;
        entity.jsList.add(stick);
        CFGPropertyKey a = new CFGPropertyKey();
        a.key_id = 4;
        a.type = 1;
        a.sub_type = 0;
        a.x = 0.8f;
        a.y = 0.6f;
        entity.keyList.add(a);
        return entity;
    }

    private static boolean containsPacket(List<byte[]> packets, byte[] packet) {
        // Matches whole packets only, with equal length and equal bytes.
        return packets.stream().anyMatch(p -> Arrays.equals(p, packet));
    }

    /** The config upload: start (0x52), pages (0x51), stop (0x53); other writes may come between. */
    private static List<byte[]> pagesOf(List<byte[]> written) {
        // Keeps 20-byte writes whose first byte is 0x51, 0x52 or 0x53 and skips everything else,
        // keeping the order they were written in.
        List<byte[]> upload = new java.util.ArrayList<>();
        for (byte[] p : written) {
            if (p.length == 20 && (p[0] == 0x51 || p[0] == 0x52 || p[0] == 0x53)) {
                upload.add(p);
            }
        }
        return upload;
    }
}

package com.tormeren.apex_space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.PopupWindow;

import com.android.motionelf.FloatingWindow;
import com.tormeren.apex_space.ui.SpaceHomeSettingLedColorActivity;
import com.tormeren.apex_space.util.ColorGradient;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.data.event.BluetoothBondConnectEvent;
import com.tormeren.devices.GamepadStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.ui.SpaceSettingKeyActivity;
import com.tormeren.apex_space.ui.SpaceSettingSaveActivity;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import xiaofei.library.hermeseventbus.HermesEventBus;

/** The Apex space screens, reached from its home page with an Apex connected. */
@RunWith(RobolectricTestRunner.class)
public class ApexSpaceTest {

    @Before
    public void setUp() throws Exception {
        // Mounted storage lets the save screen write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // an earlier test's app, terminating, unregistered the process-wide device state
        if (!EventBus.getDefault().isRegistered(DeviceStateManager.getInstance())) {
            EventBus.getDefault().register(DeviceStateManager.getInstance());
        }
        BluetoothConnectStateEvent connected = new BluetoothConnectStateEvent(true);
        connected.name = "Apex";
        // The home page reads this sticky state to treat an Apex as connected. One test removes
        // it.
        HermesEventBus.getDefault().postSticky(connected);
    }

    /**
     * Up to 3000 rounds of 10 ms. One more idle after the loop runs the work posted by the last
     * change before the final check.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home page ("/apex/home"), then the button with the given id. */
    private static Activity fromHome(int button) throws Exception {
        ARouter.getInstance().build("/apex/home").navigation();
        // ARouter starts the home page from the application, so the intent is queued on the
        // application's shadow.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity homeActivity = build(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home);
        homeActivity.findViewById(button).performClick();
        // The home activity starts the next screen itself, so the intent sits on its own shadow.
        Intent next = shadowOf(homeActivity).getNextStartedActivity();
        return build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** A 14-byte pad report with the given key numbers held (byte 4: keys 0-7, byte 5: keys 8-15). */
    private static void report(int... keys) {
        // Key numbers map to bits: key 9 sets bit 1 of value[5], and key 4 sets bit 4 of value[4].
        byte[] value = new byte[14];
        for (int key : keys) {
            value[4 + key / 8] |= 1 << (key % 8);
        }
        HermesEventBus.getDefault().post(new BluetoothDeviceOperateEvent(value, null));
        ShadowLooper.idleMainLooper();
    }

    private static String keyRow(Activity keys, int index) {
        return (String) ((ListView) keys.findViewById(R.id.lv_keys)).getAdapter().getItem(index);
    }

    /** Taps a key row; answers the key-select screen opened for it. */
    private static SpaceSettingKeyActivity selectKey(Activity keys, int index) {
        ListView list = keys.findViewById(R.id.lv_keys);
        // The row index serves as both position and id.
        list.performItemClick(null, index, index);
        // Only peeks, so returnResult can still take the same request and its code.
        Intent intent = shadowOf(keys).peekNextStartedActivityForResult().intent;
        return build(SpaceSettingKeyActivity.class, intent);
    }

    private static void returnResult(Activity caller, Activity callee) {
        // The result has to answer the request the caller made, so that request is consumed here.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void settingsButtonWarnsWhenNoConnectStateWasEverPosted() throws Exception {
        HermesEventBus.getDefault().removeStickyEvent(BluetoothConnectStateEvent.class);
        ARouter.getInstance().build("/apex/home").navigation();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.support.v4.app.FragmentActivity homeActivity = (android.support.v4.app.FragmentActivity)
                build(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home);
        homeActivity.findViewById(R.id.tv_setting_key).performClick();
        ShadowLooper.idleMainLooper();
        // not connected: the first tap warns, and starts nothing
        assertTrue(homeActivity.getSupportFragmentManager().findFragmentByTag("space_home_warn") != null);
        // Nothing was started by the warning tap.
        assertEquals(null, shadowOf(homeActivity).getNextStartedActivity());
    }

    @Test
    public void keyChosenOnKeySelectComesBack() throws Exception {
        Activity keys = fromHome(R.id.tv_setting_key);
        assertEquals("A → A", keyRow(keys, 4));
        SpaceSettingKeyActivity select = selectKey(keys, 4);
        assertEquals("A", ((TextView) select.findViewById(R.id.tv_title)).getText().toString());
        // Pressing a pad key on the select screen chooses it and closes the screen.
        report(5);
        assertTrue(select.isFinishing());
        returnResult(keys, select);
        assertEquals("A → B", keyRow(keys, 4));

        // "recover" puts the key back
        SpaceSettingKeyActivity recover = selectKey(keys, 4);
        recover.findViewById(R.id.tv_recover).performClick();
        returnResult(keys, recover);
        assertEquals("A → A", keyRow(keys, 4));
    }

    @Test
    public void settingsAreSavedToAnApexFileAndImportedAgain() throws Exception {
        Activity keys = fromHome(R.id.tv_setting_key);
        SpaceSettingKeyActivity select = selectKey(keys, 0);
        report(9);
        returnResult(keys, select);
        // Row 0 now maps to the key reported as number 9.
        assertEquals("上 → START", keyRow(keys, 0));

        keys.findViewById(R.id.tv_save).performClick();
        Intent saveIntent = shadowOf(keys).peekNextStartedActivityForResult().intent;
        SpaceSettingSaveActivity save = build(SpaceSettingSaveActivity.class, saveIntent);
        TextView name = save.findViewById(R.id.et_text_name);
        assertEquals(save.getString(R.string.my_setting), name.getText().toString());
        // A name of spaces only is refused like an empty one, and the screen stays open.
        name.setText("  ");
        save.findViewById(R.id.tv_save).performClick();
        assertEquals(save.getString(R.string.config_name_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
        name.setText("Race");
        save.findViewById(R.id.tv_save).performClick();
        assertTrue(save.isFinishing());
        // The saved file is named after the package and the config name, with the .apex extension,
        // under the shared cfg folder.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/cfg/"
                + RuntimeEnvironment.getApplication().getPackageName() + ".Race.apex");
        assertTrue(file.isFile());
        returnResult(keys, save);
        assertEquals("Race", ((TextView) keys.findViewById(R.id.tv_config_name)).getText().toString());

        // a fresh screen starts from the default and imports the saved one
        Activity fresh = fromHome(R.id.tv_setting_key);
        assertEquals("上 → 上", keyRow(fresh, 0));
        fresh.findViewById(R.id.tv_import).performClick();
        Intent importIntent = shadowOf(fresh).peekNextStartedActivityForResult().intent;
        // The import list starts with the default setting, followed by the saved names.
        assertEquals(Arrays.asList(fresh.getString(R.string.default_setting), "Race"),
                Arrays.asList(importIntent.getStringArrayExtra("list_string")));
        SpaceSettingKeyActivity list = build(SpaceSettingKeyActivity.class, importIntent);
        RecyclerView names = list.findViewById(R.id.rv_content);
        // Idling lets the list lay out, so view holders exist.
        ShadowLooper.idleMainLooper();
        // Position 1 is the saved "Race" config.
        names.findViewHolderForAdapterPosition(1).itemView.performClick();
        returnResult(fresh, list);
        assertEquals("上 → START", keyRow(fresh, 0));
        assertEquals("Race", ((TextView) fresh.findViewById(R.id.tv_config_name)).getText().toString());
    }

    @Test
    public void macroRecordsPressesWithDurationsUpToTheRowLimit() throws Exception {
        Activity keys = fromHome(R.id.tv_setting_key);
        SpaceSettingKeyActivity select = selectKey(keys, 4);
        // This button switches the row to macro recording.
        select.findViewById(R.id.tv_setting).performClick();
        returnResult(keys, select);
        ListView macro = keys.findViewById(R.id.lv_macro);
        assertEquals(View.VISIBLE, macro.getVisibility());

        report(4);
        // the main thread keeps handling the timer's messages while the key is held, as on a device
        for (int i = 0; i < 12; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        report();
        waitFor(() -> ((SpaceMacroActionBean) macro.getAdapter().getItem(0)).getDuration() >= 50);
        assertEquals(Arrays.asList(4), ((SpaceMacroActionBean) macro.getAdapter().getItem(0)).getPressedKeys());
        // The press and the release make two steps.
        assertEquals(2, macro.getAdapter().getCount());
        // the same state again is no new step
        report();
        assertEquals(2, macro.getAdapter().getCount());

        // Alternating two keys makes every report a new state. Recording stops at 21 rows, the
        // list is hidden, and the row shows the macro count.
        for (int i = 0; i < 30; i++) {
            report(i % 2 == 0 ? 5 : 6);
        }
        assertEquals(21, macro.getAdapter().getCount());
        assertEquals(View.GONE, macro.getVisibility());
        assertEquals("A → " + keys.getString(R.string.space_setting_key_macro, 21), keyRow(keys, 4));
    }

    /** Hands the intents started for the device service on to it, as Android would. */
    private static void deliver(ServiceController<FloatingWindow> service) {
        // Drains the started-service queue. Only intents for FloatingWindow are handed on; the
        // rest are dropped.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), FloatingWindow.class).equals(intent.getComponent())) {
                service.withIntent(intent).startCommand(0, 0);
            }
        }
    }

    /**
     * Up to 2000 rounds. Each advances the main clock 50 ms and delivers the service intents
     * queued meanwhile.
     */
    private static void await(ServiceController<FloatingWindow> service, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            deliver(service);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static long count(List<byte[]> written, byte[] frame) {
        // Counts exact byte-for-byte writes of one frame.
        return written.stream().filter(w -> Arrays.equals(w, frame)).count();
    }

    /**
     * The last 20-byte frame written with the given first byte, or null if there is none.
     */
    private static byte[] last(List<byte[]> written, int type) {
        byte[] found = null;
        for (byte[] w : written) {
            if (w.length == 20 && (w[0] & 0xFF) == type) {
                found = w;
            }
        }
        return found;
    }

    private static void assertSum(byte[] frame) {
        // Bytes 0 to 18 summed with byte wrap-around must equal byte 19.
        byte sum = 0;
        for (int i = 0; i < 19; i++) {
            sum += frame[i];
        }
        assertEquals(sum, frame[19]);
    }

    /** Sees the app ask the gamepad to bond. */
    public static class BondWatch {
        /**
         * Volatile, because the event may be delivered on a thread other than the one polling.
         */
        volatile boolean requested;

        @Subscribe
        public void onEvent(BluetoothBondConnectEvent event) {
            // Once a request is seen, the flag stays true.
            requested |= event.state == 1;
        }
    }

    @Test
    public void ledFramesGoThroughTheServiceToTheGamepadAndItsAckEndsTheSend() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A leftover connected state would satisfy the final wait below before the gamepad is
        // connected.
        EventBus.getDefault().removeAllStickyEvents();
        // Bluetooth LE has to be reported present for the service to scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        GamepadStandIn pad = new GamepadStandIn(app, "Motion apex", "AA:BB:CC:DD:EE:03", "V1.0.0.1");
        ServiceController<FloatingWindow> service = Robolectric.buildService(FloatingWindow.class).create();
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendAction(app, "device_scan_request", "connection_type", true);
        deliver(service);
        BondWatch bond = new BondWatch();
        HermesEventBus.getDefault().register(bond);
        // Each step needs the one before it: advertise, the bond request, the bond, HID, GATT,
        // then the connected state.
        await(service, () -> advertise(pad));
        await(service, () -> bond.requested);
        HermesEventBus.getDefault().unregister(bond);
        pad.acceptBond();
        await(service, pad::hidConnected);
        await(service, pad::acceptGattConnection);
        await(service, () -> {
            BluetoothConnectStateEvent state = EventBus.getDefault().getStickyEvent(BluetoothConnectStateEvent.class);
            return state != null && state.connected;
        });

        // the page asks the gamepad for its lights: 0x2F, LED 0xFF, the sum in byte 19
        Activity led = fromHome(R.id.tv_setting_led);
        await(service, () -> last(pad.written(), 0x2F) != null);
        byte[] query = last(pad.written(), 0x2F);
        assertEquals((byte) 0xFF, query[1]);
        assertSum(query);

        // colour one from the colour screen: the last swatch opens it
        led.findViewById(R.id.sslv_view_layout_color_1).findViewById(R.id.al_layout_type).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView swatches = popup.getContentView().findViewById(R.id.rv_game_type);
        // The popup's list is never laid out by itself. Measuring and laying it out creates the
        // view holder at position 7.
        swatches.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        swatches.layout(0, 0, 800, 800);
        swatches.findViewHolderForAdapterPosition(7).itemView.performClick();
        Intent pick = shadowOf(led).getNextStartedActivityForResult().intent;
        SpaceHomeSettingLedColorActivity colour = build(SpaceHomeSettingLedColorActivity.class, pick);
        ((android.widget.SeekBar) colour.findViewById(R.id.sb_color)).setProgress(500);
        colour.findViewById(R.id.tv_confirm).performClick();
        shadowOf(led).receiveResult(pick, shadowOf(colour).getResultCode(), shadowOf(colour).getResultIntent());
        // The colour the test expects the picker to give for progress 500.
        int picked = new ColorGradient().getColorAt(0.5f);

        led.findViewById(R.id.tv_apply).performClick();
        await(service, () -> last(pad.written(), 0x20) != null);
        byte[] apply = last(pad.written(), 0x20);
        // The picked colour goes out as red, green and blue in bytes 5 to 7.
        assertEquals(1, apply[1]);
        assertEquals((byte) Color.red(picked), apply[5]);
        assertEquals((byte) Color.green(picked), apply[6]);
        assertEquals((byte) Color.blue(picked), apply[7]);
        assertSum(apply);

        // a resend request repeats the frame; the ack ends the send
        pad.notify(new byte[]{(byte) 0xAA, (byte) 0xEE, apply[18], 0});
        await(service, () -> count(pad.written(), apply) == 2);
        pad.notify(new byte[]{(byte) 0xAA, (byte) 0xCC, apply[18], 0});
        await(service, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // After the ack the frame is not sent again, so the count stays at 2.
        assertEquals(2, count(pad.written(), apply));
        // Destroyed, so the service does not outlive the test.
        service.destroy();
    }

    private static boolean advertise(GamepadStandIn pad) {
        try {
            return pad.advertise(-50, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

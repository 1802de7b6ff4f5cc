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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BluetoothConnectStateEvent connected = new BluetoothConnectStateEvent(true);
        connected.name = "Apex";
        HermesEventBus.getDefault().postSticky(connected);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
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
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity homeActivity = build(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home);
        homeActivity.findViewById(button).performClick();
        Intent next = shadowOf(homeActivity).getNextStartedActivity();
        return build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** A 14-byte pad report with the given key numbers held (byte 4: keys 0-7, byte 5: keys 8-15). */
    private static void report(int... keys) {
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
        list.performItemClick(null, index, index);
        Intent intent = shadowOf(keys).peekNextStartedActivityForResult().intent;
        return build(SpaceSettingKeyActivity.class, intent);
    }

    private static void returnResult(Activity caller, Activity callee) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void keyChosenOnKeySelectComesBack() throws Exception {
        Activity keys = fromHome(R.id.tv_setting_key);
        assertEquals("A → A", keyRow(keys, 4));
        SpaceSettingKeyActivity select = selectKey(keys, 4);
        assertEquals("A", ((TextView) select.findViewById(R.id.tv_title)).getText().toString());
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
        assertEquals("上 → START", keyRow(keys, 0));

        keys.findViewById(R.id.tv_save).performClick();
        Intent saveIntent = shadowOf(keys).peekNextStartedActivityForResult().intent;
        SpaceSettingSaveActivity save = build(SpaceSettingSaveActivity.class, saveIntent);
        TextView name = save.findViewById(R.id.et_text_name);
        assertEquals(save.getString(R.string.my_setting), name.getText().toString());
        name.setText("  ");
        save.findViewById(R.id.tv_save).performClick();
        assertEquals(save.getString(R.string.config_name_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
        name.setText("Race");
        save.findViewById(R.id.tv_save).performClick();
        assertTrue(save.isFinishing());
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
        assertEquals(Arrays.asList(fresh.getString(R.string.default_setting), "Race"),
                Arrays.asList(importIntent.getStringArrayExtra("list_string")));
        SpaceSettingKeyActivity list = build(SpaceSettingKeyActivity.class, importIntent);
        RecyclerView names = list.findViewById(R.id.rv_content);
        ShadowLooper.idleMainLooper();
        names.findViewHolderForAdapterPosition(1).itemView.performClick();
        returnResult(fresh, list);
        assertEquals("上 → START", keyRow(fresh, 0));
        assertEquals("Race", ((TextView) fresh.findViewById(R.id.tv_config_name)).getText().toString());
    }

    @Test
    public void macroRecordsPressesWithDurationsUpToTheRowLimit() throws Exception {
        Activity keys = fromHome(R.id.tv_setting_key);
        SpaceSettingKeyActivity select = selectKey(keys, 4);
        select.findViewById(R.id.tv_setting).performClick();
        returnResult(keys, select);
        ListView macro = keys.findViewById(R.id.lv_macro);
        assertEquals(View.VISIBLE, macro.getVisibility());

        report(4);
        Thread.sleep(120);
        report();
        waitFor(() -> ((SpaceMacroActionBean) macro.getAdapter().getItem(0)).getDuration() >= 50);
        assertEquals(Arrays.asList(4), ((SpaceMacroActionBean) macro.getAdapter().getItem(0)).getPressedKeys());
        assertEquals(2, macro.getAdapter().getCount());
        // the same state again is no new step
        report();
        assertEquals(2, macro.getAdapter().getCount());

        for (int i = 0; i < 30; i++) {
            report(i % 2 == 0 ? 5 : 6);
        }
        assertEquals(21, macro.getAdapter().getCount());
        assertEquals(View.GONE, macro.getVisibility());
        assertEquals("A → " + keys.getString(R.string.space_setting_key_macro, 21), keyRow(keys, 4));
    }
}

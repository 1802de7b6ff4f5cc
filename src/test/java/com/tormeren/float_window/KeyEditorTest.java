/*
 * Tests the key-mapping editor on top of FloatTestBase: each test connects a gamepad named "apex",
 * sets a device mode, opens the editor for com.test.game with a float-window action, and waits for
 * the window holding view 111 with the palette key it needs. Keys are moved and opened with
 * synthetic touch events, where drag moves a key and two taps open its property window, and values
 * are set on seek bars and lists and applied with tv_ok. Clicking view 111 stores the config; the
 * test waits for "remote_action_refresh_game_config" and reads the file back through ConfigManager
 * on a separate thread. Other tests cover abandoning with 112, importing with 113 and the guide
 * report sent to the backend.
 */
package com.tormeren.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;


import com.tormeren.api.ConfigManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;

import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGSubPropertyJSLinkKey;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.float_window.floatview.FloatKeyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xiaofei.library.hermeseventbus.HermesEventBus;


/** The key-mapping editor (FloatingSettingView) as the main screen's "adjust" opens it. */
@RunWith(RobolectricTestRunner.class)
public class KeyEditorTest extends FloatTestBase {
    /**
     * FloatTestBase deletes this package's configs before each test, so every test starts with no
     * saved file unless it writes one itself.
     */
    static final String GAME = "com.test.game";

    private ViewGroup openEditor() throws Exception {
        // Gamepad mode 0, waiting for palette key 4.
        return openEditor(0, 4);
    }

    private ViewGroup openEditor(int deviceMode, int paletteKey) throws Exception {
        // commit() writes the flag at once, before the editor opens; the guide test, which skips
        // this step, sees the guide start.
        app.getSharedPreferences("sp_main", Context.MODE_PRIVATE).edit().putInt("is_finish_settingconfig_guide", 1).commit();
        // The gamepad is connected first, then the mode is set, so the mode passed here is the one
        // in force.
        connectDevice("apex");
        setDeviceMode(deviceMode);
        floatAction("float_window_action_show_add_game_adjust_config", "float_window_action_show_add_game_adjust_config", GAME);
        // Waits until the editor window exists and shows the wanted palette key as visible with
        // tag 1.
        await(() -> window(111) != null && paletteKey((ViewGroup) window(111), paletteKey) != null);
        return (ViewGroup) window(111);
    }

    /** Keyboard and mouse: the WASD stick's window and the mouse key's window. */
    @Test
    public void theKeyboardStickAndMouseKeySettingsAreSaved() throws Exception {
        // Keyboard-and-mouse mode (1), waiting for the stick key 240.
        ViewGroup root = openEditor(1, 240);

        FloatKeyView stick = paletteKey(root, 240);
        drag(stick, root.getWidth() * 0.3f, root.getHeight() * 0.6f);
        // The two taps after the drag open the WASD settings window.
        tap(stick);
        tap(stick);
        pump();
        ViewGroup wasd = (ViewGroup) window(R.id.ll_wasd_change);
        ((SeekBar) wasd.findViewById(R.id.seekbar_1)).setProgress(79);
        wasd.findViewById(R.id.tv_ok).performClick();
        pump();
        FloatKeyView mouse = paletteKey(root, 116);

        drag(mouse, root.getWidth() * 0.7f, root.getHeight() * 0.6f);
        tap(mouse);
        tap(mouse);
        pump();
        // The sensitivity window is taken as the newest window.
        ViewGroup sensitivity = (ViewGroup) windows().get(windows().size() - 1);
        ((SeekBar) sensitivity.findViewById(R.id.seekbar_1)).setProgress(49);
        sensitivity.findViewById(R.id.tv_ok).performClick();
        pump();

        root.findViewById(111).performClick();
        await(() -> lastSent("remote_action_refresh_game_config") != null);
        // In keyboard-and-mouse mode the config lands in keydMosList, not in gamepadList as
        // saved() expects.
        CFGEntity saved = savedConfigs().keydMosList.get(0);
        assertEquals(80, saved.jsList.get(0).radius);
        assertEquals(50, find(saved, 116).senty_x);
    }

    /** Keyboard and mouse: a key learnt from the pad (Q) reads back from the file with its id. */
    @Test
    public void aKeyLearntInKeyboardModeReadsBackWithItsId() throws Exception {
        // Waits for palette key 999 and drops it in the middle of the screen.
        ViewGroup root = openEditor(1, 999);
        drag(paletteKey(root, 999), root.getWidth() * 0.5f, root.getHeight() * 0.5f);
        byte[] packet = new byte[14];
        // A 14-byte packet with byte 5 set to 20, which the saved key below carries as its id.
        packet[5] = 20;
        // Posted on the HermesEventBus, as it would come from the device.
        HermesEventBus.getDefault().post(new BluetoothDeviceOperateEvent(packet, null));
        pump();
        root.findViewById(111).performClick();
        await(() -> lastSent("remote_action_refresh_game_config") != null);
        // The key found by id 20 has to read back with key "Q".
        assertEquals("Q", find(savedConfigs().keydMosList.get(0), 20).key);
    }


    /**
     * Finds a visible key in the palette, where palette keys carry tag 1; keys already placed
     * carry tag 0, see placedKey.
     */
    static FloatKeyView paletteKey(ViewGroup root, int type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof FloatKeyView && ((FloatKeyView) v).type == type && Integer.valueOf(1).equals(v.getTag())
                    && v.getVisibility() == View.VISIBLE) {
                return (FloatKeyView) v;
            }
        }
        return null;
    }

    /** A finger puts the key's centre down at (x, y). */
    static void drag(View key, float x, float y) {
        // The finger starts at the key's centre, so the centre ends at (x, y).
        float sx = key.getX() + key.getWidth() / 2f, sy = key.getY() + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        // One intermediate move halfway: a drag from (100, 100) to (300, 500) passes (200, 300).
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (sx + x) / 2, (sy + y) / 2, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        // The gesture takes 30 ms in event time.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tap(View key) {
        // Down and up 50 ms apart at the key's centre; two taps in a row open the key's property
        // window.
        float x = key.getX() + key.getWidth() / 2f, y = key.getY() + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void pick(ListView list, int position) {
        // Builds the item view from the adapter instead of taking a laid-out child, so positions
        // not on screen can be picked too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * ConfigManager refuses the main thread, so the load runs through offMain and the one-element
     * array carries the result out of the thread.
     */
    private CFGEntityList savedConfigs() throws Exception {
        CFGEntityList[] list = new CFGEntityList[1];
        offMain(() -> list[0] = ConfigManager.loadLocalConfig(GAME));
        return list[0];
    }

    private CFGEntity saved() throws Exception {
        CFGEntityList list = savedConfigs();
        // Returns null when there is no saved file; an empty gamepadList throws here.
        return list == null ? null : list.gamepadList.get(0);
    }

    private static CFGPropertyKey find(CFGEntity entity, int keyId) {
        // Returns the first key with that id, or null.
        for (CFGPropertyKey key : entity.keyList) if (key.key_id == keyId) return key;
        return null;
    }

    @Test
    public void aDraggedKeyIsSavedAtItsPlaceAndOneDroppedInTheRecycleZoneIsNot() throws Exception {
        ViewGroup root = openEditor();
        // Taken as landscape whatever the root's orientation: width is the longer side and height
        // the shorter.
        int width = Math.max(root.getWidth(), root.getHeight()), height = Math.min(root.getWidth(), root.getHeight());
        // Screen lengths are scaled from a 1280-wide layout: at 1920 the scale is 1.5, so the drop
        // at (340, 100) becomes (510, 150).
        float scale = width / 1280f;
        drag(paletteKey(root, 4), width * 0.6f, height * 0.7f);
        FloatKeyView b = paletteKey(root, 5);
        drag(b, width * 0.3f, height * 0.8f);
        // The second drag drops B in the recycle zone, which sends it back to the palette.
        drag(b, 340 * scale, 100 * scale);
        // The tag is back to 1, the palette tag, after the drop.
        assertEquals(1, b.getTag());

        root.findViewById(111).performClick();
        await(() -> lastSent("remote_action_refresh_game_config") != null);
        CFGPropertyKey a = find(saved(), 4);
        // The saved position is a fraction of the screen, within 0.02.
        assertEquals(0.6f, a.x, 0.02f);
        assertEquals(0.7f, a.y, 0.02f);
        assertNull(find(saved(), 5));
        // Saving also stores a GameBean row for the package.
        assertNotNull(DBManager.getInstance().getBoxStore().boxFor(GameBean.class).query()
                .equal(GameBean_.packageName, GAME).build().findFirst());
        // After the save the editor window is gone.
        assertNull(window(111));
    }

    @Test
    public void theKeyTypeAndSliderOfThePropertyEditorAreApplied() throws Exception {
        ViewGroup root = openEditor();
        FloatKeyView a = paletteKey(root, 4);
        drag(a, root.getWidth() * 0.6f, root.getHeight() * 0.6f);
        tap(a);
        tap(a);
        pump();
        ViewGroup editor = (ViewGroup) window(R.id.listview_2);
        // Item 0 of the first list and item 1 of the second give type 1 and sub_type 1.
        pick((ListView) editor.findViewById(R.id.listview_1), 0);
        pump();
        pick((ListView) editor.findViewById(R.id.listview_2), 1);

        pump();
        SeekBar repeat = null;
        // The loop keeps the last visible seekbar_1 in view order.
        for (View v : visible(editor, R.id.seekbar_1)) repeat = (SeekBar) v;
        // Progress 7 is saved as click_times 7.
        repeat.setProgress(7);
        editor.findViewById(R.id.tv_ok).performClick();
        pump();

        root.findViewById(111).performClick();
        await(() -> lastSent("remote_action_refresh_game_config") != null);
        CFGPropertyKey saved = find(saved(), 4);
        assertEquals(1, saved.type);
        assertEquals(1, saved.sub_type);
        assertEquals(7, saved.click_times);
    }

    @Test
    public void macroStepsEndUpInTheMacroAndTheirLimitHolds() throws Exception {
        ViewGroup root = openEditor();
        FloatKeyView a = paletteKey(root, 4);
        drag(a, root.getWidth() * 0.6f, root.getHeight() * 0.6f);
        tap(a);
        tap(a);
        pump();
        ViewGroup editor = (ViewGroup) window(R.id.listview_3);
        pick((ListView) editor.findViewById(R.id.listview_3), 0);
        pump();
        // Takes the first visible edit-macro button.
        visible(editor, R.id.btn_edit_macro).get(0).performClick();
        pump();
        View steps = windows().get(windows().size() - 1);
        // T mode allows 39 steps in all
        for (int i = 0; i < 40; i++) steps.findViewWithTag(112).performClick();
        assertEquals(app.getString(R.string.max_40_marco), ShadowToast.getTextOfLatestToast());
        // After the toast, 37 presses on tag 111 and one on tag 113 leave the two-step macro
        // checked below.
        for (int i = 0; i < 37; i++) steps.findViewWithTag(111).performClick();
        steps.findViewWithTag(113).performClick();
        pump();
        editor.findViewById(R.id.tv_ok).performClick();
        pump();

        root.findViewById(111).performClick();
        await(() -> lastSent("remote_action_refresh_game_config") != null);
        CFGPropertyMacro macro = saved().marcoList.get(0);
        assertEquals(4, macro.key_id);
        assertEquals(2, macro.macro_keys.size());
        assertEquals(25, macro.macro_keys.get(1).wait_time);
        assertEquals(13, macro.macro_keys.get(1).duration);
        assertEquals(1, macro.macro_keys.get(1).type);
    }

    @Test
    public void theJoystickPanelsRadiusAndStartDelayAreSaved() throws Exception {
        ViewGroup root = openEditor();
        FloatKeyView stick = paletteKey(root, 240);
        drag(stick, root.getWidth() * 0.3f, root.getHeight() * 0.6f);
        tap(stick);
        tap(stick);
        pump();
        ViewGroup panel = (ViewGroup) window(R.id.layout_listview);
        pick((ListView) panel.findViewById(R.id.listview_1), 0);
        pump();
        ((SeekBar) visible(panel, R.id.seekbar_1).get(0)).setProgress(80);
        ((SeekBar) visible(panel, R.id.seekbar_2).get(0)).setProgress(4);
        panel.findViewById(R.id.tv_ok).performClick();
        pump();

        root.findViewById(111).performClick();
        await(() -> lastSent("remote_action_refresh_game_config") != null);
        CFGPropertyJS saved = saved().jsList.get(0);
        assertEquals(240, saved.key_id);
        assertEquals(80, saved.radius);
        assertEquals(20, saved.start_delay);
    }

    /** A saved stick's link-key radius and ban stay as they were after its panel is opened and OK'd, on both stick panels. */
    @Test
    public void aStickPanelKeepsTheLinkKeyRadiusAndBanOverARoundTrip() throws Exception {
        CFGEntity entity = new CFGEntity();
        // Two sticks, each with a link key of radius 40 and a ban of 64, saved before the editor
        // opens.
        for (int id : new int[]{240, 241}) {
            CFGPropertyJS stick = new CFGPropertyJS();
            stick.key_id = id;
            stick.key = id == 240 ? "JSLEFT" : "JSRIGHT";
            stick.x = id == 240 ? 0.3f : 0.7f;
            stick.y = 0.6f;
            // 11 the one-hand joystick panel, 1 joystick turning
            stick.type = id == 240 ? 11 : 1;
            stick.radius = 63;
            stick.start_delay = 5;
            stick.ban = 64;
            CFGSubPropertyJSLinkKey link = new CFGSubPropertyJSLinkKey();
            link.key = "A";
            link.key_id = 4;
            link.radius = 40;
            stick.r_link_keys.add(link);
            entity.jsList.add(stick);
        }
        CFGEntityList list = new CFGEntityList();
        list.gamepadList.add(entity);
        // Saved off the main thread, since ConfigManager refuses it.
        offMain(() -> { ConfigManager.saveLocalConfig(list, GAME); return null; });
        ViewGroup root = openEditor();
        // Waits for both saved sticks to be placed (tag 0).
        await(() -> placedKey(root, 240) != null && placedKey(root, 241) != null);
        for (int id : new int[]{240, 241}) {
            tap(placedKey(root, id));
            tap(placedKey(root, id));
            pump();
            // OK is pressed with nothing changed; the round trip must keep the saved values.
            window(R.id.layout_listview).findViewById(R.id.tv_ok).performClick();
            pump();
        }

        root.findViewById(111).performClick();
        await(() -> lastSent("remote_action_refresh_game_config") != null);
        java.util.List<CFGPropertyJS> sticks = saved().jsList;
        // Neither stick is lost or doubled.
        assertEquals(2, sticks.size());
        for (CFGPropertyJS stick : sticks) {
            assertEquals(stick.key_id == 240 ? 11 : 1, stick.type);
            assertEquals(40, stick.r_link_keys.get(0).radius);
            assertEquals(64, stick.ban);
        }
    }

    /**
     * Finds a placed key (tag 0); unlike paletteKey it does not check visibility.
     */
    private static FloatKeyView placedKey(ViewGroup root, int type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof FloatKeyView && ((FloatKeyView) v).type == type && Integer.valueOf(0).equals(v.getTag())) {
                return (FloatKeyView) v;
            }
        }
        return null;
    }

    /** No saved config: Import still opens the import view, and its OK with nothing picked only toasts. */
    @Test
    public void importWithNoSavedConfigOpensTheImportViewWhoseOkWithNothingPickedOnlyToasts() throws Exception {
        ViewGroup root = openEditor();
        // View 113 opens the import view.
        root.findViewById(113).performClick();
        // one main-looper message at a time, so OK is tapped before the view's lists have loaded
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs at most one main-looper task per pass for up to ten seconds of real time, stopping
        // as soon as the import view exists.
        for (long end = System.currentTimeMillis() + 10000; window(R.id.listview_2) == null && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
        // Fails with its message if the view never opened.
        assertNotNull("the import view did not open", window(R.id.listview_2));
        window(R.id.listview_2).findViewById(R.id.tv_ok).performClick();
        // With nothing picked, OK only shows this toast.
        assertEquals(app.getString(R.string.str_lib_text_291), ShadowToast.getTextOfLatestToast());
    }

    /** The views with this id in the shown panels. */
    static java.util.List<View> visible(ViewGroup group, int id) {
        java.util.List<View> found = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child.getId() == id) found.add(child);
            if (child instanceof ViewGroup) found.addAll(visible((ViewGroup) child, id));
        }
        return found;
    }

    @Test
    public void abandonLeavesTheFileAsItWas() throws Exception {
        CFGEntity entity = new CFGEntity();
        // A saved key, id 7, that has to survive the abandon.
        entity.keyList.add(MappingIconTest.key(7, "X", 0.5f, 0.5f));
        CFGEntityList list = new CFGEntityList();
        list.gamepadList.add(entity);
        offMain(() -> { ConfigManager.saveLocalConfig(list, GAME); return null; });
        ViewGroup root = openEditor();
        // A new key placed without saving.
        drag(paletteKey(root, 4), root.getWidth() * 0.6f, root.getHeight() * 0.6f);

        // View 112 abandons the edit.
        root.findViewById(112).performClick();
        pump();
        // The refresh is sent even when nothing is saved.
        assertTrue(lastSent("remote_action_refresh_game_config") != null);
        // The unsaved key 4 is not in the file, while the earlier key 7 still is.
        assertNull(find(saved(), 4));
        assertNotNull(find(saved(), 7));
    }

    /** The first opening starts the editor's guide, and the report of it names the guide. */
    @Test
    public void theFirstOpeningReportsItsGuideByName() throws Exception {
        // A thread-safe list, because the backend's handler adds to it outside the test thread.
        java.util.List<String> reported = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Records the "data" parameter of every POST to api/android/guidenew.
        backend.on("POST", "api/android/guidenew", request -> reported.add(request.param("data")));
        // The guide flag is not set in this test, so the first opening starts the guide.
        connectDevice("apex");
        floatAction("float_window_action_show_add_game_adjust_config", "float_window_action_show_add_game_adjust_config", GAME);
        await(() -> !reported.isEmpty());
        // The first report names the guide "newguidetotal".
        assertEquals("newguidetotal", reported.get(0));
    }
}

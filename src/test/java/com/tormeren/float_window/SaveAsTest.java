/*
 * Drives the key-mapping editor's save-as flow under Robolectric. Each test writes a local config
 * for com.test.game through ConfigManager, connects a device, opens the editor through a float
 * action and saves under a new title with saveAs. saved reads the file back after each step, so
 * the assertions check what was written rather than what the window shows. The first test covers a
 * refused title, an appended entry and the prompt for a title already in use; the second checks
 * that the keyboard list in the file survives a gamepad save-as.
 */
package com.tormeren.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeren.api.ConfigManager;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Save-as from the key-mapping editor over a game (SaveConfigWindow into <pkg>.local.fdg). */
@RunWith(RobolectricTestRunner.class)
public class SaveAsTest extends FloatTestBase {

    /**
     * Reads the game's local config through offMain; the one-slot array carries the result out of
     * the lambda, which cannot assign a local variable.
     */
    private CFGEntityList saved() throws Exception {
        CFGEntityList[] list = new CFGEntityList[1];
        offMain(() -> list[0] = ConfigManager.loadLocalConfig("com.test.game"));
        // null while a write is under way
        return list[0] == null ? new CFGEntityList() : list[0];

    }

    /**
     * Opens the save dialog from the editor, types the title and confirms, pumping after each
     * click so posted work runs. It returns the dialog's window so callers can read its notice or
     * cover afterwards.
     */
    private ViewGroup saveAs(String title) {
        window(111).findViewById(114).performClick();
        pump();
        ViewGroup window = (ViewGroup) window(R.id.edittext);
        ((EditText) window.findViewById(R.id.edittext)).setText(title);
        window.findViewById(R.id.tv_ok).performClick();
        pump();
        return window;
    }

    @Test
    public void aShortTitleIsRefusedANewOneIsAddedAndAnExistingOneAsksFirst() throws Exception {
        CFGEntity entity = new CFGEntity();
        entity.title = "mine";
        entity.keyList.add(MappingIconTest.key(4, "A", 0.25f, 0.5f));
        CFGEntityList list = new CFGEntityList();
        list.gamepadList.add(entity);
        offMain(() -> { ConfigManager.saveLocalConfig(list, "com.test.game"); return null; });
        // Sets the guide flag in sp_main before the editor opens, committed synchronously so it is
        // in place when the float actions run.
        app.getSharedPreferences("sp_main", Context.MODE_PRIVATE).edit().putInt("is_finish_settingconfig_guide", 1).commit();
        connectDevice("apex");
        floatAction("float_window_action_task_change", "package_name", "com.test.game");
        // Waits for the config to be sent to the device before asking for the editor, so the
        // editor is requested only after the task change has been handled.
        await(() -> lastSent("remote_action_config") != null);
        floatAction("float_window_action_show_adjust_config");
        await(() -> window(111) != null && window(111).findViewById(114) != null);

        // A one-character title gets the notice text and nothing is written: the file still holds
        // only the entry saved above.
        ViewGroup window = saveAs("a");
        assertEquals(app.getString(R.string.str_lib_text_301), ((TextView) window.findViewById(R.id.tv_notice)).getText().toString());
        assertEquals(1, saved().gamepadList.size());
        window.findViewById(R.id.tv_cancel).performClick();

        saveAs("团战配置");
        // The write is awaited because it lands after the click; the new title is appended at
        // index 1, after mine.
        await(() -> saved().gamepadList.size() == 2);
        assertEquals("团战配置", saved().gamepadList.get(1).title);

        // Reusing that title shows the cover with its prompt and leaves the title window open.
        window = saveAs("团战配置");
        assertEquals(View.VISIBLE, window.findViewById(R.id.layout_cover).getVisibility());
        assertEquals(app.getString(R.string.str_lib_text_303), ((TextView) window.findViewById(R.id.tv_desc_2)).getText().toString());
        assertNotNull(window(R.id.edittext));
    }

    /** A save-as on an editor opened straight from the app keeps the other modes' layouts in the file. */
    @Test
    public void aSaveAsKeepsTheKeyboardLayoutOfTheFile() throws Exception {
        CFGEntity pad = new CFGEntity();
        pad.title = "mine";
        pad.keyList.add(MappingIconTest.key(4, "A", 0.25f, 0.5f));
        CFGEntity keyboard = pad.copy();
        keyboard.title = "keys";
        CFGEntityList list = new CFGEntityList();
        list.gamepadList.add(pad);
        list.keydMosList.add(keyboard);
        offMain(() -> { ConfigManager.saveLocalConfig(list, "com.test.game"); return null; });
        app.getSharedPreferences("sp_main", Context.MODE_PRIVATE).edit().putInt("is_finish_settingconfig_guide", 1).commit();
        connectDevice("apex");
        floatAction("float_window_action_show_add_game_adjust_config", "float_window_action_show_add_game_adjust_config", "com.test.game");
        await(() -> window(111) != null && window(111).findViewById(114) != null);

        saveAs("团战配置");
        await(() -> saved().gamepadList.size() == 2);
        assertEquals("keys", saved().keydMosList.get(0).title);
    }
}

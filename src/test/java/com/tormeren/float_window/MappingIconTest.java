package com.tormeren.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.data.DataConstant;

import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.float_window.floatview.FloatKeyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MappingIconTest extends FloatTestBase {

    static CFGPropertyKey key(int id, String name, float x, float y) {
        CFGPropertyKey key = new CFGPropertyKey();
        key.key_id = id;
        key.key = name;
        key.type = 1;
        key.sub_type = 0;
        key.x = x;
        key.y = y;
        return key;
    }

    @Test
    public void drawsTheGamesKeysAtTheirPositionsAndReportsSelect() throws Exception {
        CFGEntity entity = new CFGEntity();
        entity.title = "mine";
        entity.keyList.add(key(4, "A", 0.25f, 0.5f));
        entity.keyList.add(key(6, "SELECT", 0.75f, 0.25f));
        CFGEntityList list = new CFGEntityList();
        list.gamepadList.add(entity);
        offMain(() -> { ConfigManager.saveLocalConfig(list, "com.test.game"); return null; });

        connectDevice("apex");
        floatAction("float_window_action_task_change", "package_name", "com.test.game");

        await(() -> window(R.id.rl_root) != null && ((ViewGroup) window(R.id.rl_root).findViewById(R.id.rl_root)).getChildCount() == 2);

        ViewGroup root = window(R.id.rl_root).findViewById(R.id.rl_root);
        int w = Math.max(root.getWidth(), root.getHeight());
        FloatKeyView a = (FloatKeyView) root.getChildAt(0);
        assertEquals(w * 0.25f, a.getX(), 0.5f);
        assertTrue(lastSent("remote_action_config_contains_select").getBooleanExtra("remote_action_config_contains_select", false));

        // the menu's hide item turns the game's flag over and the icons follow it, both ways
        ViewGroup items = window(R.id.rl_button_container).findViewById(R.id.rl_button_container);
        childWithTag(items, 3).performClick();
        pump();
        assertTrue(SPUtils.getInstance("sp_float").getBoolean(DataConstant.HIDE_CONFIG_PREFIX + "com.test.game"));
        assertEquals(View.INVISIBLE, window(R.id.rl_root).getVisibility());
        childWithTag(items, 3).performClick();
        pump();
        assertFalse(SPUtils.getInstance("sp_float").getBoolean(DataConstant.HIDE_CONFIG_PREFIX + "com.test.game"));
        assertEquals(View.VISIBLE, window(R.id.rl_root).getVisibility());
    }
}

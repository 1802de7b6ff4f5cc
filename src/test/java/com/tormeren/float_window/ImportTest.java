package com.tormeren.float_window;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.GameChannelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Importing a config over a game: a local named entry, the backend's cloud entry, a web page's legacy file. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest extends FloatTestBase {
    static final String GAME = "com.test.game";

    private CFGEntity active() throws Exception {
        CFGEntityList[] list = new CFGEntityList[1];
        offMain(() -> list[0] = ConfigManager.loadLocalConfig(GAME));
        // null while a write is under way
        return list[0] == null ? new CFGEntity() : list[0].gamepadList.get(0);

    }

    private void startGame() throws Exception {
        CFGEntity mine = new CFGEntity();
        mine.title = "mine";
        mine.keyList.add(MappingIconTest.key(4, "A", 0.25f, 0.5f));
        CFGEntity named = new CFGEntity();
        named.title = "团战";
        named.keyList.add(MappingIconTest.key(7, "X", 0.5f, 0.5f));
        CFGEntityList list = new CFGEntityList();
        list.gamepadList.add(mine);
        list.gamepadList.add(named);
        offMain(() -> { ConfigManager.saveLocalConfig(list, GAME); return null; });
        connectDevice("apex");
        floatAction("float_window_action_task_change", "package_name", GAME);
        await(() -> lastSent("remote_action_config") != null);
    }

    private void importFrom(int listId) throws Exception {
        floatAction("float_window_action_show_import_config");
        await(() -> window(listId) != null && ((ListView) window(listId).findViewById(listId)).getCount() > 0);
        ViewGroup window = (ViewGroup) window(listId);
        KeyEditorTest.pick((ListView) window.findViewById(listId), 0);
        pump();
        window.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void aLocalNamedEntryBecomesTheActiveConfig() throws Exception {
        startGame();
        importFrom(R.id.listview_2);
        await(() -> "团战".equals(active().title));
        assertEquals(7, active().keyList.get(0).key_id);
    }

    /** A supported game's channel: the backend has a config for it. */
    private static void backendHasAConfig() {
        GameChannelBean channel = new GameChannelBean();
        channel.packageName = GAME;
        DBManager.getInstance().getBoxStore().boxFor(GameChannelBean.class).put(channel);
    }

    @Test
    public void theBackendsCloudEntryBecomesTheActiveConfig() throws Exception {
        backendHasAConfig();
        startGame();
        importFrom(R.id.listview_3);
        await(() -> "官方配置".equals(active().title));
        assertEquals(5, active().keyList.get(0).key_id);
    }

    /** The config file answering an HTTP error is no config: the date stays unset, so the next check downloads again. */
    @Test
    public void aConfigFileAnsweringAnErrorIsNotKeptAsTheCloudConfig() throws Exception {
        backendHasAConfig();
        backend.on("GET", "float/cfg/" + GAME + ".fdg", null);
        // SPUtils keeps its preferences across this JVM's tests
        SPUtils.getInstance().remove("sp_name_config_date_prefix" + GAME);
        offMain(() -> ConfigManager.downloadBackendConfig(GAME, 1920, 1080));
        assertEquals(-1L, SPUtils.getInstance().getLong("sp_name_config_date_prefix" + GAME, -1L));
    }

    @Test
    public void aCloudConfigWithGamepadKeysOnlyReachesThePadWithItsOwnKeys() throws Exception {
        backendHasAConfig();
        connectDevice("apex");
        floatAction("float_window_action_task_change", "package_name", GAME);
        await(() -> lastSent("remote_action_config") != null);
        CFGEntity sentConfig = (CFGEntity) lastSent("remote_action_config").getSerializableExtra("remote_action_config");
        assertEquals(5, sentConfig.keyList.get(0).key_id);
        assertEquals(5, active().keyList.get(0).key_id);
    }

    @Test
    public void aLegacyFileFromTheWebPagesBridgeBecomesTheActiveConfig() throws Exception {
        startGame();
        String page = backend.baseUrl() + "float/configs.html";
        floatAction("float_window_action_show_web_view", "float_show_web_view_half", false, "float_show_web_view_url", page);
        WebView web = window(R.id.agent_web_view).findViewById(R.id.agent_web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("importCFG", String.class, String.class)
                .invoke(bridge, backend.baseUrl() + "float/legacy/fps.cfg?filename=fps.cfg", "fps");
        await(() -> "fps".equals(active().title));
        assertEquals(7, active().keyList.get(0).key_id);
        assertEquals(0.75f, active().keyList.get(0).x, 0.001f);
        assertEquals(240, active().jsList.get(0).key_id);
    }
}

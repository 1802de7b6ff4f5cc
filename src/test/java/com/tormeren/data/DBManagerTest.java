package com.tormeren.data;

import android.app.Application;

import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameChannelBean;

import io.objectbox.BoxStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * DBManager over the store that MyObjectBox builds: lookups by package name, with the prefix rule
 * for installed and supported games, the exact-match rule for channels and for the two pubgm
 * packages, and test_keymapping always supported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

    /**
     * PUBGM is a prefix of PUBGM_HD, so prefix matching alone would count one under the other.
     */
    private static final String PUBGM = "com.tencent.tmgp.pubgm";
    private static final String PUBGM_HD = "com.tencent.tmgp.pubgmhd";

    private BoxStore store;

    @Before
    public void setUp() {
        // The store opens lazily on first use, from the application context.
        store = DBManager.getInstance().getBoxStore();
        // The singleton's store outlives each test, so all three boxes are emptied first. Every
        // count below assumes empty boxes.
        store.boxFor(GameBean.class).removeAll();
        store.boxFor(AllGameBean.class).removeAll();
        store.boxFor(GameChannelBean.class).removeAll();
    }

    @Test
    public void storeOpensOnceAndKeepsWhatIsPut() {
        assertNotNull(store);
        // The store opens once, and later calls return the same instance.
        assertSame(store, DBManager.getInstance().getBoxStore());
        GameBean game = installedGame("com.a");
        assertEquals(game.packageName, DBManager.getInstance().getInstalledGameBean("com.a").packageName);
        assertNull(DBManager.getInstance().getInstalledGameBean("com.b"));
    }

    @Test
    public void isSupportGame() {
        assertTrue(DBManager.getInstance().isSupportGame("test_keymapping"));
        assertFalse(DBManager.getInstance().isSupportGame("com.a"));
        // A null package name is simply unsupported.
        assertFalse(DBManager.getInstance().isSupportGame(null));

        installedGame("com.a");
        channel("com.c");
        assertTrue(DBManager.getInstance().isSupportGame("com.a"));
        // "com.a.hd" matches because the stored "com.a" is its prefix.
        assertTrue(DBManager.getInstance().isSupportGame("com.a.hd"));
        assertTrue(DBManager.getInstance().isSupportGame("com.c"));
        // Channels match exactly; only installed games match by prefix.
        assertFalse(DBManager.getInstance().isSupportGame("com.c.hd"));
        // The reverse never matches: a query shorter than every stored name finds nothing.
        assertFalse(DBManager.getInstance().isSupportGame("com"));
    }

    @Test
    public void installedGamesMatchWhenTheStoredNameIsAPrefix() {
        installedGame("com.a");
        installedGame("com.a.hd");
        installedGame("com.b");
        // "com.a.hd" matches both stored "com.a" and "com.a.hd", giving 2. "com.a" matches only
        // itself, giving 1.
        assertEquals(2, DBManager.getInstance().getInstalledGameBeans("com.a.hd").size());
        assertEquals(1, DBManager.getInstance().getInstalledGameBeans("com.a").size());
        assertEquals(0, DBManager.getInstance().getInstalledGameBeans("com").size());
    }

    @Test
    public void pubgmPackagesMatchOnlyExactly() {
        installedGame(PUBGM);
        // Stored PUBGM is a prefix of PUBGM_HD, yet the two do not match.
        assertEquals(0, DBManager.getInstance().getInstalledGameBeans(PUBGM_HD).size());
        assertFalse(DBManager.getInstance().isSupportGame(PUBGM_HD));
        assertEquals(PUBGM, DBManager.getInstance().getInstalledGameBean(PUBGM).packageName);

        // A shorter stored name that would match by prefix doesn't count for these two either.
        installedGame("com.tencent.tmgp");
        // For the PUBGM query, only the exact entry counts: 1.
        assertEquals(1, DBManager.getInstance().getInstalledGameBeans(PUBGM).size());
        // A longer query falls back to prefix matching, so both stored names match: 2.
        assertEquals(2, DBManager.getInstance().getInstalledGameBeans("com.tencent.tmgp.pubgm.x").size());
    }

    @Test
    public void supportedGamesMatchWhenTheStoredNameIsAPrefix() {
        supportedGame("com.a");
        supportedGame("com.b");
        // Supported games follow the same prefix rule: stored "com.a" answers "com.a.hd".
        assertEquals(1, DBManager.getInstance().getSupportAllGameBeans("com.a.hd").size());
        assertEquals("com.b", DBManager.getInstance().getSupportAllGameBeans("com.b").get(0).packageName);
        assertEquals(0, DBManager.getInstance().getSupportAllGameBeans("com").size());
    }

    @Test
    public void channelsMatchExactly() {
        channel("com.c");
        // Duplicate channel rows are kept, and both come back.
        channel("com.c");
        channel("com.d");
        assertEquals(2, DBManager.getInstance().getGameChannelBeans("com.c").size());
        assertEquals(0, DBManager.getInstance().getGameChannelBeans("com.c.hd").size());
        assertEquals(0, DBManager.getInstance().getGameChannelBeans("com").size());
        // A backend config is present when a channel exists under the exact name.
        assertTrue(DBManager.getInstance().hasBackendConfig("com.d"));
        assertFalse(DBManager.getInstance().hasBackendConfig("com.e"));

        // The test package is supported but never has a backend config, even with a channel.
        channel("test_keymapping");
        assertFalse(DBManager.getInstance().hasBackendConfig("test_keymapping"));
    }

    private GameBean installedGame(String packageName) {
        GameBean game = new GameBean();
        game.packageName = packageName;
        game.installed = true;
        store.boxFor(GameBean.class).put(game);
        return game;
    }

    private void supportedGame(String packageName) {
        AllGameBean game = new AllGameBean();
        game.packageName = packageName;
        store.boxFor(AllGameBean.class).put(game);
    }

    private void channel(String packageName) {
        GameChannelBean bean = new GameChannelBean();
        bean.packageName = packageName;
        store.boxFor(GameChannelBean.class).put(bean);
    }
}

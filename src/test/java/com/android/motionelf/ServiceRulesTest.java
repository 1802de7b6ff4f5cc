package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tormeren.BluetoothUtils;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CFGPropertyJS;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The rules the device jobs rest on: packets, gamepad names, key names, the config file format. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /**
     * Waits up to 500 rounds of 10 ms, about 5 s, for the application to register itself on the
     * default bus. Each round runs the main-thread work posted so far. If it never registers, the
     * loop simply ends and the tests go on.
     */
    @Before
    public void setUp() throws InterruptedException {
        // the application's main-process setup finishes on the main thread first
        for (int i = 0; i < 500 && !EventBus.getDefault().isRegistered(RuntimeEnvironment.getApplication()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void layoutPagesPadWithFFAndSumIntoTheirLastByte() {
        // A page is 20 bytes: 0x51, the two ints, the entries from index 3, 0xFF padding up to
        // index 18, and the byte sum in index 19. Two entries leave 14 padding bytes, at indexes 5
        // to 18.
        byte[] page = DeviceProtocol.buildLayoutPacket(Arrays.asList((byte) 0x7F, (byte) 0x7F), 1, 2);
        assertEquals(0x51, page[0]);
        assertEquals(1, page[1]);
        assertEquals(2, page[2]);
        // -1 is 0xFF read as a signed byte.
        assertEquals(-1, page[5]);
        // 0x51 + 1 + 2 + 2 * 0x7F + 14 * 0xFF, wrapped to a byte
        assertEquals((byte) (0x51 + 3 + 0xFE + 14 * 0xFF), page[19]);
        // The start packet also carries its check byte at index 19.
        assertEquals((byte) 0x52, DeviceProtocol.getStartStopPacket(true)[19]);
    }

    @Test
    public void gamepadModelsAndPairingFlagComeFromTheAdvertisement() {
        assertEquals(2, BluetoothUtils.getDeviceType("Motion WEE2"));
        assertEquals(5, BluetoothUtils.getDeviceType("motion wee"));
        // A name matching no known model gives -1.
        assertEquals(-1, BluetoothUtils.getDeviceType("Headset"));
        assertEquals(5741, BluetoothUtils.parseVersionCode("V5.7.4.1"));
        // Length-prefixed records: [2, 0x01, 0x06] is the flags record, and [4, 0xFF, 0x59, 0x00,
        // x] is manufacturer data, whose last byte holds the flag.
        byte[] pairing = {2, 0x01, 0x06, 4, (byte) 0xFF, 0x59, 0x00, 0x01};
        byte[] slow = {2, 0x01, 0x06, 4, (byte) 0xFF, 0x59, 0x00, 0x00};
        assertTrue(BluetoothUtils.isFlagSetInPacket(pairing));
        assertFalse(BluetoothUtils.isFlagSetInPacket(slow));
        // An advertisement with no manufacturer record reads as "not set" rather than failing.
        assertFalse(BluetoothUtils.isFlagSetInPacket(new byte[]{2, 0x01, 0x06}));
    }

    @Test
    public void keyNamesMapPerPlatform() {
        // The second argument picks the platform. "W" is mapped only for platform 1, and an
        // unmapped name gives -1.
        assertEquals(4, KeyCodeHelper.getKeyId("A", 0));
        assertEquals(4, KeyCodeHelper.getKeyId("A", 1));
        assertEquals(26, KeyCodeHelper.getKeyId("W", 1));
        assertEquals(-1, KeyCodeHelper.getKeyId("W", 0));
        assertEquals(240, KeyCodeHelper.getKeyId("JSLEFT", 2));
        assertEquals("LT", KeyCodeHelper.getKeyName(12));
        // An empty key name means no key.
        assertEquals(KeyCodeHelper.KEY_NONE, KeyCodeHelper.convertCancelKey("", 0));
        assertEquals(108, KeyCodeHelper.convertCancelKey("SHIFT", 1));
        assertEquals(13, KeyCodeHelper.toKeyboardKeyId(4));
    }

    @Test
    public void configFileReadsAsCfgStoreWritesIt() {
        String file = "{\"modify\":1,\"gamepad_list\":[{\"title\":\"t\",\"keys\":[{\"key\":\"A\",\"type\":1,\"x\":\"0.2500\",\"y\":\"0.5000\"}],"
                + "\"joysticks\":[{\"key\":\"JSLEFT\",\"type\":1,\"radius\":60,\"edge_dframe\":3,\"shield_key\":\"LB\"}]}]}";
        Gson gson = new Gson();
        CFGEntityList list = gson.fromJson(file, CFGEntityList.class);
        assertEquals(1, list.modify);
        assertEquals(0.25f, list.gamepadList.get(0).keyList.get(0).x, 0f);
        CFGPropertyJS stick = list.gamepadList.get(0).jsList.get(0);
        assertEquals(3, stick.edge_dropframe);
        assertEquals("LB", stick.shield_key.key);
        String written = gson.toJson(list);
        assertTrue(written.contains("\"shield_key\":\"LB\""));
        assertTrue(written.contains("\"edge_dframe\":3"));
    }
}

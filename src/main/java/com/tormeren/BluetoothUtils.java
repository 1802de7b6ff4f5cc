package com.tormeren;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tormeren.base.ui.LogHelper;
import com.tormeren.data.R;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Gamepad models, found by the keyword in the Bluetooth name, and the bond and adapter helpers
 * around them. Device types: 0 wasp_a, 1 q1, 2 wee2, 3 apex, 4 x8, 5 wee, 6 x9, 7 d1.
 */
public class BluetoothUtils {

    /** Indexed by device type; "wee2" comes before "wee" so that it is matched first. */
    private static final String[] MODEL_KEYWORDS = {"wasp_a", "q1", "wee2", "apex", "x8", "wee", "x9", "d1"};

    /**
     * The device type of a Bluetooth name, -1 when the name is no supported gamepad.
     */
    public static int getDeviceType(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        // Locale.US keeps the lowercasing the same whatever the device's locale.
        String lowerName = name.toLowerCase(Locale.US);
        // First match in index order wins, e.g. "Wee2 Pro" gives 2 rather than 5. A keyword
        // anywhere in the name matches.
        for (int type = 0; type < MODEL_KEYWORDS.length; type++) {
            if (lowerName.contains(MODEL_KEYWORDS[type])) {
                return type;
            }
        }
        return -1;
    }

    public static String getModelKeyword(int type) {
        // An out-of-range type gives "", and so an empty model name.
        return type >= 0 && type < MODEL_KEYWORDS.length ? MODEL_KEYWORDS[type] : "";
    }

    /** The model code the firmware server files firmware under. */
    public static String getDeviceModelName(int type, String name) {
        return getModelKeyword(type).toUpperCase(Locale.US);
    }

    public static String getDeviceDisplayName(int type, String name) {
        return TextUtils.isEmpty(name) ? getDeviceModelName(type, name) : name;
    }

    public static boolean isSupportedName(String name) {
        return getDeviceType(name) >= 0;
    }

    public static boolean isSupportedDevice(BluetoothDevice device) {
        return device != null && isSupportedName(device.getName());
    }

    public static boolean isApexOrQ1(String name) {
        int type = getDeviceType(name);
        return type == 3 || type == 1;
    }

    public static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * "V5.7.4.1" and "5.7.4.1" both give 5741; 0 when there are no digits.
     */
    public static int parseVersionCode(String version) {
        // All digits are joined, e.g. "V1.2.3-b4" gives 1234. More than 9 digits returns 0, since
        // Integer.parseInt could overflow on 10.
        String digits = version == null ? "" : version.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 9) {
            return 0;
        }
        return Integer.parseInt(digits);
    }

    /**
     * A gamepad that is ready to pair (fast flashing) sets bit 0 of the first byte after the
     * company id in its manufacturer data (AD type 0xFF); a slow-flashing one clears it.
     */
    public static boolean isFlagSetInPacket(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        int i = 0;
        while (i < scanRecord.length) {
            // The length byte counts the AD type plus its data. A zero length or a structure
            // running past the end stops the scan.
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            // length >= 4 covers the type, two company-id bytes and one data byte, so i + 4 stays
            // inside the structure.
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && length >= 4) {
                return (scanRecord[i + 4] & 0x01) != 0;
            }
            // Skips to the next structure.
            i += length + 1;
        }
        return false;
    }

    public static void requestEnableBluetooth(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    public static void requestEnableBluetooth(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    public static void requestEnableBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public static void disableBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }

    public static void openBluetoothSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    public static boolean isDeviceBonded(Context context, String address) {
        return findBonded(null, address) != null;
    }

    public static boolean isDeviceBondedWithName(Context context, String name, String address) {
        return findBonded(name, address) != null;
    }

    /** BluetoothDevice.removeBond is hidden, so it is called by reflection. */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            Method removeBond = device.getClass().getMethod("removeBond");
            // Any failure, such as a missing method or a refused call, is logged and returns
            // false.
            return (Boolean) removeBond.invoke(device);
        } catch (Exception e) {
            LogHelper.logError(e, "removeBond");
            return false;
        }
    }

    public static void removeBondByAddress(Context context, String address) {
        BluetoothDevice device = findBonded(null, address);
        if (device != null) {
            removeBond(device);
        }
    }

    public static void removeBondByNameAndAddress(Context context, String name, String address) {
        BluetoothDevice device = findBonded(name, address);
        if (device != null) {
            removeBond(device);
        }
    }

    public static void removeBondByNameMatch(Context context, String keyword) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String name = device.getName();
            // Case-insensitive substring match. Every matching bond is removed, not just the
            // first.
            if (name != null && name.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US))) {
                removeBond(device);
            }
        }
    }

    /** The HID host profile's connect is hidden, so it is called by reflection. */
    public static boolean connectProfileDevice(BluetoothProfile profile, BluetoothDevice device) {
        if (profile == null || device == null) {
            return false;
        }
        try {
            Method connect = profile.getClass().getMethod("connect", BluetoothDevice.class);
            return (Boolean) connect.invoke(profile, device);
        } catch (Exception e) {
            LogHelper.logError(e, "connectProfileDevice");
            return false;
        }
    }

    public static int getJoystickResetNoticeRes(String name) {
        return R.string.joystick_reset_notice;
    }

    /**
     * -1 when there is no notice for this name; the notice is the same for every try.
     */
    public static int getMtkFailedNoticeRes(String name, int shownTimes) {
        return isSupportedName(name) ? R.string.mtk_failed_notice : -1;
    }

    private static BluetoothDevice findBonded(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // The address is compared ignoring case. A null name matches any name, otherwise the
            // name must be equal.
            if (address.equalsIgnoreCase(device.getAddress()) && (name == null || name.equals(device.getName()))) {
                return device;
            }
        }
        return null;
    }
}

package com.tormeren.device_manager.ui.firmware_update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * Host of the firmware list for the device found by the DFU scan.
 */
public class FirmwareMatchActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add only on first creation; a recreated activity already holds the fragment restored
        // under this tag.
        if (findFragment(FirmwareMatchFragment.class.getSimpleName()) == null) {
            Intent intent = getIntent();
            // Keys mirror start(); a missing type reads as -1, missing strings as null and the
            // support flag as false.
            FirmwareMatchFragment fragment = FirmwareMatchFragment.newInstance(intent.getStringExtra("device_name"),
                    intent.getStringExtra("device_address"), intent.getIntExtra("type", -1),
                    intent.getStringExtra("firmware_version"), intent.getBooleanExtra("device_support_t", false));
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, FirmwareMatchFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    public static void start(Activity activity, String deviceName, String deviceAddress, int type, String firmwareVersion, boolean supportT) {
        Intent starter = new Intent(activity, FirmwareMatchActivity.class);
        starter.putExtra("device_name", deviceName);
        starter.putExtra("device_address", deviceAddress);
        starter.putExtra("type", type);
        starter.putExtra("firmware_version", firmwareVersion);
        starter.putExtra("device_support_t", supportT);
        activity.startActivity(starter);
    }
}

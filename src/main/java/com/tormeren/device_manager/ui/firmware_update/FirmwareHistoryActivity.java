package com.tormeren.device_manager.ui.firmware_update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;

import java.util.ArrayList;

/**
 * Host of the full firmware list fetched by the match screen.
 */
public class FirmwareHistoryActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    /**
     * The list extra comes back as a plain Serializable, so its cast to
     * ArrayList<FirmwareInfoBean> is unchecked.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add only on first creation; a recreated activity already holds the fragment restored
        // under this tag.
        if (findFragment(FirmwareHistoryFragment.class.getSimpleName()) == null) {
            Intent intent = getIntent();
            // Keys mirror start(); a missing list or version reads as null and a missing support
            // flag as false.
            FirmwareHistoryFragment fragment = FirmwareHistoryFragment.newInstance(intent.getStringExtra("device_name"),
                    intent.getStringExtra("device_address"), (ArrayList<FirmwareInfoBean>) intent.getSerializableExtra("list"),
                    intent.getStringExtra("firmware_version"), intent.getBooleanExtra("device_support_t", false));
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, FirmwareHistoryFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    /**
     * The list is stored as an extra, so the fragment gets it from the intent, and a null list
     * arrives as null.
     */
    public static void start(Activity activity, String deviceName, String deviceAddress, ArrayList<FirmwareInfoBean> list, String firmwareVersion, boolean supportT) {
        Intent starter = new Intent(activity, FirmwareHistoryActivity.class);
        starter.putExtra("device_name", deviceName);
        starter.putExtra("device_address", deviceAddress);
        starter.putExtra("list", list);
        starter.putExtra("firmware_version", firmwareVersion);
        starter.putExtra("device_support_t", supportT);
        activity.startActivity(starter);
    }
}

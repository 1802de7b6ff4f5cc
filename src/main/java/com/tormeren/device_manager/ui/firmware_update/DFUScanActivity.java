package com.tormeren.device_manager.ui.firmware_update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * Host of the DFU scan; the router path and start() put the same extras.
 */
@Route(path = "/device/firmware_update_dfu_scan")
public class DFUScanActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add only on first creation; on recreation the fragment manager restores it under the
        // same tag.
        if (findFragment(ScanFragment.class.getSimpleName()) == null) {
            Intent intent = getIntent();
            // Keys must match those put by start() and the router; missing ones fall back to -1,
            // null and false.
            ScanFragment fragment = ScanFragment.newInstance(intent.getIntExtra("type", -1),
                    intent.getStringExtra("firmware_version"), intent.getBooleanExtra("device_support_t", false));
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, ScanFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    public static void start(Context context, int type, String firmwareVersion, boolean supportT) {
        Intent starter = new Intent(context, DFUScanActivity.class);
        starter.putExtra("type", type);
        starter.putExtra("firmware_version", firmwareVersion);
        starter.putExtra("device_support_t", supportT);
        context.startActivity(starter);
    }
}

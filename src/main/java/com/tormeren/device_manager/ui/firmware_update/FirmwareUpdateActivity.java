package com.tormeren.device_manager.ui.firmware_update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;

/**
 * Host of the DFU run for one firmware; the bean carries the downloaded file.
 */
public class FirmwareUpdateActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add only on first creation; a recreated activity already holds the fragment restored
        // under this tag.
        if (findFragment(FirmwareUpdateFragment.class.getSimpleName()) == null) {
            Intent intent = getIntent();
            // The bean is read back with getSerializableExtra and cast; a missing extra gives a
            // null bean.
            FirmwareUpdateFragment fragment = FirmwareUpdateFragment.newInstance(
                    (FirmwareInfoBean) intent.getSerializableExtra("firmware_info_bean"),
                    intent.getStringExtra("device_name"), intent.getStringExtra("device_address"),
                    intent.getStringExtra("firmware_version"), intent.getBooleanExtra("device_support_t", false));
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, FirmwareUpdateFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    /**
     * Keys here must match those read in onCreate; the bean is the only extra the fragment needs
     * to locate the firmware.
     */
    public static void start(Activity activity, FirmwareInfoBean bean, String deviceName, String deviceAddress, String firmwareVersion, boolean supportT) {
        Intent starter = new Intent(activity, FirmwareUpdateActivity.class);
        starter.putExtra("firmware_info_bean", bean);
        starter.putExtra("device_name", deviceName);
        starter.putExtra("device_address", deviceAddress);
        starter.putExtra("firmware_version", firmwareVersion);
        starter.putExtra("device_support_t", supportT);
        activity.startActivity(starter);
    }
}

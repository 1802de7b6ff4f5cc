/*
 * Hosts BrickFirmwareFragment in the shared container layout under the first-connect route. The
 * fragment is added only when no fragment with its simple class name tag exists yet, so a
 * recreated activity keeps the restored fragment rather than stacking a copy.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

@Route(path = "/device/device_connect_first")
public class FirstConnectActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (findFragment(BrickFirmwareFragment.class.getSimpleName()) == null) {
            BrickFirmwareFragment fragment = BrickFirmwareFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, BrickFirmwareFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

/*
 * Hosts BondedConnectFragment in the shared single-container layout and is reached through the
 * router path below. On recreation the fragment manager restores the fragment under its simple
 * class name tag, so the lookup in onCreate stops a second copy from being added.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

@Route(path = "/device/device_connect_bonded")
public class BondedConnectActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (findFragment(BondedConnectFragment.class.getSimpleName()) == null) {
            BondedConnectFragment fragment = BondedConnectFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, BondedConnectFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

package com.tormeren.device_manager.ui.firmware_update;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * Host of the unpair step; the connect guide's variant only unpairs and skips the DFU scan.
 */
@Route(path = "/device/firmware_update_remove_bond")
public class RemoveBondActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add only on first creation; a recreated activity already holds the fragment restored
        // under this tag.
        if (findFragment(RemoveBondFragment.class.getSimpleName()) == null) {
            Intent intent = getIntent();
            // A missing type reads as -1 in both branches.
            int type = intent.getIntExtra("type", -1);
            // The guide flag, key spelled as it stands, picks the unpair-only instance needing
            // just the type; otherwise the device extras feed the full flow.
            RemoveBondFragment fragment = intent.getBooleanExtra("remove_bonde_from_connect_guide", false)
                    ? RemoveBondFragment.newGuideInstance(type)
                    : RemoveBondFragment.newInstance(intent.getStringExtra("device_name"), intent.getStringExtra("device_address"),
                    type, intent.getStringExtra("firmware_version"), intent.getBooleanExtra("device_support_t", false));
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, RemoveBondFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

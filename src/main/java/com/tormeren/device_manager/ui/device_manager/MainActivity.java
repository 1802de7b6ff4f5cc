/*
 * Hosts DeviceManagerFragment under the ARouter path /device_manager/main, using the
 * single-container activity layout. onCreate creates and adds a fragment to fl_container only when
 * findFragment returns null for the fragment's simple class name. That same name is the tag the
 * fragment is added under, so a found instance is reused instead of a second one being added.
 */
package com.tormeren.device_manager.ui.device_manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

@Route(path = "/device_manager/main")
public class MainActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment currentFragment = findFragment(DeviceManagerFragment.class.getSimpleName());
        if (currentFragment == null) {
            currentFragment = DeviceManagerFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), currentFragment, DeviceManagerFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

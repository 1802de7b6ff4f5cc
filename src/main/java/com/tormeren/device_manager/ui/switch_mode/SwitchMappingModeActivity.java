/*
 * Hosts SwitchModeFragment3 in the shared fragment container. The fragment is added only when none
 * with its tag exists yet, so recreating the activity does not stack a second copy; all other
 * behaviour lives in that fragment.
 */
package com.tormeren.device_manager.ui.switch_mode;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * 切换按键映射模式
 */
@Route(path = "/device/switch_mapping_mode")
public class SwitchMappingModeActivity extends BaseToolbarActivity {


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findFragment(SwitchModeFragment3.class.getSimpleName()) == null) {
            SwitchModeFragment3 fragment = SwitchModeFragment3.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, SwitchModeFragment3.class.getSimpleName(), R.id.fl_container);
        }

    }

}

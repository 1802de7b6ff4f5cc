package com.tormeren.apex_space.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * Apex 空间首页（按键设置与灯光设置入口）的宿主
 */
@Route(path = "/apex/home")
public class SpaceHomeActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager brings the fragment back after recreation, so it is added only when
        // none exists under this tag; otherwise a second copy would stack in the container.
        if (findFragment(HomeFragment.class.getSimpleName()) == null) {
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), HomeFragment.newInstance(),
                    HomeFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

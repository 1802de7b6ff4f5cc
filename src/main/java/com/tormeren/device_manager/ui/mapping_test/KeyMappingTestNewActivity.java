/*
 * Hosts the key-mapping test fragment in a full-screen, title-less window. Touches that reach the
 * activity are forwarded to that fragment together with the rl_container view.
 */
package com.tormeren.device_manager.ui.mapping_test;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * 按键映射测试
 *
 */
@Route(path = "/device/key_mapping_test_new")
public class KeyMappingTestNewActivity extends BaseToolbarActivity {
    private KeyMappingTestNewFragment mappingTestFragment;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature and fullscreen flag are set before super.onCreate because Android
        // requires a window feature to be requested before any content is added.
        super.onCreate(bundle);
        // After recreation the fragment manager already holds the tagged fragment, so it is looked
        // up first and only added when absent, which avoids a duplicate.
        mappingTestFragment = findFragment(KeyMappingTestNewFragment.class.getSimpleName());
        if (mappingTestFragment == null) {
            mappingTestFragment = KeyMappingTestNewFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), mappingTestFragment, KeyMappingTestNewFragment.class.getSimpleName(), R.id.fl_container);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != mappingTestFragment) {
            mappingTestFragment.handleTouch(event, findViewById(R.id.rl_container));
        }
        return super.onTouchEvent(event);
    }
}

package com.tormeren.apex_space.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * Space 灯光设置界面的宿主
 */
public class SpaceSettingLedActivity extends BaseToolbarActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SpaceSettingLedActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager restores the fragment after recreation, so it is added only when
        // none exists under this tag; otherwise a second copy would stack in the container.
        if (findFragment(SpaceSettingLedFragment.class.getSimpleName()) == null) {
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), SpaceSettingLedFragment.newInstance(),
                    SpaceSettingLedFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

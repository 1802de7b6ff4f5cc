/*
 * Key-test screen, reached through start or the /device/device_test route. The device type travels
 * in the device_type intent extra; onCreate reads it and hands it to DeviceTestFragment, which is
 * created only when findFragment finds none under its simple class name. On every resume the
 * screen asks the provider at /float/provider to send the device_uart_test action.
 */
package com.tormeren.device_manager.ui.device_test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.device_manager.R;

@Route(path = "/device/device_test")
public class DeviceTestActivity extends BaseToolbarActivity {
    @Autowired(name = "device_type")
    public int deviceType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extra directly, with -1 when it is absent; this overwrites any value already
        // in the field.
        deviceType = getIntent().getIntExtra("device_type", -1);

        Fragment currentFragment = findFragment(DeviceTestFragment.class.getSimpleName());
        if (currentFragment == null) {
            currentFragment = DeviceTestFragment.newInstance(deviceType);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), currentFragment, DeviceTestFragment.class.getSimpleName(), R.id.fl_container);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume rather than onCreate sends the action again each time the
        // screen returns to the foreground. The cast requires the /float/provider route to resolve
        // to a DeviceBaseProvider.
        DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        deviceBaseProvider.sendAction(getActivityContext(), "device_uart_test");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Puts deviceType under the same device_type key that onCreate reads.
     */
    public static void start(Context context, int deviceType) {
        Intent starter = new Intent(context, DeviceTestActivity.class);
        starter.putExtra("device_type", deviceType);
        context.startActivity(starter);
    }
}

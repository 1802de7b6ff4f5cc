/*
 * Hosts the whole connection flow in one container and moves it forward through the callbacks of
 * its fragments. It starts with ConnectSolutionFragment and swaps to DeviceConnectTypeFragment
 * when the system option is picked. It then shows one DeviceGuideFragment per step. It ends by
 * opening the system Bluetooth settings and finishing itself. Each swap uses
 * replaceFragmentWithAnim with true as the last argument.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

@Route(path = "/device/device_connect")
public class DeviceConnectActivity extends BaseToolbarActivity implements ConnectSolutionFragment.Callback, DeviceGuideFragment.Callback, DeviceConnectTypeFragment.ConnectStepListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag check keeps a restored instance from getting a second solution fragment after
        // recreation.
        if (findFragment(ConnectSolutionFragment.class.getSimpleName()) == null) {
            ConnectSolutionFragment fragment = ConnectSolutionFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, ConnectSolutionFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    @Override
    public void showDeviceSelection() {
        DeviceConnectTypeFragment fragment = DeviceConnectTypeFragment.newInstance();
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, DeviceConnectTypeFragment.class.getSimpleName(), R.id.fl_container, true);
    }

    /**
     * 移动至下一引导步骤
     *
     * @param type 引导连接类型
     * @param step 引导步骤
     */
    @Override
    public void onStepNext(int type, int step) {
        DeviceGuideFragment fragment = DeviceGuideFragment.newInstance(type, step);
        // The tag joins the class name with type and step. For example, type 1 and step 2 give
        // DeviceGuideFragment12, so each step gets its own tag.
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, DeviceGuideFragment.class.getSimpleName() + type + step, R.id.fl_container, true);
    }

    /**
     * 完成最终步骤 打开蓝牙设置页面
     */
    @Override
    public void onFinishGuide() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // NEW_TASK launches the settings screen in its own task, because this activity finishes
        // right after starting it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}

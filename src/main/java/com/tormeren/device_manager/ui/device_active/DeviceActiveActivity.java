/*
 * Hosts the three-screen activation flow in a single container. It starts with
 * UsbDebugActiveFragment and swaps screens when a fragment calls navigateStep through the listener
 * interfaces this activity implements. The device type comes from the "device_type" intent extra
 * and is handed to each screen in its fragment arguments. When developer settings cannot be
 * opened, showDeveloperGuide either shows OpenDevPageFragment in the container or opens a web
 * guide, depending on the ROM.
 */
package com.tormeren.device_manager.ui.device_active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.base.util.RomUtils;
import com.tormeren.device_manager.R;

@Route(path = "/device/device_active")
public class DeviceActiveActivity extends BaseToolbarActivity implements UsbDebugActiveFragment.OnActiveActionListener, ConnectGuideFragment.OnStepActionListener {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    /**
     * Read from the intent extra; it is 3 when the extra is absent.
     */
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceType = getIntent().getIntExtra("device_type", 3);
        // The tag lookup keeps a recreated activity from adding a second copy on top of the
        // fragment that the fragment manager restores.
        if (findFragment(UsbDebugActiveFragment.class.getSimpleName()) == null) {
            UsbDebugActiveFragment debugActiveFragment = UsbDebugActiveFragment.newInstance(deviceType);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), debugActiveFragment, UsbDebugActiveFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    /**
     * Starts the flow without a device_type extra, so onCreate falls back to type 3.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceActiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void navigateStep(int step, int deviceType) {
        // Each step is checked separately. Steps 0, 1 and 2 each replace the container with a new
        // fragment tagged by its class name, and any other number leaves the screen unchanged.
        if (step == 0) {
            UsbDebugActiveFragment debugActiveFragment = UsbDebugActiveFragment.newInstance();
            ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), debugActiveFragment, UsbDebugActiveFragment.class.getSimpleName(), R.id.fl_container, true);
        }
        if (step == 1) {
            ConnectGuideFragment connectGuideFragment = ConnectGuideFragment.newInstance(deviceType);
            ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), connectGuideFragment, ConnectGuideFragment.class.getSimpleName(), R.id.fl_container, true);
        }
        if (step == 2) {
            ActiveSuccessFragment activeSuccessFragment = ActiveSuccessFragment.newInstance(deviceType);
            ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), activeSuccessFragment, ActiveSuccessFragment.class.getSimpleName(), R.id.fl_container, true);
        }
    }

    @Override
    public void showDeveloperGuide() {
        // Five ROM families recognised by RomUtils get the in-app settings guide. Every other ROM
        // gets a titled web page through the ARouter web route.
        if (RomUtils.isVivoRom() || RomUtils.isOppoRom() || RomUtils.isHuaweiRom() || RomUtils.isMiuiRom() || RomUtils.isMeizuRom()) {
            OpenDevPageFragment devPageFragment = OpenDevPageFragment.newInstance();
            ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), devPageFragment, OpenDevPageFragment.class.getSimpleName(), R.id.fl_container, true);
        } else {
            ARouter.getInstance().build("/web/main")
                    .withString("web_title", getString(R.string.guide_open_dev_page))
                    .withString("web_url", "http://home.vendor.example/read.php?id=724&hideTop=1")
                    .navigation();
        }
    }
}

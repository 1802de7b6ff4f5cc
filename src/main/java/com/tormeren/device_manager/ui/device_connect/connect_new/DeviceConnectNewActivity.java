/*
 * Hosts the connection guide, showing one fragment at a time in the fl_container layout. onCreate
 * adds ConnectTypeFragment, and choosing a type replaces it with a ConnectGuideFragment for that
 * type. A USB request shows UsbGuideFragment, and both onDeviceConnected and onConnected show
 * ConnectSucceedFragment. The screen is reached through the ARouter path or through start.
 */
package com.tormeren.device_manager.ui.device_connect.connect_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * ================================================
 *
 * 设备引导界面
 *
 * ================================================
 */
@Route(path = "/device/device_connect_new")
public class DeviceConnectNewActivity extends BaseToolbarActivity
        implements ConnectGuideFragment.OnConnectedListener,
        ConnectTypeFragment.ConnectTypeListener{

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConnectTypeFragment typeFragment = null;
        // When the activity is recreated, the fragment manager restores the existing fragment
        // under this tag, so adding only when none is found avoids a second copy.
        if (findFragment(ConnectTypeFragment.class.getSimpleName()) == null) {
            typeFragment = ConnectTypeFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), typeFragment, ConnectTypeFragment.class.getSimpleName(),
                    R.id.fl_container);
        }
    }

    @Override
    public void onTypeSelected(int type) {
        ConnectGuideFragment connectGuideFragment = ConnectGuideFragment.newInstance(type);
        // The tag carries the type, e.g. type 2 gives "ConnectGuideFragment2", so guides for
        // different types get distinct tags.
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), connectGuideFragment, ConnectGuideFragment.class.getSimpleName()+type,
                R.id.fl_container, true);
    }

    //连接成功的界面跳转
    @Override
    public void onDeviceConnected() {
        ConnectSucceedFragment connectSucceedFragment = ConnectSucceedFragment.newInstance();
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), connectSucceedFragment, ConnectSucceedFragment.class.getSimpleName(),
                R.id.fl_container, true);
    }


    //USB相关的界面
    @Override
    public void onUsbConnectRequested() {
        UsbGuideFragment usbGuideFragment = UsbGuideFragment.newInstance();
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), usbGuideFragment, UsbGuideFragment.class.getSimpleName(),
                R.id.fl_container, true);
    }

    /**
     * 启动Activity的快捷方式
     *
     * @param context 上下文环境
     */
    public static void start(Context context) {
        // The intent carries no extras, so the screen always opens at type selection.
        Intent starter = new Intent(context, DeviceConnectNewActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onConnected() {
        // Same transition as onDeviceConnected, so either callback ends on the success screen.
        ConnectSucceedFragment connectSucceedFragment = ConnectSucceedFragment.newInstance();
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), connectSucceedFragment, ConnectSucceedFragment.class.getSimpleName(),
                R.id.fl_container, true);
    }
}

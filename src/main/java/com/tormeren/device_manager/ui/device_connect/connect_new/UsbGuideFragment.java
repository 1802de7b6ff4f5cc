/*
 * Shows the USB connection guide with two links, each opening an in-app web page through the
 * /web/main route: one for connecting to a computer and one for OTG connection to a phone.
 */
package com.tormeren.device_manager.ui.device_connect.connect_new;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.device_manager.R;

public class UsbGuideFragment extends BaseToolbarFragment {

    public static UsbGuideFragment newInstance() {
        return new UsbGuideFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_usb;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        initLinks();
    }

    private void initLinks() {
        titleView.setText(getString(R.string.connect_guide));
        // Static method references fit as click listeners because each takes only the clicked View
        // and uses no fragment state.
        findView(R.id.tv_computer).setOnClickListener(UsbGuideFragment::openComputerGuide);
        findView(R.id.tv_OTG).setOnClickListener(UsbGuideFragment::openOtgGuide);
    }

    //打开电脑连接说明
    private static void openComputerGuide(View v) {
        ARouter.getInstance()
                .build("/web/main")
                .withString("web_url", "http://helper.example/read/724?hideTop=1")
                .navigation();
    }

    //打开手机连接说明
    private static void openOtgGuide(View v) {
        ARouter.getInstance()
                .build("/web/main")
                .withString("web_url", "http://helper.example/read/725?hideTop=1")
                .navigation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through the activity; true is returned for every item, so none reaches
        // another handler.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

}

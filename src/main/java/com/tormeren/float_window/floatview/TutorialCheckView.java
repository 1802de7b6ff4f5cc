/*
 * Floating tutorial prompt: a tap anywhere on it opens the main screen route, posts a
 * FloatWindowPermissionCheckEvent with permissionChecked set, and removes the view.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.data.event.FloatWindowPermissionCheckEvent;
import com.tormeren.float_window.R;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class TutorialCheckView extends FloatViewBase {
    public TutorialCheckView(Context context) {
        super(context);
        initWindowManager();
    }

    @Override public void initWindowManager() {
        super.initWindowManager();
        layoutType = 3;
        inflateView(R.layout.float_layout_view_tutorial_check);
        view.setOnClickListener(v -> onTutorialClick(v));
    }

    private void onTutorialClick(View v) {
        //启动主界面
        ARouter.getInstance().build("/main/main").navigation();
        FloatWindowPermissionCheckEvent event = new FloatWindowPermissionCheckEvent();
        event.permissionChecked = true;
        HermesEventBus.getDefault().post(event);

        remove();
    }
}

/*
 * Serves as the main screen reached through the "/main/main" route. It hosts a single MainFragment
 * in the shared container layout. On every resume it tells the float provider which package is in
 * front. The back button needs two presses within 1.5 seconds, and the second press posts an
 * ExitAppEvent one second later.
 */
package com.tormeren.main.ui.main;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.event.ExitAppEvent;
import com.tormeren.main.R;

import xiaofei.library.hermeseventbus.HermesEventBus;

@Route(path = "/main/main")
public class MainActivity extends BaseToolbarActivity {
    /**
     * Set by the first back press and cleared either by the second press or by the reset posted
     * 1500 ms later.
     */
    private boolean exitConfirmed;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag check stops a recreated activity from stacking a second MainFragment over the
        // restored one.
        if (null == findFragment(MainFragment.class.getSimpleName())) {
            MainFragment fragment = MainFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(),
                    fragment,
                    MainFragment.class.getSimpleName(),
                    R.id.fl_container);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, and passes this app's package name under the
        // "package_name" key.
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendAction(getApplicationContext(), "remote_action_start_game", "package_name", getApplicationContext().getPackageName());
    }

    private static void exitApp(){
        HermesEventBus.getDefault().post(new ExitAppEvent());
    }
    private void resetExitFlag(){
        exitConfirmed = false;
    }


    /**
     * Always returns true, so the back press is consumed either way. For example, a press at 0 ms
     * sets the flag and queues a reset at 1500 ms. A second press at 800 ms clears the flag and
     * posts the exit for 1800 ms. A second press after 1500 ms instead just starts the cycle
     * again.
     */
    @Override
    public boolean onBackPressedSafely() {
        if (exitConfirmed) {
            exitConfirmed = false;
            getHandler().postDelayed(()-> MainActivity.exitApp(),1000);
            return true;
        }
        getHandler().postDelayed(() -> resetExitFlag(), 1500);
        ToastUtils.show(getString(R.string.will_exit_app));
        exitConfirmed = true;
        return true;
    }
}

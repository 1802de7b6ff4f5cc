/*
 * Hosts the keyboard and mouse connection guide and passes the guide type read from the intent to
 * KeyboardMouseConnectFragment. The fragment starts at step 0 and is added only when no fragment
 * under its simple class name tag is present.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

@Route(path = "/device/keyboard_mouse_connect")
public class KeyboardMouseConnectGuideActivity extends BaseToolbarActivity {

    @Autowired(name = "type")
    public int connectType;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type extra directly, using 2 when it is missing, so the value does not depend
        // on ARouter injection having run.
        connectType = getIntent().getIntExtra("type", 2);
        if (findFragment(KeyboardMouseConnectFragment.class.getSimpleName()) == null) {
            KeyboardMouseConnectFragment fragment = KeyboardMouseConnectFragment.newInstance(connectType, 0);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, KeyboardMouseConnectFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

package com.tormeren.login.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.login.R;

/**
 * 登录界面的宿主，其他模块通过 "/login/login" 打开
 */
@Route(path = "/login/login")
public class LoginActivity extends BaseToolbarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Shares the single-container layout with other hosts; the fragment goes into fl_container.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skip when the fragment was restored under its tag after recreation, so only one login
        // fragment exists.
        if (findFragment(LoginFragment.class.getSimpleName()) == null) {
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), LoginFragment.newInstance(),
                    LoginFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

/*
 * Hosts NicknameEditFragment in the shared single-container layout. It adds the fragment only when
 * none with its class-name tag exists, so recreation does not stack a second copy. launch starts
 * the screen from a Context without any extras.
 */
package com.tormeren.main.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class NicknameEditActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (findFragment(NicknameEditFragment.class.getSimpleName()) == null) {
            NicknameEditFragment fragment = NicknameEditFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, NicknameEditFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, NicknameEditActivity.class);
        context.startActivity(intent);
    }
}

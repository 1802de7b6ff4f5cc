/*
 * Hosts ProfileFragment in the shared single-container layout. It adds the fragment only when none
 * tagged with its class name exists, so a recreated activity keeps the restored fragment instead
 * of adding another.
 */
package com.tormeren.main.ui.user;

import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class ProfileActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (findFragment(ProfileFragment.class.getSimpleName()) == null) {
            ProfileFragment fragment = ProfileFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, ProfileFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

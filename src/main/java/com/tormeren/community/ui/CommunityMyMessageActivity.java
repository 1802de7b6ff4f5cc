/*
 * Routed at /community/message, hosts a CommunityMyMessageFragment in the single-container layout
 * and adds it only when it is not already present.
 */
package com.tormeren.community.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;

@Route(path = "/community/message")
public class CommunityMyMessageActivity extends BaseToolbarActivity {


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup uses the name passed to addFragment, so recreation does not add a duplicate
        // fragment.
        if (findFragment(CommunityMyMessageFragment.class.getSimpleName()) == null) {
            CommunityMyMessageFragment fragment = CommunityMyMessageFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                    CommunityMyMessageFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

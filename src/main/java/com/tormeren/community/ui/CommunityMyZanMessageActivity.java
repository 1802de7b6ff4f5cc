/*
 * Routed at /community/zan_message, hosts a MyZanMessageFragment in the single-container layout
 * and adds it only when it is not already present.
 */
package com.tormeren.community.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;

@Route(path = "/community/zan_message")
public class CommunityMyZanMessageActivity extends BaseToolbarActivity {


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup uses the name passed to addFragment, so recreation does not add a duplicate
        // fragment.
        if (findFragment(MyZanMessageFragment.class.getSimpleName()) == null) {
            MyZanMessageFragment fragment = MyZanMessageFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                    MyZanMessageFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

/*
 * Shows the open-source license screen by placing one LicenseFragment into the shared
 * fragment-container layout; start() is the entry point other screens call.
 */
package com.tormeren.main.ui.license;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class LicenseActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lookup keeps a recreated activity, whose fragment manager has already restored
        // the earlier LicenseFragment, from adding a second copy on top of it.
        if (null == findFragment(LicenseFragment.class.getSimpleName())) {
            LicenseFragment fragment = LicenseFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(),
                    fragment,
                    LicenseFragment.class.getSimpleName(),
                    R.id.fl_container);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LicenseActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Hosts the crop screen. It reads the picked image path from the launching intent's "imagePath"
 * extra and places a CutImageFragment built from that path into the shared single-container
 * layout.
 */
package com.tormeren.main.ui.user;

import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class CutImageActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagePath = getIntent().getStringExtra("imagePath");
        // Skipped when a fragment with this tag already exists, as after recreation, so the
        // restored fragment is not duplicated.
        if (findFragment(CutImageFragment.class.getSimpleName()) == null) {
            CutImageFragment fragment = CutImageFragment.newInstance(imagePath);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, CutImageFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

/*
 * Hosts a GameRecommendFragment in the activity_fragment container, adding it only if none is
 * present.
 */
package com.tormeren.community.ui;

import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;

public class CommunityMainGameRecommendActivity extends BaseToolbarActivity {


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checking by the same name that is used when adding keeps a recreated activity from
        // stacking a second copy.
        if (findFragment(GameRecommendFragment.class.getSimpleName()) == null) {
            GameRecommendFragment fragment = GameRecommendFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                    GameRecommendFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

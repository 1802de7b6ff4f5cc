/*
 * Hosts a single GameLocalFragment in the shared fragment container layout, tagged with its simple
 * class name.
 */
package com.tormeren.main.ui.game_local;

import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class GameLocalActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载Fragment
        if (findFragment(GameLocalFragment.class.getSimpleName()) == null) {
            GameLocalFragment fragment = GameLocalFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(),
                    fragment, GameLocalFragment.class.getSimpleName(),
                    R.id.fl_container);
        }
    }
}

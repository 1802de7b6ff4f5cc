/*
 * Hosts the game search screen: start launches it, and onCreate places a SearchFragment into
 * fl_container.
 */
package com.tormeren.main.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

public class SearchActivity extends BaseToolbarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String tag = SearchFragment.class.getSimpleName();
        // After recreation the fragment manager already holds the fragment under this tag, so
        // adding only when the lookup finds none keeps a single search fragment.
        if (findFragment(tag) == null) {
            SearchFragment fragment = SearchFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, tag, R.id.fl_container);
        }
    }
}

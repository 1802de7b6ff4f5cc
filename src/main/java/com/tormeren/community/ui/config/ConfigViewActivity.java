package com.tormeren.community.ui.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;
import com.tormeren.data.bean.ArticleList;

/**
 * Hosts one ConfigDetailFragment for the config article passed to start.
 */
public class ConfigViewActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The article travels as a Serializable extra under the key that start writes.
        ArticleList.ArticleBean article = (ArticleList.ArticleBean) getIntent().getSerializableExtra("article_info");
        // After recreation the fragment manager restores the fragment under this tag, so adding it
        // only when it is absent avoids a second copy.
        if (findFragment(ConfigDetailFragment.class.getSimpleName()) == null) {
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), ConfigDetailFragment.newInstance(article),
                    ConfigDetailFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    /**
     * Use this to open the activity, so the extra key matches the one onCreate reads.
     */
    public static void start(Context context, ArticleList.ArticleBean article) {
        Intent starter = new Intent(context, ConfigViewActivity.class);
        starter.putExtra("article_info", article);
        context.startActivity(starter);
    }
}

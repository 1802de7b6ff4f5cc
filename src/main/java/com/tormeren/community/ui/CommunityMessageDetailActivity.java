/*
 * Shows one community message: start() packs the id, title and type into an intent, and onCreate
 * reads them back and adds a CommunityMessageDetailFragment built from them.
 */
package com.tormeren.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;

@Route(path = "/community/detail")
public class CommunityMessageDetailActivity extends BaseToolbarActivity {

    /**
     * Copied from the intent in onCreate; any extra the caller left out is null.
     */
    public String messageId;
    public String messageTitle;
    public String messageType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent, nothing is read and no fragment is added, so the screen stays empty.
        if (getIntent() != null) {
            messageId = getIntent().getStringExtra("community_message_id");
            messageTitle = getIntent().getStringExtra("community_message_title");
            messageType = getIntent().getStringExtra("community_message_type");

            // The lookup uses the name passed to addFragment, so recreation does not add a second
            // fragment.
            if (findFragment(CommunityMessageDetailFragment.class.getSimpleName()) == null) {
                CommunityMessageDetailFragment fragment =
                        CommunityMessageDetailFragment.newInstance(messageId, messageTitle, messageType);
                ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                        CommunityMessageDetailFragment.class.getSimpleName(), R.id.fl_container);
            }
        }
    }

    /**
     * The keys written here must stay in step with the ones onCreate reads, or the fragment
     * receives nulls.
     */
    public static void start(Context context, String messageId, String messageTitle, String messageType) {
        Intent intent = new Intent(context, CommunityMessageDetailActivity.class);
        intent.putExtra("community_message_id", messageId);
        intent.putExtra("community_message_title", messageTitle);
        intent.putExtra("community_message_type", messageType);
        context.startActivity(intent);
    }
}

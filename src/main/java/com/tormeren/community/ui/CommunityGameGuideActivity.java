/*
 * Hosts the game guide screen for the /community/message_detail route: it copies the routed extras
 * into its fields and places a GameGuideFragment built from them into the container.
 */
package com.tormeren.community.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;

@Route(path = "/community/message_detail")
public class CommunityGameGuideActivity extends BaseToolbarActivity {

    /**
     * Filled from the intent by the generated injector when inject runs in onCreate; null if the
     * caller did not pass it.
     */
    @Autowired(name = "strategy_id")
    public String strategyId;

    @Autowired(name = "device_id")
    public String deviceId;

    @Autowired(name = "title")
    public String title;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject must run before newInstance, otherwise the fragment would be built with null ids
        // and a null title.
        ARouter.getInstance().inject(this);
        // The lookup uses the same simple-name string that is passed to addFragment, so a fragment
        // already in the manager is not added again.
        if (findFragment(GameGuideFragment.class.getSimpleName()) == null) {
            GameGuideFragment fragment =
                GameGuideFragment.newInstance(deviceId, strategyId, title);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                GameGuideFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

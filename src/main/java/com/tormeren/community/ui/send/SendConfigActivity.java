/*
 * Routed screen that hosts the config-sharing form: start() packs five values into intent extras,
 * and onCreate reads them back and passes them to a new SendConfigFragment placed in the container
 * view. The extra keys used in start() and onCreate must stay identical, and the fragment's own
 * argument keys mirror them.
 */
package com.tormeren.community.ui.send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;

@Route(path = "/community/send_config")
public class SendConfigActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }


    private String configId;
    private int strategyId;
    private int gamePadType;
    private String gameName;
    private String configName;

    private SendConfigFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            configId = intent.getStringExtra("community_send_config_id");
            // Both int extras default to 0 when absent and the strings to null, and those defaults
            // flow straight into the fragment.
            strategyId = intent.getIntExtra("community_send_strategy_id", 0);
            gamePadType = intent.getIntExtra("community_send_game_pad_type", 0);
            gameName = intent.getStringExtra("community_send_game_name");
            configName = intent.getStringExtra("community_send_config_name");

        }

        // After the activity is recreated, the fragment manager restores the tagged fragment
        // itself, so a new copy is added only when none exists; in that case the fragment field
        // stays null.
        if (findFragment(SendConfigFragment.class.getSimpleName()) == null) {
            fragment = SendConfigFragment.newInstance(configId, strategyId, gamePadType, gameName, configName);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                    SendConfigFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    public static void start(Context context,
                      String configId,
                      int strategyId,
                      int gamePadType, String gameName, String configName) {
        Intent starter = new Intent(context, SendConfigActivity.class);
        starter.putExtra("community_send_config_id", configId);
        starter.putExtra("community_send_strategy_id", strategyId);
        starter.putExtra("community_send_game_pad_type", gamePadType);
        starter.putExtra("community_send_game_name", gameName);
        starter.putExtra("community_send_config_name", configName);
        context.startActivity(starter);
    }
}

package com.tormeren.main.ui.game_setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.main.R;
import com.tormeren.main.ui.download.DownloadSettingActivity;
import com.tormeren.main.ui.game_local.GameLocalActivity;

/**
 * The device page's settings: my games, key config sync and the download settings.
 */
public class GameSettingActivity extends BaseToolbarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GameSettingActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_layout_activity_game_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.game_setting);
        // My games is opened by class.
        findViewById(R.id.ov_my_game).setOnClickListener(v -> startActivity(new Intent(this, GameLocalActivity.class)));
        // Opened by route without "sync_config_share", so sync config stays in its normal mode and
        // does not return a shared config.
        findViewById(R.id.ov_sync_config).setOnClickListener(v -> ARouter.getInstance().build("/main/sync_config").navigation(this));
        findViewById(R.id.ov_download_setting).setOnClickListener(v -> DownloadSettingActivity.start(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressedSafely();
        }
        // Returning true consumes every menu item, not just home.
        return true;
    }
}

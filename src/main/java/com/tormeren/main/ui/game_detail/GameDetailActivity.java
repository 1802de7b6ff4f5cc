package com.tormeren.main.ui.game_detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.GameBean;
import com.tormeren.main.GameApi;
import com.tormeren.main.R;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;

/**
 * One game's page: icon, name, version, size and description; an installed game can be opened.
 */
public class GameDetailActivity extends BaseToolbarActivity {

    public static void start(Context context, String gameId) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        // onCreate reads the id back under this same key.
        intent.putExtra("game_id", gameId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_layout_activity_game_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.game_detail);
        // Each onCreate, rotation included, requests the game again. bindToLifecycle stops
        // delivery once the activity ends, so showGame never runs on a finished screen.
        ApiClient.getInstance().getRetrofit().create(GameApi.class)
                .getGameDetail(getIntent().getStringExtra("game_id"))
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<GameBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<GameBean> response) {
                        showGame(response.data);
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        ToastUtils.show(errorMsg);
                    }
                });
    }

    private void showGame(GameBean game) {
        // The loaded title replaces the generic title set in onCreate.
        titleView.setText(game.title);
        ((TextView) findViewById(R.id.tv_game_name)).setText(game.title);
        ((TextView) findViewById(R.id.tv_game_version)).setText(getString(R.string.game_version_size_, game.version, game.size));
        ((TextView) findViewById(R.id.tv_game_description)).setText(game.description);
        Glide.with(this).load(game.thumb).into((ImageView) findViewById(R.id.iv_game_icon));
        View open = findViewById(R.id.tv_open);
        // Whether the game is installed is checked on this device when the page is shown, not
        // taken from the bean's installed flag. The open button exists only then.
        boolean installed = AppUtils.isAppInstalled(game.packageName);
        open.setVisibility(installed ? View.VISIBLE : View.GONE);
        open.setOnClickListener(v -> AppUtils.launchApp(game.packageName));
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

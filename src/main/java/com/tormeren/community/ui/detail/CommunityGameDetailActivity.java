/*
 * Hosts a game's community page and its post menu. onCreate reads the game category from the
 * intent. It adds a tabbed GameDetailFragment when the category has navigation entries, otherwise
 * a single-list OtherGameDetailFragment. The floating menu's three buttons share handleMenuAction,
 * which sends logged-out users to login. The config button opens a config picker for a result, and
 * onActivityResult forwards the chosen config, with this game's id, to SendConfigActivity.
 */
package com.tormeren.community.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;
import com.tormeren.community.ui.send.SendConfigActivity;
import com.tormeren.data.bean.CommunityGameCat;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

/**
 * The activity can be reached by this ARouter path as well as by start(); either way, onCreate
 * reads the "game_cat" extra.
 */
@Route(path = "/community/game_detail")
public class CommunityGameDetailActivity extends BaseToolbarActivity {

    private FloatingActionMenu actionMenu;
    private CommunityGameCat gameCat;

    @Override
    protected int getLayoutResId() {
        return R.layout.community_activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made transparent ahead of super.onCreate; GameDetailFragment and
        // OtherGameDetailFragment push their toolbars down by the status bar height to make room.
        com.blankj.utilcode.util.BarUtils.transparentStatusBar(this);
        super.onCreate(savedInstanceState);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            gameCat = (CommunityGameCat) intent.getSerializableExtra("game_cat");
            // A non-empty nav list picks the tabbed layout, so two nav entries give two tabs; an
            // empty list gets the single article list.
            if (gameCat.nav.size() > 0) {
                // The tag lookup skips the add when the fragment manager already holds one, as it
                // does after recreation when it restores its fragments; otherwise a second copy
                // would stack in fl_container.
                if (findFragment(GameDetailFragment.class.getSimpleName()) == null) {
                    GameDetailFragment fragment = GameDetailFragment.newInstance(gameCat);
                    ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, GameDetailFragment.class.getSimpleName(), R.id.fl_container);
                }
            } else {
                if (findFragment(OtherGameDetailFragment.class.getSimpleName()) == null) {
                    OtherGameDetailFragment fragment = OtherGameDetailFragment.newInstance(gameCat);
                    ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, OtherGameDetailFragment.class.getSimpleName(), R.id.fl_container);
                }
            }

        }
    }

    private void initViews() {
        actionMenu = findViewById(R.id.fam_action);
        FloatingActionButton articleButton = findViewById(R.id.fab_action_article);
        FloatingActionButton videoButton = findViewById(R.id.fab_action_video);
        FloatingActionButton configButton = findViewById(R.id.fab_action_config);
        actionMenu.setClosedOnTouchOutside(true);
        // The three buttons are shown with animation when the menu opens and hidden when it
        // closes.
        actionMenu.setOnMenuToggleListener(opened -> setFabsExpanded(articleButton, videoButton, configButton, opened));
        articleButton.setOnClickListener(view -> onArticleClicked(view));
        videoButton.setOnClickListener(view -> onVideoClicked(view));
        configButton.setOnClickListener(view -> onConfigClicked(view));
    }

    private static void setFabsExpanded(FloatingActionButton articleButton, FloatingActionButton videoButton, FloatingActionButton configButton, boolean expand) {
        if (expand) {
            articleButton.show(true);
            videoButton.show(true);
            configButton.show(true);
        } else {
            articleButton.hide(true);
            videoButton.hide(true);
            configButton.hide(true);
        }
    }

    private void onArticleClicked(View view) {
        handleMenuAction(1);
    }

    private void onVideoClicked(View view) {
        handleMenuAction(2);
    }

    private void onConfigClicked(View view) {
        handleMenuAction(3);
    }

    /**
     * Closes the menu without animation first. Ids 1 and 2 only show a coming-soon toast. Id 3
     * opens the config sync screen with the share flag, for a result under request code 4096,
     * which onActivityResult checks. Logged-out users get a toast and the login route instead,
     * whatever the id.
     */
    private void handleMenuAction(int id) {
        actionMenu.close(false);
        if (UserManager.getInstance().isLoggedIn()) {
            switch (id) {
                case 1:
                    ToastUtils.show(getString(R.string.coming_soon));
                    break;
                case 2:
                    ToastUtils.show(getString(R.string.coming_soon));
                    break;
                case 3:
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/main/sync_config").withBoolean("sync_config_share", true).navigation(this, 4096);
                    break;
            }
        } else {
            ToastUtils.show(getString(R.string.please_login_account));
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 4096 is handled, and a null data intent is ignored;
        // padVersion falls back to 0 when absent.
        if (resultCode == Activity.RESULT_OK && requestCode == 4096) {
            if (data != null) {
                String configId = data.getStringExtra("community_send_config_id");
                String configName = data.getStringExtra("community_send_config_name");
                String gameName = data.getStringExtra("community_send_game_name");
                String gamePackageName = data.getStringExtra("community_send_game_package_name");
                int padVersion = data.getIntExtra("community_send_game_pad_version", 0);
                // gameCat is the one read in onCreate; the config id, game name and config name
                // from the result are passed along with its id.
                SendConfigActivity.start(getActivityContext(), configId, gameCat.id, padVersion, gameName, configName);
            }
        }
    }

    /**
     * CommunityGameCat goes into the intent as a Serializable and is read back in onCreate under
     * "game_cat".
     */
    public static void start(Context context, CommunityGameCat gameCat) {
        Intent starter = new Intent(context, CommunityGameDetailActivity.class);
        starter.putExtra("game_cat", gameCat);
        context.startActivity(starter);
    }
}

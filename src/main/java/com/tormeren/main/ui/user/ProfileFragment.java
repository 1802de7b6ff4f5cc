/*
 * Shows the signed-in user's avatar and nickname and offers nickname editing, password reset and
 * logout. Views are bound in onViewCreated and filled from the cached account, and then the
 * fragment registers on the event bus. Login-change events either refresh the display or, after a
 * logout, close the screen. Logout is asynchronous: confirming the dialog shows a loading
 * indicator and calls UserManager.logout. The later logged-out event dismisses that indicator and
 * finishes the activity.
 */
package com.tormeren.main.ui.user;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.data.event.FZAccountLoginChangeEvent;
import com.tormeren.image.ImageLoader;
import com.tormeren.main.R;
import com.tormeren.main.view.OperateView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends BaseToolbarFragment {

    private OperateView avatarView;
    private CircleImageView avatarImage;
    private OperateView nicknameView;
    private OperateView passwordView;
    private TextView exitView;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_profile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.profile);

        avatarView = findView(R.id.ov_avatar);
        avatarImage = findView(R.id.civ_avatar);
        nicknameView = findView(R.id.ov_nickname);
        passwordView = findView(R.id.ov_change_password);
        exitView = findView(R.id.tv_exit);

        bindClickListeners();
        refreshProfile();
        // Registered after the first refresh and unregistered in onDestroy, so events arrive until
        // the fragment is destroyed.
        registerEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void bindClickListeners() {
        // In this screen, tapping the avatar row only shows a toast.
        avatarView.setOnClickListener(ProfileFragment::onAvatarClick);
        nicknameView.setOnClickListener(this::onNicknameClick);
        passwordView.setOnClickListener(ProfileFragment::onPasswordClick);
        exitView.setOnClickListener(this::onExitClick);
    }

    private static void onAvatarClick(View view) {
        ToastUtils.show("敬请期待...");
    }

    private void onNicknameClick(View view) {
        NicknameEditActivity.launch(activity);
    }

    private static void onPasswordClick(View view) {
        // Opens the screen mapped to the ARouter path /login/reset_password.
        ARouter.getInstance().build("/login/reset_password").navigation();
    }

    private void onExitClick(View view) {
        showLogoutDialog();
    }

    /**
     * Reads the cached account on each call, so calling again after an account change shows the
     * new values. The account must be non-null.
     */
    private void refreshProfile() {
        ImageLoader.getInstance().load(this, avatarImage, UserManager.getInstance().getAccount().avatar);
        nicknameView.setNotice(UserManager.getInstance().getAccount().username);
    }

    private void showLogoutDialog() {
        // Cancel only dismisses the dialog; confirm passes the dialog to logout.
        new CommonDialog.Builder().setTitle(getString(R.string.logout_account))
                                  .setContent(getString(R.string.logout_notice))
                                  .setConfirmText(getString(R.string.logout_account))
                                  .setCancelText(getString(R.string.cancel))
                                  .setCancelListener(android.support.v4.app.DialogFragment::dismiss)
                                  .setConfirmListener(this::logout)
                                  .build()
                                  .show(activity.getSupportFragmentManager(), "exit");
    }

    /**
     * Only starts the logout. Finishing the screen waits for the logged-out event in onEvent.
     */
    private void logout(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        showLoading(getString(R.string.logouting), false);
        UserManager.getInstance().logout();
    }

    /**
     * Delivered on the main thread. When login is false, the logout has finished: the loading
     * indicator from logout is dismissed and the activity is finished. Otherwise the views are
     * refreshed from the current account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FZAccountLoginChangeEvent event) {
        if (!event.login) {
            dismissLoading();
            activity.finish();
        } else {
            refreshProfile();
        }
    }
}

/*
 * Activity version of the profile screen that also lets the user replace the avatar. Tapping the
 * avatar requests storage and camera permissions and opens the Matisse picker for one image. The
 * picker returns with request code 1, and the chosen path is forwarded to CutImageActivity for
 * cropping and upload under request code 2. Nickname, password and logout use the same calls as
 * ProfileFragment. Login-change events from the event bus refresh the views, or close the screen
 * after a logout.
 */
package com.tormeren.main.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.data.event.FZAccountLoginChangeEvent;
import com.tormeren.image.ImageLoader;
import com.tormeren.main.R;
import com.tormeren.main.view.GlideImageEngine;
import com.tormeren.main.view.OperateView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileNewActivity extends BaseToolbarActivity {

    private OperateView avatarView;
    private CircleImageView avatarImage;
    private OperateView nicknameView;
    private OperateView passwordView;
    private TextView exitView;

    /**
     * Created in onCreate, before any avatar click can request permissions.
     */
    private RxPermissions rxPermissions;

    @Override
    protected int getLayoutResId() {
        return R.layout.main_layout_fragment_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.profile);

        rxPermissions = new RxPermissions(this);
        avatarView = findViewById(R.id.ov_avatar);
        avatarImage = findViewById(R.id.civ_avatar);
        nicknameView = findViewById(R.id.ov_nickname);
        passwordView = findViewById(R.id.ov_change_password);
        exitView = findViewById(R.id.tv_exit);

        bindClickListeners();
        refreshProfile();
        registerEventBus();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void bindClickListeners() {
        avatarView.setOnClickListener(this::onAvatarClick);
        nicknameView.setOnClickListener(this::onNicknameClick);
        passwordView.setOnClickListener(ProfileNewActivity::onPasswordClick);
        exitView.setOnClickListener(this::onExitClick);
    }

    private void onAvatarClick(View view) {
        // RxPermissions emits one Boolean that is true only when all three permissions are
        // granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                     .subscribe(this::onPermissionResult);
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            openImagePicker();
        } else {
            ToastUtils.show("请开启权限哦！");
        }
    }

    private void onNicknameClick(View view) {
        NicknameEditActivity.launch(this);
    }

    private static void onPasswordClick(View view) {
        ARouter.getInstance().build("/login/reset_password").navigation();
    }

    private void onExitClick(View view) {
        showLogoutDialog();
    }

    private void refreshProfile() {
        ImageLoader.getInstance().load(this, avatarImage, UserManager.getInstance().getAccount().avatar);
        nicknameView.setNotice(UserManager.getInstance().getAccount().username);
    }


    // The picked image comes back in onActivityResult with request code 1
    private void openImagePicker() {
        // Images only, with at most one selection. Camera capture is enabled, sharing files
        // through the given FileProvider authority. The original-size option is limited by
        // maxOriginalSize 10, thumbnails are scaled to 85%, and Glide loads the images.
        Matisse.from(this).choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula).countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.game.motionelf.fileprovider")).maxSelectable(1)
                .originalEnable(true).maxOriginalSize(10)
                .thumbnailScale(0.85f).imageEngine(new GlideImageEngine())
                .forResult(1);
    }

    private void showLogoutDialog() {
        new CommonDialog.Builder().setTitle(getString(R.string.logout_account))
                                  .setContent(getString(R.string.logout_notice))
                                  .setConfirmText(getString(R.string.logout_account))
                                  .setCancelText(getString(R.string.cancel))
                                  .setCancelListener(android.support.v4.app.DialogFragment::dismiss)
                                  .setConfirmListener(this::logout)
                                  .build()
                                  .show(getSupportFragmentManager(), "exit");
    }

    /**
     * Only starts the logout; onEvent finishes the activity when the logged-out event arrives.
     */
    private void logout(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        showLoading(getString(R.string.logouting), false);
        UserManager.getInstance().logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK, the first picked path is passed to CutImageActivity under the
        // "imagePath" extra that CutImageActivity reads. An empty path list starts nothing.
        if (requestCode == 1) {// 头像选择返回
            if (resultCode == Activity.RESULT_OK) {
                List<String> paths = Matisse.obtainPathResult(data);
                if (paths.size() > 0) {
                    String path = paths.get(0);
                    Log.d("=======>>>>", "图片路径----" + path);
                    Intent intent = new Intent(this, CutImageActivity.class);
                    intent.putExtra("imagePath", path);
                    startActivityForResult(intent, 2);
                }
            }
        }
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String imageCB = data.getStringExtra("url");
                }
            }

        }
    }

    /**
     * Delivered on the main thread. When login is false, the logout loading indicator is dismissed
     * and the activity finishes. Otherwise the avatar and nickname are reloaded from the current
     * account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FZAccountLoginChangeEvent event) {
        if (!event.login) {
            dismissLoading();
            finish();
        } else {
            refreshProfile();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item returns true, and only home is acted on.
        if (id == android.R.id.home) onBackPressedSafely();
        return true;
    }

    public static void launch(Context context) {
        // Starts this screen without extras; everything it shows is read from UserManager.
        context.startActivity(new Intent(context, ProfileNewActivity.class));
    }
}

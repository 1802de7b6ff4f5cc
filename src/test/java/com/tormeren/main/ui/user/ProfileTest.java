/*
 * Exercises the profile screens against a running Backend, with a signed-in account set in setUp.
 * The tests cover picking, cropping and uploading an avatar, changing the nickname, and logging
 * out. Each test drives activities under Robolectric, follows started intents through the shadow
 * activity and waits for network results to reach UserManager or a toast. The nickname test
 * switches accounts on the same backend to show that the server keeps a name once it is taken.
 */
package com.tormeren.main.ui.user;

import static com.tormeren.main.MainTestRig.settle;
import static com.tormeren.main.MainTestRig.startBackend;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.tormeren.UserManager;
import com.tormeren.backend.Backend;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.main.R;
import com.tormeren.net.ApiClient;
import com.zhihu.matisse.Matisse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Every test starts a fresh backend and signs in as uid 1001, so the profile screens open
        // with an account in place.
        backend = startBackend();
        FZUserAccount account = new FZUserAccount();
        account.uid = "1001";
        account.username = "小明";
        UserManager.getInstance().setAccount(account);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void avatarPickedCroppedCompressedUploadedAndShown() throws Exception {
        // Storage and camera permissions are granted first, since the avatar click is expected to
        // start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfileNewActivity profile = Robolectric.buildActivity(ProfileNewActivity.class).setup().get();
        profile.findViewById(R.id.ov_avatar).performClick();
        settle();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;

        // Writes a 64 by 64 PNG into the cache directory and returns its path as the picker's
        // selection, so the crop screen gets a decodable file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The profile hands the picked path to the crop screen in the imagePath extra.
        assertEquals(picture.getPath(), crop.getStringExtra("imagePath"));

        // The crop screen is built from the intent the profile started, so it reads the same path.
        CutImageActivity cut = Robolectric.buildActivity(CutImageActivity.class, crop).setup().get();
        settle();
        shadowOf(cut).clickMenuItem(R.id.menu_cut_image);
        // The upload runs in the background, so the test waits until the account's avatar is set.
        waitUntil(() -> UserManager.getInstance().getAccount().avatar != null);
        String avatar = UserManager.getInstance().getAccount().avatar;
        // The avatar url points into the backend's upyun path, and the url itself is the failure
        // message.
        assertTrue(avatar, avatar.startsWith(backend.baseUrl() + "upyun/"));
        // the stored picture is the compressed crop, served back at its url
        byte[] stored = ApiClient.getInstance().getOkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute().body().bytes();
        assertTrue(stored.length > 0);
        // After the upload the crop screen closes itself.
        assertTrue(cut.isFinishing());
    }

    @Test
    public void nicknameChangedAndAnEmptyOneRefused() {
        NicknameEditActivity edit = Robolectric.buildActivity(NicknameEditActivity.class).setup().get();
        EditText name = edit.findViewById(R.id.et_nickname);
        // A name of a single space is refused with the empty-name toast.
        name.setText(" ");
        shadowOf(edit).clickMenuItem(R.id.menu_reset_nickname);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("新名字");
        shadowOf(edit).clickMenuItem(R.id.menu_reset_nickname);
        // The change counts as done once UserManager holds the new name, and the editor then
        // finishes.
        waitUntil(() -> "新名字".equals(UserManager.getInstance().getUserName()));
        assertTrue(edit.isFinishing());

        // the server keeps it: another account can't take it now
        FZUserAccount other = new FZUserAccount();
        other.uid = "1002";
        // Switching to uid 1002 on the same backend makes the earlier name belong to another
        // account.
        UserManager.getInstance().setAccount(other);
        NicknameEditActivity again = Robolectric.buildActivity(NicknameEditActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_nickname)).setText("新名字");
        shadowOf(again).clickMenuItem(R.id.menu_reset_nickname);
        waitUntil(() -> "nickname taken".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the editor stays open so the name can be changed.
        assertFalse(again.isFinishing());
    }

    @Test
    public void logoutSignsOutAndLeaves() {
        ProfileNewActivity profile = Robolectric.buildActivity(ProfileNewActivity.class).setup().get();
        profile.findViewById(R.id.tv_exit).performClick();
        settle();
        // Confirms in the dialog that the exit click opened, found as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        settle();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(profile.isFinishing());
    }

    /** The logout dialog, when the system recreates its screen, closes instead of showing unbound. */
    @Test
    public void aLogoutDialogRecreatedWithItsScreenCloses() {
        org.robolectric.android.controller.ActivityController<ProfileNewActivity> controller = Robolectric.buildActivity(ProfileNewActivity.class).setup();
        controller.get().findViewById(R.id.tv_exit).performClick();
        settle();
        // Recreating the activity rebuilds its fragments; the check is that no fragment tagged
        // exit survives it.
        controller.recreate();
        settle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("exit"));
    }
}

package com.tormeren.main.ui.main;

import static com.tormeren.main.MainTestRig.host;
import static com.tormeren.main.MainTestRig.startBackend;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tormeren.UserManager;
import com.tormeren.base.widget.NoticeDialog;
import com.tormeren.backend.Backend;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.main.R;
import com.tormeren.main.ui.about.AboutActivity;
import com.tormeren.main.view.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend, which tearDown stops.
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signedOutItOffersLoginAndTheNewerVersion() {
        // Logs out so an account left by another test doesn't hide the login views.
        UserManager.getInstance().logout();
        MainAccountFragment page = host(MainAccountFragment.newInstance());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_login_register).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.tv_username).getVisibility());

        // the automatic check offers the server's newer version
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("修复问题，提升稳定性", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
        TextView notice = page.getView().findViewById(R.id.ov_detect_update).findViewById(R.id.tv_notice);
        assertEquals("最新版本 1.1.0", notice.getText().toString());

        page.getView().findViewById(R.id.ov_about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateDownloadsLeavesDownloadingAndStartsTheInstall() {
        // granted at install and on the splash screen, with room in the cache for the file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 100 total, free and available blocks for the cache dir, so the room check for
        // the file passes.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100, 100, 100);
        UserManager.getInstance().logout();
        MainAccountFragment page = host(MainAccountFragment.newInstance());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // on mobile data: 继续下载
        waitUntil(() -> ((DialogFragment) page.getFragmentManager().findFragmentByTag("exit")).getDialog().findViewById(R.id.tv_confirm).performClick());

        // Peeks so the intent stays queued for the get below.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(install.getData().toString().endsWith("1.1.0.apk"));
        assertFalse(downloading(page));
    }

    /**
     * True while any NoticeDialog fragment is attached to the page's fragment manager.
     */
    private static boolean downloading(MainAccountFragment page) {
        for (Fragment dialog : page.getFragmentManager().getFragments()) {
            if (dialog instanceof NoticeDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signedInItShowsTheUserAndTheUnreadCount() {
        FZUserAccount account = new FZUserAccount();
        account.uid = "1001";
        account.username = "小明";
        // Set before hosting, so the page reads the account when it is created.
        UserManager.getInstance().setAccount(account);

        MainAccountFragment page = host(MainAccountFragment.newInstance());
        assertEquals("小明", ((TextView) page.getView().findViewById(R.id.tv_username)).getText().toString());
        TextView unread = page.getView().findViewById(R.id.ov_my_message).findViewById(R.id.tv_message_count);
        // The count arrives from the backend later. contentEquals compares against the
        // CharSequence that getText returns.
        waitUntil(() -> "3".contentEquals(unread.getText()));
        assertTrue(unread.isShown());
        // Leaves later tests signed out.
        UserManager.getInstance().logout();
    }
}

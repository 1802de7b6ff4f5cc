package com.tormeren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.AppConfig;
import com.tormeren.UserManager;
import com.tormeren.backend.Backend;
import com.tormeren.backend.LoginRoutes;
import com.tormeren.login.ui.login.LoginActivity;
import com.tormeren.main.MainTestRig;
import com.tormeren.main.ui.main.MainAccountFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.tormeren.SnackBarTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Sign-in, third-party sign-in with phone binding, register and reset, against the backend stand-in. */
@RunWith(SnackBarTestRunner.class)
public class LoginFlowTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        AppConfig.getInstance().setBaseUrl(backend.start());
        UserManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** Opens a screen by its route, as the account page does. */
    private Activity open(String path) throws Exception {
        ARouter.getInstance().build(path).navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The newest error notice shown over the screen. */
    private static String notice(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View notice = content.getChildAt(i).findViewById(R.id.tv_notice);
            if (notice != null) {
                return ((TextView) notice).getText().toString();
            }
        }
        return null;
    }

    /** Reads the captcha off the screen and asks for the SMS code; answers the code the phone got. */
    private String smsCode(View root, String phone) throws Exception {
        waitFor(() -> LoginRoutes.current.lastCaptcha() != null);
        ((TextView) root.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) root.findViewById(R.id.et_sys_verify_code)).setText(LoginRoutes.current.lastCaptcha());
        root.findViewById(R.id.tv_get_verify_code).performClick();
        waitFor(() -> LoginRoutes.current.smsCode(phone) != null);
        return LoginRoutes.current.smsCode(phone);
    }

    private Activity login(String account, String password) throws Exception {
        Activity login = open("/login/login");
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void passwordLoginFromTheAccountPageSignsIn() throws Exception {
        MainAccountFragment account = MainTestRig.host(MainAccountFragment.newInstance());
        TextView username = account.getView().findViewById(com.tormeren.main.R.id.tv_username);
        assertEquals(View.GONE, username.getVisibility());
        account.getView().findViewById(com.tormeren.main.R.id.tv_login).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_password, "password01");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("10001", UserManager.getInstance().getUserId());
        assertEquals(View.VISIBLE, username.getVisibility());
        assertEquals("PlayerOne", username.getText().toString());
    }

    @Test
    public void loginRefusals() throws Exception {
        Activity empty = login("", "password01");
        assertEquals(empty.getString(R.string.please_input_login_accoutn), notice(empty));
        Activity noPassword = login("13800000001", " ");
        assertEquals(noPassword.getString(R.string.please_input_login_password), notice(noPassword));

        Activity wrong = login("13800000001", "password02");
        waitFor(() -> notice(wrong) != null);
        assertEquals(wrong.getString(R.string.password_error), notice(wrong));
        Activity unknown = login("13999999999", "password01");
        waitFor(() -> notice(unknown) != null);
        assertEquals(unknown.getString(R.string.user_not_exist), notice(unknown));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void thirdPartyLoginBindsAPhoneThenSignsInDirectly() throws Exception {
        Activity login = open("/login/login");
        login.findViewById(R.id.iv_qq).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        Dialog bind = ShadowDialog.getLatestDialog();
        View root = bind.findViewById(R.id.et_phone).getRootView();
        String code = smsCode(root, "13900000002");
        ((TextView) bind.findViewById(R.id.et_phone_verify_code)).setText(code);
        bind.findViewById(R.id.btn_register).performClick();
        waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("QQ user", UserManager.getInstance().getAccount().username);
        String uid = UserManager.getInstance().getUserId();

        // the QQ account is bound now: the next QQ login signs in without the dialog
        UserManager.getInstance().logout();
        Activity again = open("/login/login");
        again.findViewById(R.id.iv_qq).performClick();
        waitFor(again::isFinishing);
        assertEquals(uid, UserManager.getInstance().getUserId());
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() throws Exception {
        Activity register = open("/login/register");
        View root = register.getWindow().getDecorView();
        type(register, R.id.et_phone_verify_code, smsCode(root, "13900000003"));
        type(register, R.id.et_password, "password03");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());

        // that phone, like the seeded one, is taken now
        UserManager.getInstance().logout();
        Activity again = open("/login/register");
        type(again, R.id.et_phone, "13900000003");
        type(again, R.id.et_phone_verify_code, "123456");
        type(again, R.id.et_password, "password04");
        again.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "该手机号已注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void resetPasswordThenOnlyTheNewPasswordSignsIn() throws Exception {
        Activity reset = open("/login/reset_password");
        View root = reset.getWindow().getDecorView();
        // a wrong captcha is refused, and a new one is shown
        waitFor(() -> LoginRoutes.current.lastCaptcha() != null);
        String first = LoginRoutes.current.lastCaptcha();
        type(reset, R.id.et_phone, "13800000001");
        type(reset, R.id.et_sys_verify_code, first.equals("0000") ? "1111" : "0000");
        reset.findViewById(R.id.tv_get_verify_code).performClick();
        waitFor(() -> "图形验证码错误".equals(notice(reset)));
        assertEquals(null, LoginRoutes.current.smsCode("13800000001"));

        String code = smsCode(root, "13800000001");
        type(reset, R.id.et_password, "newpassword1");
        type(reset, R.id.et_password_confirm, "newpassword1");
        type(reset, R.id.et_phone_verify_code, code.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> reset.getString(R.string.verify_code_error).equals(notice(reset)));
        type(reset, R.id.et_phone_verify_code, code);
        reset.findViewById(R.id.btn_reset).performClick();
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());

        Activity old = login("13800000001", "password01");
        waitFor(() -> notice(old) != null);
        assertEquals(old.getString(R.string.password_error), notice(old));
        Activity fresh = login("13800000001", "newpassword1");
        waitFor(fresh::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void resetOfAnUnknownPhoneShowsAccountNotExist() throws Exception {
        Activity reset = open("/login/reset_password");
        type(reset, R.id.et_phone, "13911111111");
        type(reset, R.id.et_sys_verify_code, "1234");
        type(reset, R.id.et_phone_verify_code, "123456");
        type(reset, R.id.et_password, "newpassword1");
        type(reset, R.id.et_password_confirm, "newpassword1");
        reset.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> reset.getString(R.string.account_not_exist).equals(notice(reset)));
    }
}

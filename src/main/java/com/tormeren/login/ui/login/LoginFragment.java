/*
 * Runs the login screen. It offers account-and-password login, QQ and WeChat login through
 * ShareSDK, and a dialog that binds a phone number when a third-party login returns no usable uid.
 * Each server call is made on LoginApi from ApiClient's Retrofit, composed with
 * RxUtils.applyIo2MainSchedulers and bindToLifecycle. On success the returned FZUserAccount is
 * stored in UserManager and the host activity is finished. The third-party flows fill loginType
 * and thirdPartyUserJson first; loginThirdParty, requestVerifyCode and bindPhone read these later.
 * captchaUuid ties the captcha image loaded by loadGraphicCode to the next verify-code request.
 */
package com.tormeren.login.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.RegexUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tormeren.AppConfig;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.superlink.SuperLinkTextView;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.UserManager;
import com.tormeren.login.LoginApi;
import com.tormeren.login.LoginBaseResponse;
import com.tormeren.login.LoginResponseCallback;
import com.tormeren.login.R;
import com.tormeren.login.SimpleTextWatcher;
import com.tormeren.login.ui.register.RegisterActivity;
import com.tormeren.login.ui.reset.ResetPasswordActivity;
import com.tormeren.net.ApiClient;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.Strings;
import com.sun.easysnackbar.EasySnackBar;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginFragment extends BaseToolbarFragment {
    /**
     * Besides holding the account input, this view is the anchor for every snackbar shown by
     * showErrorNotice, including notices raised from the bind dialog.
     */
    private EditText etAccount;
    private ImageView ivClearAccount;
    private EditText etPassword;
    private ImageView ivShowPassword, ivClearPassword;
    private Button btnLogin, tvForgetPassword, tvRegister;
    private SuperLinkTextView sltvAgree;
    private ImageView ivQq, ivWeixin;
    /**
     * JSON text made by buildUserJson from the QQ or WeChat profile in the platform onComplete
     * callbacks; it stays null until one of them runs, and loginThirdParty, requestVerifyCode and
     * bindPhone send it.
     */
    private String thirdPartyUserJson;
    /**
     * Set to "1" by loginWithQq and "2" by loginWithWechat before authorization starts, then sent
     * with thirdLogin.
     */
    private String loginType;
    /**
     * Created by showBindPhoneDialog and null before the first call; the dialog view fields below
     * are reassigned on each call, so they always refer to the latest dialog.
     */
    private Dialog bindDialog;
    private EditText etPhone, etSysVerifyCode, etPhoneVerifyCode;
    private ImageView ivGraphicCode, ivClearPhone, ivCloseDialog;
    private TextView tvGetVerifyCode;
    private Button btnRegister;
    /**
     * Regenerated by every loadGraphicCode call; the same value goes into the captcha image URL
     * and into the getVerifyCode request, so the request names the image currently shown.
     */
    private String captchaUuid;


    /**
     * Starts false and is flipped by onTogglePasswordClick after each switch of the password
     * transformation.
     */
    private boolean passwordVisible;
    /**
     * Captured in the countdown's onSubscribe so the verify-code failure path can stop the timer
     * before it ends.
     */
    private Disposable countdownDisposable;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public LoginFragment() {
    }


    /**
     * No arguments bundle is set; all state starts from the field defaults.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_layout_fragment_login;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled because true is returned for all of them, but
        // only the home/up item triggers activityBackPressed.
        if (item.getItemId() == android.R.id.home) activityBackPressed();
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.login);

        // All views are looked up before bindListeners runs, because the listeners it installs
        // dereference these fields.
        etAccount = findView(R.id.et_account);
        ivClearAccount = findView(R.id.iv_clear_account);

        etPassword = findView(R.id.et_password);
        ivShowPassword = findView(R.id.iv_show_password);
        ivClearPassword = findView(R.id.iv_clear_password);
        btnLogin = findView(R.id.btn_login);
        tvForgetPassword =  findView(R.id.tv_forget_password);
        tvRegister =  findView(R.id.tv_register);
        sltvAgree =  findView(R.id.sltv_agree);

        ivQq =  findView(R.id.iv_qq);
        ivWeixin =  findView(R.id.iv_weixin);
        // The QQ and WeChat icons are wired here rather than in bindListeners; each click starts a
        // fresh platform authorization.
        ivQq.setOnClickListener(this::onQqClick);
        ivWeixin.setOnClickListener(this::onWeixinClick);

        bindListeners();

    }

    private void onQqClick(View view) {
        loginWithQq();
    }

    private void onWeixinClick(View view) {
        loginWithWechat();
    }


    /**
     * The text watchers keep the clear icons (and the password visibility toggle) visible only
     * while their field holds text. Typing also resets the left icon to black, which replaces a
     * red icon left by a failed check.
     */
    private void bindListeners() {
        etAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing one character into an empty account field shows the clear icon
                // and turns a red account icon black; deleting the last character hides the clear
                // icon but leaves the left icon unchanged.
                if (s.length() > 0){
                    ivClearAccount.setVisibility(View.VISIBLE);
                    setEditTextIcon(etAccount, R.drawable.login_ic_account_black);
                } else {
                    ivClearAccount.setVisibility(View.GONE);
                }
            }
        });
        ivClearAccount.setOnClickListener(v -> onClearAccountClick(v));

        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    ivClearPassword.setVisibility(View.VISIBLE);
                    ivShowPassword.setVisibility(View.VISIBLE);
                    setEditTextIcon(etPassword, R.drawable.login_ic_password_black);
                } else {
                    ivShowPassword.setVisibility(View.GONE);
                    ivClearPassword.setVisibility(View.GONE);
                }
            }
        });

        ivClearPassword.setOnClickListener(this::onClearPasswordClick);
        ivShowPassword.setOnClickListener(this::onTogglePasswordClick);
        tvForgetPassword.setOnClickListener(this::onForgetPasswordClick);
        tvRegister.setOnClickListener(this::onRegisterClick);
        btnLogin.setOnClickListener(this::onLoginClick);
        sltvAgree.setSuperLinkClickListener((view, url) -> openWebPage(view, url));
    }

    private void onClearAccountClick(View v) {
        etAccount.setText("");
    }

    private void onClearPasswordClick(View v){
        etPassword.setText("");
    }

    /**
     * The icon and the transformation change together: when the text is shown it is masked again
     * with PasswordTransformationMethod, otherwise HideReturnsTransformationMethod reveals it.
     */
    private void onTogglePasswordClick(View v){
        if (passwordVisible){
            ivShowPassword.setImageResource(R.drawable.login_ic_password_visible);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            ivShowPassword.setImageResource(R.drawable.login_ic_password_invisible);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        passwordVisible = !passwordVisible;
        // Puts the caret after the last character once the transformation has changed, so editing
        // continues at the end of the password.
        etPassword.setSelection(etPassword.getText().length());
    }

    private void onForgetPasswordClick(View v){
        ResetPasswordActivity.start(activity);
    }

    private void onRegisterClick(View v){
        RegisterActivity.start(activity);
    }

    private void onLoginClick(View v){
        attemptLogin();
    }

    private static void openWebPage(View view, String url) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://next.vendor.example/read.php?id=818&hideTop=1").navigation();
    }


    /**
     * Both values are trimmed, so input made only of spaces counts as empty. The account is
     * checked first; with both fields empty, only the account error and its red icon appear.
     */
    private void attemptLogin(){
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (Strings.isNullOrEmpty(account)){
            setEditTextIcon(etAccount, R.drawable.login_ic_account_red);
            showErrorNotice(getString(R.string.please_input_login_accoutn));
            return;
        }

        if (Strings.isNullOrEmpty(password)){
            setEditTextIcon(etPassword, R.drawable.login_ic_password_red);
            showErrorNotice(getString(R.string.please_input_login_password));
            return;
        }
        // Reached only when both trimmed values are non-empty.
        loginWithPassword(account, password);
    }

    /**
     * The two fixed arguments after the password go to the login request exactly as written.
     */
    private void loginWithPassword(String account, String password) {
        ApiClient.getInstance().getRetrofit().create(LoginApi.class).login(account, password, "2", "")
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginResponseCallback<LoginBaseResponse<FZUserAccount>>() {
            @Override
            public void onSuccess(LoginBaseResponse<FZUserAccount> response) {
                // A success response with null data keeps the user on this screen and only shows a
                // data error.
                if (response.data != null){
                    UserManager.getInstance().setAccount(response.data);
                    ToastUtils.show(getString(R.string.login_success));
                    // Finishing the activity closes the login screen once the account is stored.
                    activity.finish();
                }else {
                    ToastUtils.showError(getString(R.string.server_return_data_error));
                }
            }

            @Override
            public void onFailure(final String message, int errorCode) {
                // Codes 1 and 2 also mark the field that caused the error. Any other code shows the
                // message that came with it.
                switch (errorCode) {
                    case 1:
                        showErrorNotice(getString(R.string.user_not_exist));
                        setEditTextIcon(etAccount, R.drawable.login_ic_account_red);
                        break;
                    case 2:
                        showErrorNotice(getString(R.string.password_error));
                        setEditTextIcon(etPassword, R.drawable.login_ic_password_red);
                        break;
                    case 3:
                        showErrorNotice(getString(R.string.safe_question_error));
                        break;
                    default:
                        showErrorNotice(message);
                        break;
                }
            }
        });
    }

    /**
     * Passing null for the top, right and bottom drawables clears any drawables there; only the
     * left icon is set. The padding is 18 design units scaled by AutoUtils to the screen width.
     */
    private void setEditTextIcon(EditText editText, int iconRes){
        editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconRes), null, null, null);
        editText.setCompoundDrawablePadding(com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(18));
    }

    /**
     * Inflates login_error_notice as the snackbar content, puts the message into its tv_notice
     * text, and shows it for the short duration, anchored to etAccount.
     */
    private void showErrorNotice(String message){
        View barView = EasySnackBar.convertToContentView(etAccount, R.layout.login_error_notice);
        TextView noticeView = barView.findViewById(R.id.tv_notice);
        noticeView.setText(message);
        EasySnackBar.make(etAccount, barView, EasySnackBar.LENGTH_SHORT, true).show();
    }



    /**************************第三方登录*******************************/

    /**
     * 微信登录
     */
    public void loginWithWechat() {
        // Records the WeChat code and drops any cached authorization so showUser starts a fresh
        // one. It then shows a cancellable loading indicator and requests the profile; the result
        // arrives in the listener below.
        loginType = "2";
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        if (!platform.isClientValid()) {
            ToastUtils.show(activity.getString(R.string.third_wechat_error));
        }
        // removeAccount(true) clears the stored authorization, so every attempt goes through the
        // platform's authorization again.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        showLoading(getString(R.string.please_wait_login), true);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // exportData returns the platform's stored user data as JSON. Each get throws
                // JSONException on a missing key, and reading stops there: if "icon" is absent,
                // openid, gender and nickname keep their values while icon and city stay null, and
                // buildUserJson later writes those as "".
                String userJson = platform.getDb().exportData();
                String openid = null;
                String gender = null;
                String icon = null;
                String nickname = null;
                String city = null;
                try {
                    JSONObject obj = new JSONObject(userJson);
                    openid = (String) obj.get("openid");
                    gender = (String) obj.get("gender");
                    nickname = (String) obj.get("nickname");
                    icon = (String) obj.get("icon");
                    city = (String) obj.get("city");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // WeChat supplies no province here, so the JSON always carries an empty province.
                thirdPartyUserJson = buildUserJson(openid, gender, nickname, icon, null, city);
                // loginThirdParty only subscribes to an asynchronous request, so the loading
                // indicator is dismissed right after the call, not after the server answers.
                loginThirdParty();
                dismissLoading();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissLoading();
                ToastUtils.show(activity.getString(R.string.third_login_fail));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissLoading();
                ToastUtils.show(activity.getString(R.string.third_login_cancel));
            }
        });
        platform.SSOSetting(false);
        // With a null argument, showUser requests the profile of the account being authorized;
        // onComplete, onError or onCancel reports the outcome.
        platform.showUser(null);
    }

    /**
     * QQ登录
     */
    public void loginWithQq() {
        // Same flow as the WeChat login, but the profile id is read from "userID", the avatar from
        // "iconQzone", and no city is read.
        loginType = "1";
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        if (!platform.isClientValid()) {
            ToastUtils.show(getString(R.string.third_QQ_error));
        }
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        showLoading(getString(R.string.please_wait_login), true);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                String userJson = platform.getDb().exportData();
                String openid = null;
                String gender = null;
                String icon = null;
                String nickname = null;
                try {
                    JSONObject obj = new JSONObject(userJson);
                    openid = (String) obj.get("userID");
                    gender = (String) obj.get("gender");
                    nickname = (String) obj.get("nickname");
                    icon = (String) obj.get("iconQzone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                thirdPartyUserJson = buildUserJson(openid, gender, nickname, icon, null, null);
                loginThirdParty();
                dismissLoading();

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissLoading();
                // The loading indicator is dismissed first in every case; the toast is skipped
                // when the fragment is no longer visible.
                if (!LoginFragment.this.isVisible()) {
                    return;
                }
                ToastUtils.show(getString(R.string.third_login_fail));

            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissLoading();
                if (!LoginFragment.this.isVisible()) {
                    return;
                }
                ToastUtils.show(getString(R.string.third_login_cancel));
            }
        });
        platform.SSOSetting(false);
        platform.showUser(null);
    }

    /**
     * 第三方登录
     */
    private void loginThirdParty() {
        // Sends the profile JSON and platform code. A response whose uid is empty or "0" opens the
        // phone-binding dialog instead of logging in. Example: uid "0" shows the dialog; uid "42"
        // stores the account, toasts success and finishes the activity.
        ApiClient.getInstance().getRetrofit().create(LoginApi.class).thirdLogin(thirdPartyUserJson, loginType)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginResponseCallback<LoginBaseResponse<FZUserAccount>>() {
            @Override
            public void onSuccess(LoginBaseResponse<FZUserAccount> response) {
                if (response.data != null) {
                    FZUserAccount account = response.data;
                    if (TextUtils.isEmpty(account.uid) || account.uid.equals("0")) {
                        showBindPhoneDialog(activity);
                    } else {
                        ToastUtils.show(activity.getString(R.string.login_success));
                        UserManager.getInstance().setAccount(response.data);
                        activity.finish();
                    }
                } else {
                    ToastUtils.showError(activity.getString(R.string.server_return_data_error));
                }
            }

            @Override
            public void onFailure(String message, int errorCode) {
                // Failures only toast the server message; nothing else on screen changes, and
                // onFinish does no work.
                ToastUtils.show(message);

            }

            @Override
            public void onFinish(boolean flag) {

            }
        });
    }

    /**
     * 显示第三方登录时绑定手机号对话框
     */
    public void showBindPhoneDialog(Context ctx) {
        // Each call inflates a fresh dialog view and overwrites the dialog fields, so listeners
        // and validation always act on the newest dialog.
        AlertDialog.Builder bindPhoneBuilder = new AlertDialog.Builder(ctx);
        View bindPhoneDialog = LayoutInflater.from(ctx).inflate(R.layout.login_bind_phone_dialog, null);
        etPhone = (EditText) bindPhoneDialog.findViewById(R.id.et_phone);
        ivGraphicCode = (ImageView) bindPhoneDialog.findViewById(R.id.iv_graphic_code);

        etSysVerifyCode = (EditText) bindPhoneDialog.findViewById(R.id.et_sys_verify_code);
        etPhoneVerifyCode = (EditText) bindPhoneDialog.findViewById(R.id.et_phone_verify_code);
        tvGetVerifyCode = (TextView) bindPhoneDialog.findViewById(R.id.tv_get_verify_code);
        btnRegister = (Button) bindPhoneDialog.findViewById(R.id.btn_register);
        ivCloseDialog = (ImageView) bindPhoneDialog.findViewById(R.id.iv_close);
        ivClearPhone = (ImageView) bindPhoneDialog.findViewById(R.id.iv_clear_phone);
        bindDialog = bindPhoneBuilder.create();
        bindDialog.show();
        // The content view is replaced after show(), and FLAG_ALT_FOCUSABLE_IM is then cleared; an
        // AlertDialog may set this flag, which stops the inputs in the custom view from opening
        // the soft keyboard.
        bindDialog.getWindow().setContentView(bindPhoneDialog);
        bindDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Enables the look of the get-code button (blue background, white text) only while the
        // phone field holds text, and shows the clear icon at the same time; an empty field brings
        // back the gray look.
        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    setEditTextIcon(etPhone, R.drawable.login_ic_phone_black);
                    ivClearPhone.setVisibility(View.VISIBLE);
                    tvGetVerifyCode.setBackgroundResource(R.drawable.login_btn_solid_blue);
                    tvGetVerifyCode.setTextColor(getResources().getColor(R.color.white));
                } else {
                    setEditTextIcon(etPhone, R.drawable.login_ic_phone_gray);
                    ivClearPhone.setVisibility(View.GONE);
                    tvGetVerifyCode.setBackgroundResource(R.drawable.login_bg_gray_stroke);
                    tvGetVerifyCode.setTextColor(ctx.getResources().getColor(R.color.c_666666));
                }
            }
        });


        ivClearPhone.setOnClickListener(v -> onClearPhoneClick(v));
        btnRegister.setOnClickListener(v -> onBindButtonClick(v));

        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    setEditTextIcon(etPhone, R.drawable.login_ic_phone_black);
                } else {
                    setEditTextIcon(etPhone, R.drawable.login_ic_phone_gray);
                }
            }
        });

        // The captcha and SMS-code watchers follow the same pattern: a black icon while the field
        // holds text and a gray one when it is empty, which also replaces a red error icon.
        etSysVerifyCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    setEditTextIcon(etSysVerifyCode, R.drawable.login_ic_system_code_black);
                } else {
                    setEditTextIcon(etSysVerifyCode, R.drawable.login_ic_system_code_gray);
                }
            }
        });

        etPhoneVerifyCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    setEditTextIcon(etPhoneVerifyCode, R.drawable.login_ic_system_code_black);
                } else {
                    setEditTextIcon(etPhoneVerifyCode, R.drawable.login_ic_system_code_gray);
                }
            }
        });

        // The dialog's Context is captured so later notices and captcha reloads use the same
        // context the dialog was built with.
        tvGetVerifyCode.setOnClickListener(v -> onGetVerifyCodeClick(ctx, v));
        ivGraphicCode.setOnClickListener(v -> onGraphicCodeClick(ctx, v));
        ivCloseDialog.setOnClickListener(v -> onCloseDialogClick(v));

        // Loads the first captcha at once, which also sets captchaUuid before any verify-code
        // request can be made.
        loadGraphicCode(ctx);
    }


    private void onClearPhoneClick(View v) {
        etPhone.setText("");
    }

    private void onBindButtonClick(View v) {
        if (bindDialog != null) {
            submitBindPhone();
        }
    }

    private void onGetVerifyCodeClick(Context ctx, View v) {
        requestVerifyCode(ctx);
    }

    private void onGraphicCodeClick(Context ctx, View v) {
        loadGraphicCode(ctx);
    }

    private void onCloseDialogClick(View v) {
        if (bindDialog != null) {
            bindDialog.dismiss();
        }
    }

    /**
     * Checks the phone, the captcha text and the SMS code in that order and stops at the first
     * failure, turning that field's icon red. Unlike the verify-code request, these errors are
     * shown as toasts.
     */
    private void submitBindPhone() {
        // 提交绑定手机信息
        String phone = etPhone.getText().toString().trim();
        // RegexUtils.isMobileSimple accepts only strings that look like a mobile number, so an
        // empty field fails here too.
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.show(activity.getString(R.string.please_input_correct_phone_number));
            setEditTextIcon(etPhone, R.drawable.login_ic_phone_red);
            return;
        }
        String graphicCode = etSysVerifyCode.getText().toString().trim();
        if (Strings.isNullOrEmpty(graphicCode)) {
            ToastUtils.show(getString(R.string.please_input_graphic_code));
            setEditTextIcon(etSysVerifyCode, R.drawable.login_ic_system_code_red);
            return;
        }
        String verifyCode = etPhoneVerifyCode.getText().toString().trim();
        if (Strings.isNullOrEmpty(verifyCode)) {
            ToastUtils.show(getString(R.string.please_input_verify_code));
            setEditTextIcon(etPhoneVerifyCode, R.drawable.login_ic_system_code_red);
            return;
        }

        // 绑定手机号
        bindPhone(phone, verifyCode);
    }

    /**
     * 绑定手机号
     */
    private void bindPhone(String phone, String verifyCode) {
        // The loading indicator is cleared on both paths. On success the dialog is dismissed even
        // when data is null; on failure it stays open so the user can try again.
        showLoading(getString(R.string.phone_binding), true);
        ApiClient.getInstance().getRetrofit().create(LoginApi.class).bindPhone(phone, verifyCode, thirdPartyUserJson, "1")
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginResponseCallback<LoginBaseResponse<FZUserAccount>>() {
                    @Override
                    public void onSuccess(LoginBaseResponse<FZUserAccount> response) {
                        // Binding succeeds only when account data comes back; that account is
                        // stored and the activity finishes, just as in the other login paths.
                        if (response.data != null) {
                            ToastUtils.show(getString(R.string.third_login_bind_phone_success));
                            UserManager.getInstance().setAccount(response.data);
                            activity.finish();
                        }else {
                            ToastUtils.showError(getString(R.string.server_return_data_error));
                        }
                        if (bindDialog != null) {
                            bindDialog.dismiss();
                        }

                        dismissLoading();
                    }

                    @Override
                    public void onFailure(final String message, int errorCode) {
                        dismissLoading();
                        ToastUtils.show(message);
                    }
                });
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode(Context ctx) {
        // Uses the same phone and captcha checks as submitBindPhone, but reports errors through
        // snackbar notices.
        String phone = etPhone.getText().toString().trim();
        if (!RegexUtils.isMobileSimple(phone)) {
            showErrorNotice(ctx.getString(R.string.please_input_correct_phone_number));
            setEditTextIcon(etPhone, R.drawable.login_ic_phone_red);
            return;
        }
        String sysVerifyCode = etSysVerifyCode.getText().toString().trim();
        if (Strings.isNullOrEmpty(sysVerifyCode)) {
            showErrorNotice(ctx.getString(R.string.please_input_graphic_code));
            setEditTextIcon(etSysVerifyCode, R.drawable.login_ic_system_code_red);
            return;
        }

        // The countdown starts before the request, so the button is unclickable at once and
        // repeated taps cannot send duplicate requests while one is pending.
        startCountdown();

        ApiClient.getInstance().getRetrofit().create(LoginApi.class).getVerifyCode(phone, sysVerifyCode, captchaUuid, thirdPartyUserJson, "1")
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new LoginResponseCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse data) {
                        ToastUtils.show(getString(R.string.get_verify_code_success));
                    }

                    // On failure the timer is stopped, the button restored and a new captcha
                    // loaded with a new captchaUuid. All of this runs only while the countdown is
                    // still active; once it has completed, the button has already been reset.
                    @Override
                    public void onFailure(final String message, int errorCode) {
                        showErrorNotice(message);
                        // 关闭计时器恢复获取验证码按钮
                        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                            countdownDisposable.dispose();
                            resetVerifyButton();
                            loadGraphicCode(ctx);
                        }
                    }
                });
    }

    /**
     * 加载图形验证码
     */
    private void loadGraphicCode(Context ctx) {
        // Replaces the previous id, so the next getVerifyCode call sends the id of the newest
        // image.
        captchaUuid = UUID.randomUUID().toString();
        String url = AppConfig.getInstance().getBaseUrl() + "validate/captcha?uuid=" + captchaUuid;

        // Glide is tied to the activity's lifecycle. Both listener methods return false, so Glide
        // still handles the target itself on success and failure; a failed load also shows a
        // notice.
        Glide.with(activity).load(url).listener(
            new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                    Target<Drawable> target,
                    boolean isFirstResource) {
                    showErrorNotice(ctx.getString(R.string.get_graphic_failed_notice));
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                    Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(ivGraphicCode);
    }

    /**
     * 启动计时器
     */
    private void startCountdown() {
        // interval(0, 1, SECONDS) emits 0 at once and then one value per second; take(120) keeps 0
        // through 119, which remainingSeconds turns into 120 down to 1. The button shows 120
        // straight away and 1 at the last tick, and onComplete resets it right after that last
        // value, about 119 seconds after the start.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(120)
                .map(v -> remainingSeconds(120, v))
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new SimpleObserver<Long>() {
                    @Override
                    public void onNext(Long secondsLeft) {
                        // The string resource is used as a format pattern that receives the
                        // remaining seconds as its single argument.
                        String text = String.format(activity.getString(R.string._s_get_verify_code), secondsLeft);
                        tvGetVerifyCode.setText(text);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // onSubscribe runs before the first value, so the button is disabled and
                        // the disposable stored before any countdown text appears.
                        super.onSubscribe(disposable);
                        tvGetVerifyCode.setClickable(false);
                        countdownDisposable = disposable;
                    }

                    @Override
                    public void onComplete() {
                        resetVerifyButton();
                    }
                });
    }

    /**
     * Example: totalSeconds 120 and elapsedSeconds 5 give 115; the Long argument is unboxed and
     * the long result boxed again.
     */
    private static Long remainingSeconds(int totalSeconds, Long elapsedSeconds) {
        return totalSeconds - elapsedSeconds;
    }

    /**
     * 重置获取验证码按钮
     */
    private void resetVerifyButton() {
        // Called when the countdown completes and when a verify-code request fails; it restores
        // both clickability and the default label.
        tvGetVerifyCode.setClickable(true);
        tvGetVerifyCode.setText(R.string.get_verify_code);
    }

    /**
     * 把第三方用户信息包装成JSON字符串，提交给后台
     */
    public String buildUserJson(String openID, String gender, String nickName, String avator, String province,
                                String city) {
        // Builds a JSON object by hand with the keys userID, gender, nickname, avatar, province
        // and city, always in that order; openID is written under "userID" and avator under
        // "avatar".
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        // A null or empty value becomes "", so every key is always present as a string.
        openID = TextUtils.isEmpty(openID) ? "" : openID;
        gender = TextUtils.isEmpty(gender) ? "" : gender;
        nickName = TextUtils.isEmpty(nickName) ? "" : nickName;
        avator = TextUtils.isEmpty(avator) ? "" : avator;
        province = TextUtils.isEmpty(province) ? "" : province;
        city = TextUtils.isEmpty(city) ? "" : city;
        // JSONObject.quote wraps each value in double quotes and escapes quotes, backslashes and
        // control characters, so the result stays valid JSON. Example: ("abc", null, "Ann", null,
        // null, "X") gives
        // {"userID":"abc","gender":"","nickname":"Ann","avatar":"","province":"","city":"X"}.
        buffer.append('"').append("userID").append('"').append(":").append(JSONObject.quote(openID)).append(",")
                .append('"').append("gender").append('"').append(":").append(JSONObject.quote(gender)).append(",")
                .append('"').append("nickname").append('"').append(":").append(JSONObject.quote(nickName))
                .append(",").append('"').append("avatar").append('"').append(":").append(JSONObject.quote(avator))
                .append(",").append('"').append("province").append('"').append(":").append(JSONObject.quote(province))
                .append(",").append('"').append("city").append('"').append(":").append(JSONObject.quote(city));
        buffer.append("}");
        return buffer.toString();
    }
}

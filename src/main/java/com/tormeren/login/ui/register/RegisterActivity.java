package com.tormeren.login.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.RegexUtils;
import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.tormeren.AppConfig;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.login.LoginApi;
import com.tormeren.login.LoginBaseResponse;
import com.tormeren.login.LoginResponseCallback;
import com.tormeren.login.R;
import com.tormeren.net.ApiClient;

import java.util.UUID;

/**
 * 手机号注册：图形验证码、短信验证码、密码，与重置密码同一套验证码步骤；注册成功即登录
 */
@Route(path = "/login/register")
public class RegisterActivity extends BaseToolbarActivity {
    private EditText phoneEdit;
    private EditText graphicCodeEdit;
    private ImageView graphicCodeImage;
    private EditText phoneVerifyCodeEdit;
    private EditText passwordEdit;
    /**
     * Identifies the captcha image on screen; sent with the typed captcha so the server can check
     * it. Replaced on each reload.
     */
    private String captchaUuid;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_layout_activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.register);
        phoneEdit = findViewById(R.id.et_phone);
        graphicCodeEdit = findViewById(R.id.et_sys_verify_code);
        graphicCodeImage = findViewById(R.id.iv_graphic_code);
        phoneVerifyCodeEdit = findViewById(R.id.et_phone_verify_code);
        passwordEdit = findViewById(R.id.et_password);
        TextView getVerifyCodeText = findViewById(R.id.tv_get_verify_code);
        graphicCodeImage.setOnClickListener(v -> loadCaptcha());
        getVerifyCodeText.setOnClickListener(v -> requestVerifyCode());
        findViewById(R.id.btn_register).setOnClickListener(v -> submitRegister());
        // Load a first captcha at once so the user has one to type before asking for a code.
        loadCaptcha();
    }

    private void loadCaptcha() {
        // A new random UUID each time gives a new URL, so Glide loads a fresh image instead of one
        // it cached for an older URL.
        captchaUuid = UUID.randomUUID().toString();
        Glide.with(this).load(AppConfig.getInstance().getBaseUrl() + "validate/captcha?uuid=" + captchaUuid).into(graphicCodeImage);
    }

    private void requestVerifyCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Checked here before any request so a malformed number never reaches the server.
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.show(getString(R.string.please_input_correct_phone_number));
            return;
        }
        String captcha = graphicCodeEdit.getText().toString().trim();
        if (Strings.isNullOrEmpty(captcha)) {
            ToastUtils.show(getString(R.string.please_input_graphic_code));
            return;
        }
        // Uses the same code endpoint as password reset, sending phone, captcha and uuid without
        // user info or client.
        ApiClient.getInstance().getRetrofit().create(LoginApi.class)
                .requestResetCaptcha(phone, captcha, captchaUuid)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginResponseCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse data) {
                        ToastUtils.show(getString(R.string.get_verify_code_success));
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        // 图形验证码用过即失效，失败后换一张
                        ToastUtils.show(errorMsg);
                        loadCaptcha();
                    }
                });
    }

    private void submitRegister() {
        String phone = phoneEdit.getText().toString().trim();
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.show(getString(R.string.please_input_correct_phone_number));
            return;
        }
        String verifyCode = phoneVerifyCodeEdit.getText().toString().trim();
        if (Strings.isNullOrEmpty(verifyCode)) {
            ToastUtils.show(getString(R.string.please_input_verify_code));
            return;
        }
        String password = passwordEdit.getText().toString().trim();
        // Length must be 8 to 16 after trimming, so outer spaces do not count; e.g. " abcdefgh "
        // passes as 8 characters.
        if (password.length() < 8) {
            ToastUtils.show(getString(R.string.password_too_short));
            return;
        }
        if (password.length() > 16) {
            ToastUtils.show(getString(R.string.password_too_long));
            return;
        }
        ApiClient.getInstance().getRetrofit().create(LoginApi.class)
                .register(phone, verifyCode, password)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginResponseCallback<LoginBaseResponse<FZUserAccount>>() {
                    @Override
                    public void onSuccess(LoginBaseResponse<FZUserAccount> response) {
                        // A success status without account data is still treated as an error, and
                        // the screen stays open.
                        if (response.data != null) {
                            // Storing the returned account logs the user in before the screen
                            // closes.
                            UserManager.getInstance().setAccount(response.data);
                            ToastUtils.show(getString(R.string.register_success));
                            finish();
                        } else {
                            ToastUtils.showError(getString(R.string.server_return_data_error));
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        ToastUtils.show(errorMsg);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressedSafely();
        }
        // Returns true for every item, so menu selections are consumed here.
        return true;
    }
}

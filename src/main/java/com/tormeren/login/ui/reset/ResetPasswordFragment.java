/*
 * Runs the reset-password screen, which takes a phone number, a graphic captcha, a phone verify
 * code and a new password typed twice. onViewCreated binds the views, wires the listeners and
 * loads a captcha image whose uuid is kept in captchaUuid. Requesting a verify code sends the
 * phone, the typed captcha and that uuid, and starts a 120-second countdown that locks the request
 * button; a failed request stops the countdown and loads a new captcha. Submitting checks the
 * fields in turn and, if all pass, posts the phone, verify code and password, then leaves the
 * screen on success.
 */
package com.tormeren.login.ui.reset;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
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
import com.tormeren.login.LoginApi;
import com.tormeren.login.LoginBaseResponse;
import com.tormeren.login.LoginResponseCallback;
import com.tormeren.login.R;
import com.tormeren.login.SimpleTextWatcher;
import com.tormeren.net.ApiClient;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.Strings;
import com.sun.easysnackbar.EasySnackBar;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ResetPasswordFragment extends BaseToolbarFragment {
  /**
   * Views are looked up once in onViewCreated, and every listener and check assumes they are set,
   * so none of them may run before that.
   */
  private EditText phoneEdit;
  private EditText graphicCodeEdit;
  private ImageView graphicCodeImage;
  private EditText phoneVerifyCodeEdit;
  private TextView getVerifyCodeText;
  private EditText passwordEdit;
  private EditText confirmPasswordEdit;
  private Button resetButton;
  private ImageView clearPhoneImage;
  private ImageView showPasswordImage;
  private ImageView clearPasswordImage;
  private ImageView showConfirmPasswordImage;
  private ImageView clearConfirmPasswordImage;

  /**
   * Whether each password field shows plain text. Each toggle flips its own flag after switching
   * the field, so the flag and the field stay in step.
   */
  private boolean passwordVisible = false;
  private boolean confirmPasswordVisible = false;

  /**
   * A new random id is made on every captcha load and sent with the verify-code request, tying the
   * typed graphic code to the image fetched with the same id.
   */
  private String captchaUuid;

  public static ResetPasswordFragment newInstance() {
    return new ResetPasswordFragment();
  }

  @Override protected int getLayoutId() {
    return R.layout.login_layout_fragment_reset_password;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initToolbar(view);
    titleView.setText(R.string.reset_password);
    phoneEdit = (EditText) findView(R.id.et_phone);
    graphicCodeEdit = (EditText) findView(R.id.et_sys_verify_code);
    graphicCodeImage = (ImageView) findView(R.id.iv_graphic_code);
    phoneVerifyCodeEdit = (EditText) findView(R.id.et_phone_verify_code);
    getVerifyCodeText = (TextView) findView(R.id.tv_get_verify_code);
    passwordEdit = (EditText) findView(R.id.et_password);
    confirmPasswordEdit = (EditText) findView(R.id.et_password_confirm);
    showPasswordImage = (ImageView) findView(R.id.iv_show_password);
    clearPasswordImage = (ImageView) findView(R.id.iv_clear_password);
    showConfirmPasswordImage = (ImageView) findView(R.id.iv_show_confirm_password);
    clearConfirmPasswordImage = (ImageView) findView(R.id.iv_clear_confirm_password);
    resetButton = (Button) findView(R.id.btn_reset);
    clearPhoneImage = (ImageView) findView(R.id.iv_clear_phone);
    // loadCaptcha runs last because it needs graphicCodeImage as its Glide target.
    bindListeners();
    loadCaptcha();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Home goes back, and true is returned for every item, so no other handler sees any menu
    // selection.
    if (item.getItemId() == android.R.id.home) {
      activityBackPressed();
    }
    return true;
  }

  @SuppressLint("ClickableViewAccessibility") private void bindListeners() {
    // The gray or black left icon tracks whether the field is empty, and this also replaces any
    // red icon set by a failed check as soon as the user edits the field.
    phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
          setLeftDrawable(phoneEdit, R.drawable.login_ic_phone_black);
          clearPhoneImage.setVisibility(View.VISIBLE);
          // The verify-code button only looks active while a phone number is typed; whether it can
          // be clicked is set by the countdown, not here.
          getVerifyCodeText.setBackgroundResource(R.drawable.login_btn_solid_blue);
          getVerifyCodeText.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
          setLeftDrawable(phoneEdit, R.drawable.login_ic_phone_gray);
          clearPhoneImage.setVisibility(View.GONE);
          getVerifyCodeText.setBackgroundResource(R.drawable.login_bg_gray_stroke);
          getVerifyCodeText.setTextColor(activity.getResources().getColor(R.color.c_666666));
        }
      }
    });
    clearPhoneImage.setOnClickListener(this::clearPhone);
    graphicCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
          setLeftDrawable(graphicCodeEdit, R.drawable.login_ic_system_code_black);
        } else {
          setLeftDrawable(graphicCodeEdit, R.drawable.login_ic_system_code_gray);
        }
      }
    });

    phoneVerifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
          setLeftDrawable(phoneVerifyCodeEdit, R.drawable.login_ic_system_code_black);
        } else {
          setLeftDrawable(phoneVerifyCodeEdit, R.drawable.login_ic_system_code_gray);
        }
      }
    });

    // The show and clear icons appear only while there is text. Hiding the show icon does not
    // reset passwordVisible, so a field keeps its masking when it is cleared and refilled.
    passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
          setLeftDrawable(passwordEdit, R.drawable.login_ic_password_black);
          clearPasswordImage.setVisibility(View.VISIBLE);
          showPasswordImage.setVisibility(View.VISIBLE);
        } else {
          setLeftDrawable(passwordEdit, R.drawable.login_ic_password_gray);
          showPasswordImage.setVisibility(View.GONE);
          clearPasswordImage.setVisibility(View.GONE);
        }
      }
    });

    clearPasswordImage.setOnClickListener(this::clearPassword);
    showPasswordImage.setOnClickListener(this::togglePasswordVisibility);

    confirmPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
          setLeftDrawable(confirmPasswordEdit, R.drawable.login_ic_password_black);
          clearConfirmPasswordImage.setVisibility(View.VISIBLE);
          showConfirmPasswordImage.setVisibility(View.VISIBLE);
        } else {
          setLeftDrawable(confirmPasswordEdit, R.drawable.login_ic_password_gray);
          clearConfirmPasswordImage.setVisibility(View.GONE);
          showConfirmPasswordImage.setVisibility(View.GONE);
        }
      }
    });

    clearConfirmPasswordImage.setOnClickListener(this::clearConfirmPassword);
    showConfirmPasswordImage.setOnClickListener(this::toggleConfirmPasswordVisibility);

    graphicCodeImage.setOnClickListener(this::onCaptchaClick);
    getVerifyCodeText.setOnClickListener(this::onVerifyCodeClick);
    resetButton.setOnClickListener(this::onResetClick);
  }

  private void clearPhone(View view) {
    phoneEdit.setText("");
  }

  private void clearPassword(View view) {
    passwordEdit.setText("");
  }

  /**
   * When passwordVisible is true the field goes back to masked text; otherwise
   * HideReturnsTransformationMethod shows it plainly. Example: the first tap, with the default
   * false, unmasks the field and sets the flag to true.
   */
  private void togglePasswordVisibility(View view) {
    if (passwordVisible) {
      showPasswordImage.setImageResource(R.drawable.login_ic_password_visible);
      passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    } else {
      showPasswordImage.setImageResource(R.drawable.login_ic_password_invisible);
      passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }
    // Puts the cursor back at the end of the text after the switch, so typing continues there.
    passwordEdit.setSelection(passwordEdit.getText().length());
    passwordVisible = !passwordVisible;
  }

  private void clearConfirmPassword(View view) {
    confirmPasswordEdit.setText("");
  }

  /**
   * Uses the same scheme as togglePasswordVisibility, on the confirm field with its own flag.
   */
  private void toggleConfirmPasswordVisibility(View view) {
    if (confirmPasswordVisible) {
      showConfirmPasswordImage.setImageResource(R.drawable.login_ic_password_visible);
      confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    } else {
      showConfirmPasswordImage.setImageResource(R.drawable.login_ic_password_invisible);
      confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }
    confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
    confirmPasswordVisible = !confirmPasswordVisible;
  }

  private void onCaptchaClick(View view) {
    loadCaptcha();
  }

  private void onVerifyCodeClick(View view) {
    requestVerifyCode();
  }

  private void onResetClick(View view) {
    submitReset();
  }

  private void loadCaptcha() {
    KeyboardUtils.hideSoftInput(activity);
    showLoading(getString(R.string.getting_graphic_code), false);
    // The id goes into the URL as a query parameter, and requestVerifyCode later sends the same
    // value, so the id always belongs to the newest image requested.
    captchaUuid = UUID.randomUUID().toString();
    String url = AppConfig.getInstance().getBaseUrl() + "validate/captcha?uuid=" + captchaUuid;
    // Both callbacks dismiss the loading notice. Returning false lets Glide go on and put the
    // image, or handle its failure, on graphicCodeImage as usual.
    Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model,
          Target<Drawable> target, boolean isFirstResource) {
        dismissLoading();
        showErrorNotice(getString(R.string.get_graphic_failed_notice));
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model,
          Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        dismissLoading();
        return false;
      }
    }).into(graphicCodeImage);
  }

  private void requestVerifyCode() {
    KeyboardUtils.hideSoftInput(activity);
    // Phone number.
    String phone = phoneEdit.getText().toString().trim();
    // RegexUtils.isMobileSimple decides what counts as a phone number. On failure the icon turns
    // red, and neither the countdown nor the request is started.
    if (!RegexUtils.isMobileSimple(phone)) {
      showErrorNotice(getString(R.string.please_input_correct_phone_number));
      setLeftDrawable(phoneEdit, R.drawable.login_ic_phone_red);
      return;
    }
    // Graphic code.
    String captcha = graphicCodeEdit.getText().toString().trim();
    if (Strings.isNullOrEmpty(captcha)) {
      showErrorNotice(getString(R.string.please_input_graphic_code));
      setLeftDrawable(graphicCodeEdit, R.drawable.login_ic_system_code_red);
      return;
    }
    // The countdown starts before the request is sent, so the button is locked at once and a
    // second tap cannot send another request while the countdown runs.
    startCountdown();
    ApiClient.getInstance()
        .getRetrofit()
        .create(LoginApi.class)
        .requestResetCaptcha(phone, captcha, captchaUuid)
        .compose(RxUtils.applyIo2MainSchedulers())
        .compose(bindToLifecycle())
        .subscribe(new LoginResponseCallback<LoginBaseResponse>() {
          @Override public void onSuccess(LoginBaseResponse data) {
            ToastUtils.show(getString(R.string.get_verify_code_success));
          }

          @Override public void onFailure(String errorMsg, int errorCode) {
            showErrorNotice(errorMsg);
            // Only while the countdown is still running is it stopped, the button restored and a
            // new captcha loaded. If the countdown has already finished, only the notice shows.
            if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
              countdownDisposable.dispose();
              resetVerifyButton();
              loadCaptcha();
            }
          }

          @Override public void onLoading(boolean show) {
            if (show) {
              showLoading(getString(R.string.getting_verify_code), false);
            } else {
              dismissLoading();
            }
          }
        });
  }

  /**
   * The countdown length in seconds, which is also the number of ticks taken.
   */
  private static final int MAX_VERIFY_TIME = 120;

  /**
   * The handle of the running countdown, set in onSubscribe. The failure path of requestVerifyCode
   * disposes it to end the lock early.
   */
  private Disposable countdownDisposable;

  private void startCountdown() {
    // interval with zero delay emits 0, 1, 2 and so on each second. take keeps 120 ticks, which
    // map to 120 down to 1, and then onComplete restores the button.
    Observable.interval(0L, 1L, TimeUnit.SECONDS)
        .take(MAX_VERIFY_TIME)
        .map(time -> countdownValue(MAX_VERIFY_TIME, time))
        .compose(bindToLifecycle())
        .compose(RxUtils.applyIo2MainSchedulers())
        .subscribe(new SimpleObserver() {

          @Override public void onNext(Object o) {
            showCountdown((Long) o);
          }

          public void showCountdown(Long current) {
            getVerifyCodeText.setText(String.format(getString(R.string._s_get_verify_code), current));
          }

          // Locks the button and keeps the disposable as soon as the subscription starts, before
          // the first tick arrives.
          @Override public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
            getVerifyCodeText.setClickable(false);
            countdownDisposable = d;
          }

          // onComplete runs only after all ticks are taken, and disposing never reaches it, which
          // is why the failure path resets the button itself.
          @Override public void onComplete() {
            resetVerifyButton();
          }
        });
  }

  // Seconds left in the countdown after the given number of ticks.
  private static Long countdownValue(int time, Long next) {
    // Example: tick 0 gives 120 and tick 119 gives 1, so the label never shows 0.
    return time - next;
  }

  /**
   * Restores clickability and the default label, either after a full countdown or after a failed
   * verify-code request.
   */
  private void resetVerifyButton() {
    getVerifyCodeText.setClickable(true);
    getVerifyCodeText.setText(R.string.get_verify_code);
  }

  /**
   * The checks run in a fixed order and stop at the first failure, each showing one notice and
   * marking the failing field red.
   */
  private void submitReset() {
    // Phone number.
    String phone = phoneEdit.getText().toString().trim();
    if (!RegexUtils.isMobileSimple(phone)) {
      showErrorNotice(getString(R.string.please_input_correct_phone_number));
      setLeftDrawable(phoneEdit, R.drawable.login_ic_phone_red);
      return;
    }
    // Graphic code.
    String captcha = graphicCodeEdit.getText().toString().trim();
    if (Strings.isNullOrEmpty(captcha)) {
      showErrorNotice(getString(R.string.please_input_graphic_code));
      setLeftDrawable(graphicCodeEdit, R.drawable.login_ic_system_code_red);
      return;
    }
    // Phone verify code.
    String verifyCode = phoneVerifyCodeEdit.getText().toString().trim();
    if (Strings.isNullOrEmpty(verifyCode)) {
      showErrorNotice(getString(R.string.please_input_verify_code));
      setLeftDrawable(phoneVerifyCodeEdit, R.drawable.login_ic_system_code_red);
      return;
    }
    // Password.
    String password = passwordEdit.getText().toString().trim();
    // Length is counted after trim, so 8 to 16 characters pass: 7 is too short and 17 too long.
    // Spaces at either end never become part of the password.
    if (password.length() < 8) {
      showErrorNotice(getString(R.string.password_too_short));
      setLeftDrawable(passwordEdit, R.drawable.login_ic_password_red);
      return;
    }
    if (password.length() > 16) {
      showErrorNotice(getString(R.string.password_too_long));
      setLeftDrawable(passwordEdit, R.drawable.login_ic_password_red);
      return;
    }
    // The confirm text is trimmed the same way, so the two fields match when they differ only by
    // spaces at the ends. On a mismatch both fields turn red.
    if (!TextUtils.equals(password, confirmPasswordEdit.getText().toString().trim())) {
      showErrorNotice(getString(R.string.password_different));
      setLeftDrawable(passwordEdit, R.drawable.login_ic_password_red);
      setLeftDrawable(confirmPasswordEdit, R.drawable.login_ic_password_red);
      return;
    }
    resetPassword(phone, password, verifyCode);
  }

  private void resetPassword(String phone, String password, String verifyCode) {
    // The API takes the phone, verify code and password in that order, which differs from the
    // order of this method's parameters.
    ApiClient.getInstance()
        .getRetrofit()
        .create(LoginApi.class)
        .resetPassword(phone, verifyCode, password)
        .compose(RxUtils.applyIo2MainSchedulers())
        .compose(bindToLifecycle())
        .subscribe(new LoginResponseCallback<LoginBaseResponse>() {
          // On success a toast is shown and the screen is closed through the activity's back
          // handling.
          @Override public void onSuccess(LoginBaseResponse data) {
            ToastUtils.show(getString(R.string.reset_password_success));
            activityBackPressed();
          }

          @Override public void onFailure(String errorMsg, int errorCode) {
            // These server codes show their own notice; any other failure shows the message that
            // came with it.
            switch (errorCode) {
              case 20001:
                showErrorNotice(getString(R.string.phone_number_not_valid));
                break;
              case 20004:
                showErrorNotice(getString(R.string.verify_code_error));
                break;
              case 20006:
                showErrorNotice(getString(R.string.reset_failed));
                break;
              case 20007:
                showErrorNotice(getString(R.string.account_not_exist));
                break;
              default:
                showErrorNotice(errorMsg);
                break;
            }
          }

          @Override public void onLoading(boolean show) {
            if (show) {
              showLoading("正在重置...", false);
            } else {
              dismissLoading();
            }
          }
        });
  }

  /**
   * Replaces the left drawable and clears the top, right and bottom ones, and sets the padding
   * again on each call.
   */
  private void setLeftDrawable(EditText editText, int resource) {
    Drawable drawable = getResources().getDrawable(resource);
    editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    editText.setCompoundDrawablePadding(com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(18));
  }

  private void showErrorNotice(String message) {
    // The notice is a custom layout shown as a snackbar anchored on passwordEdit, whichever field
    // the message is about.
    View errorNoticeView = EasySnackBar.convertToContentView(passwordEdit, R.layout.login_error_notice);
    TextView noticeText = errorNoticeView.findViewById(R.id.tv_notice);
    noticeText.setText(message);
    EasySnackBar.make(passwordEdit, errorNoticeView, EasySnackBar.LENGTH_SHORT, true).show();
  }
}

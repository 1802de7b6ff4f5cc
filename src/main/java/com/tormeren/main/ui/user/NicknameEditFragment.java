/*
 * Lets the user change their nickname. The field starts with the cached account username. The
 * toolbar action trims the text and checks its length locally. It then asks the server whether the
 * name is acceptable (checkNickname) and, only on state 0, submits it (updateUsername). A
 * successful update writes the name into the cached account and closes the activity. A clear icon
 * tracks whether the field has text and empties the field when tapped.
 */
package com.tormeren.main.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.main.GameApi;
import com.tormeren.main.R;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;

public class NicknameEditFragment extends BaseToolbarFragment {

    private EditText nicknameInput;
    private ImageView clearView;

    public static NicknameEditFragment newInstance() {
        return new NicknameEditFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_text_edit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the save action appears in the toolbar.
        setHasOptionsMenu(true);
        initToolbar(view);
        titleView.setText(R.string.nickname);

        nicknameInput = findView(R.id.et_nickname);
        clearView = findView(R.id.iv_clear);

        // The account from UserManager is dereferenced without a null check, so it must exist when
        // this screen opens.
        String nickname = UserManager.getInstance().getAccount().username;
        if (!TextUtils.isEmpty(nickname)) {
            nicknameInput.setText(nickname);
            // The icon is made visible here directly because the text watcher is attached only
            // afterwards, so this setText does not reach it.
            clearView.setVisibility(View.VISIBLE);
        }

        setupInputListeners();
    }

    /**
     * Validation runs on the trimmed text. Empty text shows the empty-name message, and fewer than
     * 2 or more than 12 characters shows the rule message. For example, " ab " trims to "ab"
     * (length 2) and passes, while a 13-character name is rejected. Length counts UTF-16 chars.
     */
    private void submitNickname() {
        String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(getString(R.string.update_nickname_name_null));
        } else if (nickname.length() < 2 || nickname.length() > 12) {
            ToastUtils.show(getString(R.string.update_nickname_name_rule_desc));
        } else {
            checkNickname(nickname);
        }
    }

    /**
     * Server-side check, with a loading indicator while it runs. A non-zero state ends the flow
     * here without any toast; only transport failures show a message.
     */
    private void checkNickname(final String nickname) {
        ApiClient.getInstance()
                 .getRetrofit()
                 .create(GameApi.class)
                 .checkNickname(nickname)
                 .compose(RxUtils.applyIo2MainSchedulers())
                 .compose(bindToLifecycle())
                 .subscribe(new ResponseObserver<BaseResponse>() {
                     @Override
                     public void onSuccess(BaseResponse response) {
                         if (response.state == 0) {
                             updateUsername(nickname);
                         }
                     }

                     @Override
                     public void onFailure(String msg, int statusCode) {
                         ToastUtils.show(msg);
                     }

                     @Override
                     public void setLoading(boolean loading) {
                         if (loading) {
                             showLoading(getString(R.string.update_nickname_name_updating), true);
                         } else {
                             dismissLoading();
                         }
                     }
                 });
    }

    /**
     * On state 0 the cached account is updated with the submitted name rather than with the
     * response body. It is then saved back through setAccount, and the screen finishes.
     */
    private void updateUsername(final String nickname) {
        ApiClient.getInstance()
                 .getRetrofit()
                 .create(GameApi.class)
                 .updateUsername(UserManager.getInstance().getUserId(), nickname)
                 .compose(RxUtils.applyIo2MainSchedulers())
                 .compose(bindToLifecycle())
                 .subscribe(new ResponseObserver<BaseResponse<FZUserAccount>>() {
                     @Override
                     public void onSuccess(BaseResponse<FZUserAccount> response) {
                         if (response.state == 0) {
                             FZUserAccount account = UserManager.getInstance().getAccount();
                             account.username = nickname;
                             UserManager.getInstance().setAccount(account);
                             ToastUtils.show(getString(R.string.update_nickname_name_update_success));
                             activity.finish();
                         } else {
                             ToastUtils.show(getString(R.string.update_nickname_name_update_fail));
                         }
                     }

                     @Override
                     public void onFailure(String msg, int statusCode) {
                         ToastUtils.show(msg);
                     }

                     @Override
                     public void setLoading(boolean loading) {
                         if (loading) {
                             showLoading(getString(R.string.update_nickname_name_updating), true);
                         } else {
                             dismissLoading();
                         }
                     }
                 });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_set_nickname, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so the activity never receives a menu item from here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        if (id == R.id.menu_reset_nickname) {
            submitNickname();
        }
        return true;
    }

    private void setupInputListeners() {
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Hides the clear icon exactly when the field is empty, including after clearInput
                // sets empty text.
                if (charSequence.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearView.setOnClickListener(this::clearInput);
    }

    private void clearInput(View view) {
        nicknameInput.setText("");
    }
}

/*
 * Hosts the reset-password flow: it opens through start or through its router path and shows a
 * ResetPasswordFragment in its container.
 */
package com.tormeren.login.ui.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.login.R;

@Route(path = "/login/reset_password")
public class ResetPasswordActivity extends BaseToolbarActivity {

  public static void start(Context context) {
    context.startActivity(new Intent(context, ResetPasswordActivity.class));
  }

  @Override protected int getLayoutResId() {
    return R.layout.activity_fragment;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Adds the fragment only when none with that tag exists, so a fragment restored after
    // recreation is not added a second time.
    if (findFragment(ResetPasswordFragment.class.getSimpleName()) == null) {
      ResetPasswordFragment fragment = ResetPasswordFragment.newInstance();
      ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, ResetPasswordFragment.class.getSimpleName()
          , R.id.fl_container);
    }
  }
}

/*
 * About screen. onViewCreated sets up the toolbar and title, looks up seven OperateView rows into
 * fields and then binds a click action to each. Four rows open the "/web/main" route through
 * ARouter with a fixed web_url and web_title, one starts LicenseActivity, and two copy a string
 * resource to the clipboard and show a toast when the copy succeeds.
 */
package com.tormeren.main.ui.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.Utils;
import com.tormeren.main.R;
import com.tormeren.main.ui.license.LicenseActivity;
import com.tormeren.main.view.OperateView;

public class AboutFragment extends BaseToolbarFragment {


    /**
     * Each row field stays null until onViewCreated assigns it.
     */
    private OperateView aboutAppView;
    private OperateView companyView;
    private OperateView openSourceLicenseView;
    private OperateView wechatView;
    private OperateView qqView;
    private OperateView weiboView;
    private OperateView officialSiteView;


    public static AboutFragment newInstance() {
        return new AboutFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.about_feizhi);

        aboutAppView = (OperateView) findView(R.id.ov_about_app);
        companyView = (OperateView) findView(R.id.ov_about_company);
        openSourceLicenseView = (OperateView) findView(R.id.ov_open_source_license);
        wechatView = (OperateView) findView(R.id.ov_wechat);
        qqView = (OperateView) findView(R.id.ov_qq);
        weiboView = (OperateView) findView(R.id.ov_weibo);
        officialSiteView = (OperateView) findView(R.id.ov_official_site);
        // Runs after all seven fields are assigned, because each listener is set on a field and a
        // null field would throw here.
        bindClickListeners();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items other than home are consumed without any action.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    /**
     * 使用协议Url固定 写死
     */
    private void openUserAgreement(View view) {
        // The target page reads the web_url and web_title extras, and the title comes from a
        // string resource.
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://next.company.example/read.php?id=869&hideTop=1")
                .withString("web_title", getString(R.string.feizhi_user_agreement))
                .navigation();
    }

    private void bindClickListeners() {
        aboutAppView.setOnClickListener(v -> openUserAgreement(v));
        companyView.setOnClickListener(v -> openCompanyWebsite(v));
        openSourceLicenseView.setOnClickListener(v -> openOpenSourceLicense(v));
        wechatView.setOnClickListener(v -> copyWechatId(v));
        qqView.setOnClickListener(v -> copyQqNumber(v));
        weiboView.setOnClickListener(v -> openWeibo(v));
        officialSiteView.setOnClickListener(v -> openOfficialSite(v));
    }


    private void openCompanyWebsite(View view) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://next.company.example/read.php?id=870&hideTop=1")
                .withString("web_title", getString(R.string.about_feizhi_company))
                .navigation();
    }

    private void openOpenSourceLicense(View view) {
        // activity is the hosting activity field inherited from the base fragment.
        LicenseActivity.start(activity);
    }

    private void copyWechatId(View view) {
        boolean result = Utils.copyToClipboard(getActivityContext(), getString(R.string.feizhi_game_center));
        // The toast appears only when the copy reports success, and a failed copy gives no
        // feedback.
        if (result) {
            ToastUtils.show(getString(R.string.copy_success));
        }
    }

    private void copyQqNumber(View view) {
        boolean result = Utils.copyToClipboard(getActivityContext(), getString(R.string.qq_number));
        if (result) {
            ToastUtils.show(getString(R.string.copy_success));
        }
    }


    private void openWeibo(View view) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "https://weibo.com/u/1000000000?hideTop=1")
                .withString("web_title", getString(R.string.feizhi_offical_weibo))
                .navigation();
    }

    private void openOfficialSite(View view) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://www.company.example/")
                .withString("web_title", getString(R.string.feizhi_offical_site))
                .navigation();
    }
}

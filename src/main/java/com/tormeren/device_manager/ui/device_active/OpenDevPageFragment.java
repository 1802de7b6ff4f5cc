/*
 * Shows a screen that explains how to open the developer settings page, with a notice text and an
 * illustration chosen by which phone ROM is detected. Once the view exists, setupNotice fills in
 * the text and image. It also wires two clicks: a help link that opens a web page through the
 * router, and an open button that shows a float window when one is allowed and otherwise shows a
 * toast with manual steps. Each resume sends the float window its check-page dismiss action.
 */
package com.tormeren.device_manager.ui.device_active;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.FloatRouter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RomUtils;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.device_manager.R;
import com.tormeren.image.ImageLoader;

public class OpenDevPageFragment extends BaseToolbarFragment {

    private TextView unableOpenText;
    private Button openButton;
    private TextView noticeText;
    private ImageView noticeImage;

    public static OpenDevPageFragment newInstance() {
        return new OpenDevPageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_fragment_open_dev_page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.go_to_dev_page);
        noticeText = findView(R.id.tv_open_dev_notice);
        noticeImage = findView(R.id.iv_notice);
        openButton = findView(R.id.btn_open);
        unableOpenText = findView(R.id.tv_unable_open_dev_page);

        setupNotice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including each return to this screen. It sends only the
        // dismiss action for the check-page float window; the show action is sent only from the
        // open button.
        FloatRouter.openFloatWindow(getContext(), "float_window_action_dev_check_page_dismiss");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar home item does anything, which is to run the activity back-press.
        // Because true is returned for every item, all menu selections are treated as handled
        // here.
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    private void setupNotice() {
        // The defaults are the same as the first ROM branch, so a ROM that matches none of the
        // four checks gets that same notice and image.
        int noticeRes = R.string.open_dev_page_notice_miui;
        int imgRes = R.drawable.device_bg_open_dev_xiaomi;

        // The ROM checks run in this order, and the first one that matches decides both the text
        // and the image.
        if (RomUtils.isMiuiRom()) {
            noticeRes = R.string.open_dev_page_notice_miui;
            imgRes = R.drawable.device_bg_open_dev_xiaomi;

        } else if (RomUtils.isHuaweiRom()) {
            noticeRes = R.string.open_dev_page_notice_huawei;
            imgRes = R.drawable.device_bg_open_dev_page_huawei;

        } else if (RomUtils.isVivoRom()) {
            noticeRes = R.string.open_dev_page_notice_vivo;
            imgRes = R.drawable.device_bg_open_dev_vivo;

        } else if (RomUtils.isMeizuRom()) {
            noticeRes = R.string.open_dev_page_notice_meizu;
            imgRes = R.drawable.device_bg_open_dev_meizu;

        }
        noticeText.setText(noticeRes);
        ImageLoader.getInstance().loadResource(this, noticeImage, imgRes);
        unableOpenText.setOnClickListener(OpenDevPageFragment::openHelpPage);
        openButton.setOnClickListener(this::onOpenDevPageClick);
    }

    private static void openHelpPage(View view) {
        // The page opens through the router's web route, which receives the address in the web_url
        // string extra.
        ARouter.getInstance().build("/web/main").withString("web_url", "http://www.vendor.example/a/u.php?u=1514540605&hideTop=1").navigation();
    }

    private void onOpenDevPageClick(View view) {
        // If the app may draw float windows, the show action opens the check-page window. If not,
        // the only feedback is a toast with the manual instruction.
        if (CfgValidator.isFloatWindowAvailable(getContext())) {
            FloatRouter.openFloatWindow(getContext(), "float_window_action_dev_check_page_show");
        } else {
            //no floatWindow just toast
            ToastUtils.show(getString(R.string.open_dev_page_menual));
        }
    }

}

/*
 * Shows one switch that controls whether downloaded install packages are deleted automatically,
 * backed by a boolean in the "sp_main" preferences file. The switch is loaded from storage when
 * the view is created, and every later toggle is written straight back under the same key, so the
 * stored value and the switch stay in step.
 */
package com.tormeren.main.ui.download;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.main.R;

public class DownloadSettingFragment extends BaseToolbarFragment {

    private SwitchCompat autoDeleteSwitch;

    public static DownloadSettingFragment newInstance() {
        return new DownloadSettingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_download_setting;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.download_setting);

        autoDeleteSwitch = findView(R.id.switchWidget);
        // 默认下载完成自动删除安装包
        boolean autoDeleteSetting = SPUtils.getInstance("sp_main").getBoolean("sp_main_auto_delete_apk", true);
        autoDeleteSwitch.setChecked(autoDeleteSetting);
        // The listener is attached after setChecked, so restoring the stored value does not cause
        // a write.
        autoDeleteSwitch.setOnCheckedChangeListener((button, isChecked) -> saveAutoDeleteSetting(button, isChecked));
    }

    private static void saveAutoDeleteSetting(CompoundButton button, boolean isChecked) {
        SPUtils.getInstance("sp_main").put("sp_main_auto_delete_apk", isChecked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            activityBackPressed();
        }
        // Returns true for every item, handled or not, so the event always counts as consumed.
        return true;
    }
}

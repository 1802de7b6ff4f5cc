/*
 * Waits for a controller key press and returns it to the calling activity as a result, or lets the
 * user choose the set or recover action instead. newInstance stores the key position in the
 * arguments; onViewCreated reads it, shows the key's title and registers for sticky device events.
 * Each BluetoothDeviceOperateEvent goes through parseKeyState, which maps set bits in the report
 * to key positions and finishes with result 100 for the first one found, while macro bits only
 * change the hint text. The two buttons finish with result 101 or 102, and a background tap just
 * goes back.
 */
package com.tormeren.apex_space.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.apex_space.util.ApexConstants;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeySelectFragment extends BaseToolbarFragment {

    /**
     * Key position from the "key_id" argument; it is replaced by the pressed key before result 100
     * and sent back unchanged with result 102.
     */
    private int mPosition;
    public static KeySelectFragment newInstance(int positon) {

        KeySelectFragment keySelectFragment = new KeySelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_id", positon);
        keySelectFragment.setArguments(bundle);
        return keySelectFragment;
    }

    /**
     * Only sets the hint text; the message content is ignored, so every macro bit leads to the
     * same text.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mKeyName.setText(getString(R.string.space_map_action_desc));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_setting_key_no_line_pop;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 需要获取到传递过来的数据
        Bundle bundle = getArguments();
        if(null != bundle){
            // With no arguments at all the field keeps its default of 0; the -1 default applies
            // only to a bundle without the key.
            mPosition = bundle.getInt("key_id", -1);
        }
        registerEventBus();
        mLayout = (AutoRelativeLayout) findView(R.id.rl_content_view);
        mSettingKey = (TextView) findView(R.id.tv_setting);
        mRecoverKey = (TextView) findView(R.id.tv_recover);
        mTitle = (TextView) findView(R.id.tv_title);
        mKeyName = (TextView) findView(R.id.select_key_name);
        mLayout.setOnClickListener(v -> onBackgroundClick(v));
        mSettingKey.setOnClickListener(v -> onSettingClick(v));
        mRecoverKey.setOnClickListener(v -> onRecoverClick(v));
        showKeyName();
    }

    private AutoRelativeLayout mLayout;

    private TextView mSettingKey;
    private TextView mRecoverKey;
    private TextView mTitle;
    private TextView mKeyName;

    private void onBackgroundClick(View view) {
        activityBackPressed();
    }

    private void onSettingClick(View view) {
        Intent intent = new Intent();
        // Result 101 carries no extras, so the caller receives only the code.
        activity.setResult(101, intent);
        activityBackPressed();
    }

    private void onRecoverClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("position", mPosition);
        // Result 102 returns the position this screen was opened with.
        activity.setResult(102, intent);
        activityBackPressed();
    }

    private void showKeyName() {

        // With -1 the title keeps its layout text.
        if (mPosition != -1) {
            mTitle.setText(ApexConstants.getKeyName(mPosition));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        //按键按下 实现按键映射
        if(event instanceof BluetoothDeviceOperateEvent){
            parseKeyState(((BluetoothDeviceOperateEvent) event).value);
        }
    }

    public void parseKeyState(byte[] states) {
        // Reports of any length other than 14 bytes are ignored.
        if (states.length != 14) {
            return;
        }

        // Bytes 4, 5, 8 and 9 are masked with 0xFF so they read as 0 to 255 rather than as signed
        // values.
        int buttonState = states[4] & 0xFF;
        int flagState = states[5] & 0xFF;
        int specialKeysState = states[8] & 0xFF;
        int macroKeysState = states[9] & 0xFF;
        // Keys are added in a fixed check order, not by number, and only the first entry is used;
        // e.g. byte 5 = 0b00010100 sets the bits for 12 and 10, 12 is checked first, so position
        // 12 is returned.
        List<Integer> keyPress = new ArrayList<>();

        // 按位解析按下的按键，记录对应的按键编号
        if ((flagState & 0b00010000) != 0)
            keyPress.add(12);
        if ((flagState & 0b00000100) != 0)
            keyPress.add(10);
        if ((flagState & 0b00100000) != 0)
            keyPress.add(13);
        if ((flagState & 0b00001000) != 0)
            keyPress.add(11);
        if ((buttonState & 0b00000001) != 0)
            keyPress.add(0);
        if ((buttonState & 0b00001000) != 0)
            keyPress.add(3);
        if ((buttonState & 0b00000010) != 0)
            keyPress.add(1);
        if ((buttonState & 0b00000100) != 0)
            keyPress.add(2);
        if ((flagState & 0b00000001) != 0)
            keyPress.add(8);
        if ((buttonState & 0b10000000) != 0)
            keyPress.add(7);
        if ((buttonState & 0b00010000) != 0)
            keyPress.add(4);
        if ((buttonState & 0b00100000) != 0)
            keyPress.add(5);
        if ((buttonState & 0b01000000) != 0)
            keyPress.add(6);
        if ((flagState & 0b00000010) != 0)
            keyPress.add(9);
        if ((flagState & 0b10000000) != 0)
            keyPress.add(15);
        if ((flagState & 0b01000000) != 0)
            keyPress.add(14);
        if ((specialKeysState & 0b00010000) != 0)
            keyPress.add(28);
        if ((specialKeysState & 0b00001000) != 0)
            keyPress.add(27);
        if ((specialKeysState & 0b00000001) != 0)
            keyPress.add(24);
        // 宏按键按下时只更新提示文字
        if ((macroKeysState & 0b00000001) != 0)
            messageHandler.sendEmptyMessage(0);
        else if ((macroKeysState & 0b00000010) != 0)
            messageHandler.sendEmptyMessage(0);
        else if ((macroKeysState & 0b00000100) != 0)
            messageHandler.sendEmptyMessage(0);
        else if ((macroKeysState & 0b00001000) != 0)
            messageHandler.sendEmptyMessage(0);
        else if ((macroKeysState & 0b00010000) != 0)
            messageHandler.sendEmptyMessage(0);
        else if ((macroKeysState & 0b00100000) != 0)
            messageHandler.sendEmptyMessage(0);
        else if (keyPress.size() != 0) {
            // Reached only when none of the six low macro bits of byte 9 is set, so a macro bit
            // wins over any key pressed in the same report and the screen stays open.
            mPosition = keyPress.get(0);
            Intent intent = new Intent();
            intent.putExtra("position", mPosition);
            // Result 100 hands back the pressed key's position, then the screen closes.
            activity.setResult(100, intent);
            activityBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks up the provider by route each time the screen resumes and tells it, with the
        // "device_uart_test" action, that this screen is in front.
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        // 通知浮窗模块当前页面
        provider.sendAction(activity, "device_uart_test");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the event delivery that was registered in onViewCreated.
        unregisterEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        // Consumes every menu item; only home goes back.
        return true;
    }
}

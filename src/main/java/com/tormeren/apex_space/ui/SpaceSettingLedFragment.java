/*
 * Edits the device's LED effect and sends it as 20-byte frames over Bluetooth through a provider
 * route. On open, the fragment sends a chain of state queries, and the main-looper handler fills
 * the screen from each reply. The user then picks a type, colors, brightness and duration, which
 * are kept in per-mode fields. ledStyle chooses which of those fields the seek bars write and
 * which the preview or apply frame reads, while LedTarget chooses which color array a pick goes
 * into. Device acknowledgements arrive as bus events and either confirm the last frame through
 * handler message 1 or trigger a resend of it.
 */
package com.tormeren.apex_space.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.BluetoothUtils;
import com.tormeren.apex_space.adapter.SpaceSettingLedColorAdapter;
import com.tormeren.apex_space.adapter.SpaceSettingLedTypeAdapter;
import com.tormeren.apex_space.bean.MacroListBean;
import com.tormeren.apex_space.util.ApexConstants;
import com.tormeren.apex_space.view.DeviceSettingLedView;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.cfg.RootInstaller;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Space 灯光设置
 */
public class SpaceSettingLedFragment extends BaseToolbarFragment {

    /**驱动类型，用于统计*/
    private int driverId;
    private ImageView imageView_help;
    /**
     * Holds the type selector and three color slots. The single color slot serves the attacked and
     * emergency types, and the two numbered slots hold the custom type's two colors. Each slot
     * opens a popup when it expands.
     */
    private DeviceSettingLedView deviceSettingLedView_type;
    private DeviceSettingLedView deviceSettingLedView_color;
    private DeviceSettingLedView deviceSettingLedView_color_1;
    private DeviceSettingLedView deviceSettingLedView_color_2;
    /**
     * updateView shows or hides these rows for each type: the random switch row, the duration row
     * and the brightness row.
     */
    private AutoLinearLayout alinearLayout_randon_color, alinearLayout_time, alinearLayout_light;
    private TextView type_desc, textView_preview, textView_apply, textView_value_light;
    private SeekBar seekBar_time, seekBar_light;
    private ImageView imageView_random;
    public static SpaceSettingLedFragment newInstance() {
        return new SpaceSettingLedFragment();
    }

    /**
     * Holds the four type names in popup order. Their index is the position that updateView,
     * resetPattern and updateTypeData read: 0 custom, 1 attacked, 2 swim, 3 emergency.
     */
    private List<String> typeStrs = new ArrayList<>();
    /**
     * Runs parallel to typeStrs. updateView reads it by the same position, so both lists must keep
     * the same order and hold four entries.
     */
    private List<String> typeDescs = new ArrayList<>();
    private SpaceSettingLedTypeAdapter typeAdapter;
    /**
     * Holds the eight swatches of the color popup. Indexes 0 to 6 line up with colors. The last
     * swatch has no color entry and opens the custom color picker instead.
     */
    private int[] images = {
            R.drawable.apex_bg_led_1,
            R.drawable.apex_bg_led_2,
            R.drawable.apex_bg_led_3,
            R.drawable.apex_bg_led_4,
            R.drawable.apex_bg_led_5,
            R.drawable.apex_bg_led_6,
            R.drawable.apex_bg_led_7,
            R.drawable.apex_bg_led_8
    };

    /**
     * Holds the resource colors for the first seven swatches, which onColorItemPressed reads by
     * popup position.
     */
    private int[] colors = {
            R.color.pro_led_1,
            R.color.pro_led_2,
            R.color.pro_led_3,
            R.color.pro_led_4,
            R.color.pro_led_5,
            R.color.pro_led_6,
            R.color.pro_led_7
    };

    /**
     * Holds the type popup items built from typeStrs. The checked flag marks the current type, and
     * updateTypeData keeps exactly one of them set.
     */
    private List<MacroListBean.MacroItem> types;
    private String type;
    /**
     * Holds a boxed copy of images, filled in onViewCreated, because the color adapter takes a
     * list.
     */
    private ArrayList<Integer> imagesList = new ArrayList<>();
    /**
     * Is true while the random color switch is on. resetPattern reads it to choose mode 2 or 1 for
     * the custom type.
     */
    private boolean randonColor = false;
    /**
     * Is set from connection events. sendLightSettingsViewData refuses to send while it is false.
     */
    private boolean isConnected = false;

    /**
     * Holds the device mode code, sent in frame byte 1 and compared with reply byte 4: 0
     * emergency, 1 custom colors, 2 custom random, 3 attacked, 4 swim. It differs from the popup
     * position; for example, position 3 maps to mode 0. The default 1 matches the custom layout
     * shown at start.
     */
    private int ledStyle = 1;
    /**自定义颜色色值*/
    private float[] colorsValues = {0,0,0};
    /**自定义LED状态 效果一*/
    private int[] colorsValueOne = {255,0,0};
    /**被攻击模式颜色*/
    private int[] colorsValueOneKill = {255,0,0};
    /**自定义LED状态 效果二*/
    private int[] colorsValueTwo = {255,0,0};
    /**紧急模式颜色*/
    private int[] colorsValueTwoBottom = {255,0,0};
    /**被攻击模式灯光时长*/
    private int ledStyleTime = 0x0e;
    /**
     * Holds the brightness of each mode as a seek bar progress value, sent as frame byte 3. Mode 0
     * uses BrgTwo, modes 1 and 2 share BrgOne, mode 3 uses Kill and mode 4 uses Swim.
     */
    private int ledStyleBrgTwo = 100;
    private int ledStyleBrgOne = 100;
    private int ledStyleBrgKill = 100;
    private int ledStyleBrgSwim = 100;
    /**
     * Holds the sequence byte written into byte 18 of each settings frame; it is incremented right
     * after. An acknowledgement must carry stateCode - 1, the sequence of the frame just sent.
     * Example: the first frame carries 0, stateCode becomes 1, and the ack must then hold 0 in its
     * byte 2.
     */
    private int stateCode = 0;
    /**是否处于接收回复的状态*/
    private boolean isReplying = false;
    /**查询回复计数*/
    private int replyCount = -1;
    /**是否已读取过当前灯光*/
    private boolean isShow = false;
    /**预览或应用标记*/
    private int resultNum;
    /**线程消息*/
    Handler messageHandle = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // A what of 0 carries a 20-byte state reply passed on by onDataReceived. A what of 1
            // is posted on a matching success ack. Running both on the main looper lets
            // parseDataFeedback and the toasts touch views.
            switch (msg.what) {
                case 0:
                    parseDataFeedback((byte[]) msg.obj);
                    break;
                case 1:
                    // resultNum was set to 0x15 by preview and to 0x14 by apply.
                    if (resultNum == 0x15) {
                        ToastUtils.show(getString(R.string.space_setting_led_preview_success));
                        activityBackPressed();
                    } else {
                        // After an apply, the tip dialog is shown until its flag has been stored.
                        // onViewCreated loads the flag.
                        if (ApexConstants.ledTipShown) {
                            ToastUtils.show(getString(R.string.space_setting_led_apply_success));
                            activityBackPressed();
                        } else {
                            showInteractionDialog();
                        }
                    }
                    break;
            }

        }
    };
    /**最后一条灯光指令*/
    private byte[] senBuffer = null;
    /**
     * Is bound to the looper of the thread that builds the fragment. sendToUart posts every
     * outgoing frame onto it.
     */
    private Handler revHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_setting_led;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: the views must be found and typeDescs filled before initListener
        // runs, because initListener ends with updateView(0), which reads typeDescs.get(0) and
        // toggles these views.
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        registerEventBus();
        titleView.setText(R.string.space_setting_led_title);
        imageView_help = findView(R.id.iv_help);
        deviceSettingLedView_type = findView(R.id.sslv_view_layout_type);
        deviceSettingLedView_color = findView(R.id.sslv_view_layout_color);
        deviceSettingLedView_color_1 = findView(R.id.sslv_view_layout_color_1);
        deviceSettingLedView_color_2 = findView(R.id.sslv_view_layout_color_2);
        alinearLayout_randon_color = findView(R.id.al_layout_color_random);
        alinearLayout_time = findView(R.id.al_layout_time);
        alinearLayout_light = findView(R.id.al_layout_light);
        type_desc = findView(R.id.type_desc);
        imageView_random = findView(R.id.iv_switch_random);
        textView_preview = findView(R.id.tv_preview);
        textView_apply = findView(R.id.tv_apply);
        seekBar_time = findView(R.id.sb_seek_bar_time);
        seekBar_light = findView(R.id.seek_bar_light);
        textView_value_light = findView(R.id.tv_value_light);
        typeStrs.add(activity.getResources().getString(R.string.space_setting_led_name_desc_hide));
        typeStrs.add(activity.getResources().getString(R.string.space_setting_led_name_desc_kill));
        typeStrs.add(activity.getResources().getString(R.string.space_setting_led_name_desc_swim));
        typeStrs.add(activity.getResources().getString(R.string.space_setting_led_name_desc_warn));

        // Only the first item is checked, to match the custom layout from updateView(0) and the
        // default ledStyle of 1.
        types = new MacroListBean().getItems();
        for (int i = 0; i < typeStrs.size(); i++) {
            MacroListBean.MacroItem item = new MacroListBean.MacroItem();
            if (i == 0) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
            item.setName(typeStrs.get(i));
            types.add(item);
        }

        typeDescs.add(activity.getResources().getString(R.string.space_setting_led_desc_1));
        typeDescs.add(activity.getResources().getString(R.string.space_setting_led_desc_2));
        typeDescs.add(activity.getResources().getString(R.string.space_setting_led_desc_3));
        typeDescs.add(activity.getResources().getString(R.string.space_setting_led_desc_4));

        for (int i = 0; i < images.length; i++) {
            imagesList.add(images[i]);
        }

        initListener();
        // Starts the query chain. Replies come back as bus events and are handled in
        // onDataReceived.
        sendLightSettingsQuery();
        // Loads the flag that handleMessage case 1 reads after a successful apply.
        ApexConstants.loadLedTipShown(activity);
    }

    /**显示引导页*/
    private void showInteractionDialog() {
        // The custom layout is set on the dialog window after show(). Both buttons close the
        // dialog and leave the screen; only cancel also stores the tip flag.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.space_layout_mydialog_gamepad_led, null);
        TextView textView_cacel = view.findViewById(R.id.tv_cancel);
        TextView textView_confirm = view.findViewById(R.id.tv_confirm);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        textView_cacel.setOnClickListener(v -> onDialogCancel(dialog, v));
        textView_confirm.setOnClickListener(v -> onDialogConfirm(dialog, v));
    }

    /**Dialog点击取消事件，不再提示并返回*/
    private void onDialogCancel(Dialog dialog, View v) {
        // Once stored, the flag makes later applies show a toast and go back without this dialog.
        ApexConstants.saveLedTipShown(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
        activityBackPressed();
    }

    /**Dialog点击保存设置事件*/
    private void onDialogConfirm(Dialog dialog, View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
        activityBackPressed();
    }

    /**打开帮助页面*/
    private void openHelp(View view) {
        // Opens the in-app web route, passing the page address and a localized title as string
        // extras.
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://help.example/read.php?id=686&hideTop=1")
                .withString("web_title", getString(R.string.space_setting_led_help_title)).navigation();
    }

    /**添加各种监听事件*/
    private void initListener() {
        imageView_help.setOnClickListener(v -> openHelp(v));
        imageView_random.setOnClickListener(v ->  changeIsRamdom(v));
        textView_preview.setOnClickListener(v -> onPreviewPressed(v));
        textView_apply.setOnClickListener(v -> onApplyPressed(v));
        deviceSettingLedView_type.setLedMode(1, 0);
        deviceSettingLedView_color.setLedMode(0, 1);
        deviceSettingLedView_color_1.setLedMode(0, 2);
        deviceSettingLedView_color_2.setLedMode(0, 3);

        deviceSettingLedView_type.setOperateListener(new DeviceSettingLedView.OperateListener() {
            @Override
            public void onExpand() {
                showPopWindow();
            }

            @Override
            public void onCollapse() {

            }
        });

        // The single color slot picks its LedTarget from ledStyle: 400 for mode 0 (emergency) and
        // 200 for mode 3 (attacked). These are the codes that onColorItemPressed and
        // onActivityResult switch on. The value is set after the popup opens but before any swatch
        // can be tapped. In other modes LedTarget keeps its previous value.
        deviceSettingLedView_color.setOperateListener(new DeviceSettingLedView.OperateListener() {
            @Override
            public void onExpand() {
                /**自定义颜色*/
                showPopWindow(deviceSettingLedView_color);
                /**根据灯光类型选择对应调色盘效果*/
                switch (ledStyle) {
                    case 0:
                        /**紧急*/
                        LedTarget = 400;
                        break;
                    case 3:
                        /**被攻击*/
                        LedTarget = 200;
                        break;
                }
            }

            @Override
            public void onCollapse() {
            }
        });

        // LedTarget 1 sends picks into colorsValueOne and the first numbered slot.
        deviceSettingLedView_color_1.setOperateListener(new DeviceSettingLedView.OperateListener() {
            @Override
            public void onExpand() {
                /**自定义颜色*/
                LedTarget = 1;
                showPopWindow(deviceSettingLedView_color_1);
            }

            @Override
            public void onCollapse() {
            }
        });

        // LedTarget 2 sends picks into colorsValueTwo and the second numbered slot.
        deviceSettingLedView_color_2.setOperateListener(new DeviceSettingLedView.OperateListener() {
            @Override
            public void onExpand() {
                LedTarget = 2;
                showPopWindow(deviceSettingLedView_color_2);
            }

            @Override
            public void onCollapse() {
            }
        });

        seekBar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to the duration byte with an offset of 14, so progress 0 gives 14
                // (0x0e, the field default). parseDataFeedback applies the inverse; for example, a
                // reply duration of 70 moves the bar to 56.
                ledStyleTime = progress + 14;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores the progress in the brightness field of the current ledStyle. SeekBar
                // also calls this for setProgress from code, so callers must set ledStyle before
                // moving the bar, or the value lands in another mode's field.
                switch (ledStyle) {
                    case 0:
                        /**紧急*/
                        ledStyleBrgTwo = progress;
                        break;
                    case 1:
                        /**自定义效果一*/
                        ledStyleBrgOne = progress;
                        break;
                    case 2:
                        /**随机*/
                        ledStyleBrgOne = progress;
                        break;
                    case 3:
                        /**被攻击*/
                        ledStyleBrgKill = progress;
                        break;
                    case 4:
                        /**游泳*/
                        ledStyleBrgSwim = progress;
                        break;
                }

                textView_value_light.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Shows the custom layout at start, matching the checked first type and ledStyle 1.
        updateView(0);//初始化显示样式
    }

    /**是否为自定义随机颜色*/
    private void changeIsRamdom(View v) {
        /**随即颜色切换*/
        if (randonColor) {
            // Turning random off returns to mode 1 and uncovers both numbered slots; turning it on
            // sets mode 2 and covers them. The flag flips last, so the branch reads the old state.
            ledStyle = 1;/**自定义*/
            imageView_random.setBackgroundResource(R.drawable.apex_switch_off);
            deviceSettingLedView_color_1.setCoverView(false);
            deviceSettingLedView_color_2.setCoverView(false);

        } else {
            ledStyle = 2;/**随机*/
            imageView_random.setBackgroundResource(R.drawable.apex_switch_on);
            deviceSettingLedView_color_1.setCoverView(true);
            deviceSettingLedView_color_2.setCoverView(true);
        }
        randonColor = !randonColor;
    }

    /**预览*/
    private void onPreviewPressed(View v) {
        // The preview frame uses type byte 0x21. resultNum 0x15 makes the success ack show the
        // preview toast.
        resultNum = 0x15;
        sendLightSettingsViewData(0x21);
    }

    /**应用*/
    private void onApplyPressed(View v) {
        // The apply frame uses type byte 0x20. resultNum 0x14 turns on the analytics event and the
        // tip dialog check.
        resultNum = 0x14;
        sendLightSettingsViewData(0x20);
    }

    /**查询当前LED灯光效果*/
    private void sendLightSettingsQuery() {
        // Index 0xff asks first. The serial comes from the shared ApexConstants counter, which is
        // incremented after use. sendToUart only posts the frame, so isReplying is already true
        // when the frame actually leaves.
        sendLedStateQuery(0xff, ApexConstants.ledQuerySerial++);
        isReplying = true;
    }

    /**发送灯光状态查询指令*/
    private void sendLedStateQuery(int ledIndex, int serial) {
        // Bytes 2 to 17 stay zero from the new array. The last byte is the sum of bytes 0 to 18,
        // kept to eight bits because the compound += casts back to byte at each step. Example:
        // index 0xff with serial 0 gives 0x2f + 0xff = 0x12e, stored as 0x2e.
        byte[] res = new byte[20];
        res[0] = 0x2f;
        res[1] = (byte) ledIndex;
        res[16] = 0x00;
        res[17] = 0x00;
        res[18] = (byte) serial;
        res[19] = 0;
        for (int i = 0; i < 19; i++) {
            res[19] += res[i];
        }
        res[19] &= 0xff;
        sendToUart(res);
    }

    /** 显示颜色选择弹框 */
    private void showPopWindow(DeviceSettingLedView view) {
        // Builds a new popup and adapter on each opening: a four-column grid holding the eight
        // swatches in two rows. When the popup is dismissed, by a pick or by a tap outside, the
        // slot's arrow and expanded state are restored.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_window_setting_led_list, null);
        AutoUtils.auto(contentView);
        final PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_game_type);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivityContext(), 4));
        SpaceSettingLedColorAdapter adapter = new SpaceSettingLedColorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.addData(imagesList);
        adapter.setOnItemClickListener((adapter1, view1, position) -> onColorItemPressed(view, popWindow, adapter1, view1, position));
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        popWindow.showAsDropDown(view, 0, 0);
        popWindow.setOnDismissListener(() -> {
            resetView(view);
        });

    }

    /**
     * 恢复状态
     */
    private static void resetView(DeviceSettingLedView view) {
        view.showDirectionIcon();
        view.resetExpanded();
    }

    /** 显示灯光类型弹框 */
    private void showPopWindow() {
        // Builds a new type adapter each time and stores it in the field, so updateTypeData can
        // refresh it. The adapter shares the types list, so the checked flags carry over between
        // openings.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_window_setting_led_list, null);
        AutoUtils.auto(contentView);
        final PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = contentView.findViewById(R.id.rv_game_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        typeAdapter = new SpaceSettingLedTypeAdapter();
        recyclerView.setAdapter(typeAdapter);
        typeAdapter.addData(types);

        typeAdapter.setOnItemClickListener((adapter, view, position) -> onTypeItemPressed(popWindow, adapter, view, position));
        popWindow.setOnDismissListener(() ->  resetLayoutState());//恢复效果选择模式
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        popWindow.showAsDropDown(deviceSettingLedView_type, 0, 0);
    }

    /**当前编辑的颜色位置*/
    private int LedTarget;

    /** 处理颜色点击事件 */
    private void onColorItemPressed(DeviceSettingLedView deviceSettingLedView, PopupWindow pop, BaseQuickAdapter adapter, View view, int position) {
        // The last swatch (position 7 of 8) opens the picker with the current float color array
        // under request 100; its answer is handled in onActivityResult. Any other swatch paints
        // the slot with its drawable and splits the color into channels, ignoring alpha. Example:
        // 0xFFFF3366 gives red 255, green 51, blue 102.
        if (position + 1 == imagesList.size()) {
            /**自定义颜色*/
            Intent intent = new Intent(activity, SpaceHomeSettingLedColorActivity.class);
            intent.putExtra("color", colorsValues);
            startActivityForResult(intent, 100);
        } else {
            deviceSettingLedView.setBackgroundResource(imagesList.get(position));
            Resources res = getResources();
            int colorValue = res.getColor(colors[position]);
            int red = (colorValue & 0xff0000) >> 16;
            int green = (colorValue & 0x00ff00) >> 8;
            int blue = (colorValue & 0x0000ff);
            // A LedTarget outside these four codes stores nothing.
            switch (LedTarget) {
                case 1:
                    colorsValueOne[0] = red;
                    colorsValueOne[1] = green;
                    colorsValueOne[2] = blue;
                    break;
                case 2:
                    colorsValueTwo[0] = red;
                    colorsValueTwo[1] = green;
                    colorsValueTwo[2] = blue;
                    break;
                case 200:
                    colorsValueOneKill[0] = red;
                    colorsValueOneKill[1] = green;
                    colorsValueOneKill[2] = blue;
                    break;
                case 400:
                    colorsValueTwoBottom[0] = red;
                    colorsValueTwoBottom[1] = green;
                    colorsValueTwoBottom[2] = blue;
                    break;
            }
        }
        // Dismissing the popup also fires resetView through its dismiss listener.
        pop.dismiss();
    }

    /** 处理类型点击事件 */
    private void onTypeItemPressed(PopupWindow pop, BaseQuickAdapter adapter, View view, int position) {
        // Order: the label, the checked flags and the layout are updated first, then resetPattern
        // sets ledStyle and moves the brightness bar for the new type.
        type = typeStrs.get(position);
        deviceSettingLedView_type.setStateText(type);
        updateTypeData(position);
        updateView(position);
        resetPattern(position);
        pop.dismiss();
    }

    /**恢复状态*/
    private void resetLayoutState() {
        deviceSettingLedView_type.showDirectionIcon();
        deviceSettingLedView_type.resetExpanded();
    }

    //根据类型恢复灯光参数
    private void resetPattern(int position) {
        // Every type pick resets the duration byte to 0x46 (70). Positions map to modes as
        // follows: 0 gives 1 or 2 by randonColor, 1 gives 3, 2 gives 4 and 3 gives 0. Each case
        // sets ledStyle before calling setProgress, so the seek listener writes the restored value
        // back into that mode's own field.
        ledStyleTime = 0x46;
        switch (position) {
            case 0:
                /**自定义模式*/
                ledStyle = randonColor ? 2 : 1;
                seekBar_light.setProgress(ledStyleBrgOne);
                if (randonColor) {//随机颜色模式
                    deviceSettingLedView_color_1.setCoverView(true);
                    deviceSettingLedView_color_2.setCoverView(true);
                } else {
                    deviceSettingLedView_color_1.setCoverView(false);
                    deviceSettingLedView_color_2.setCoverView(false);
                }
                break;
            case 1:
                ledStyle = 3;
                seekBar_light.setProgress(ledStyleBrgKill);
                deviceSettingLedView_color.setImageIconBackgroundColor(Color.rgb(colorsValueOneKill[0], colorsValueOneKill[1], colorsValueOneKill[2]));
                break;
            case 2:
                ledStyle = 4;
                seekBar_light.setProgress(ledStyleBrgSwim);
                break;
            case 3:
                ledStyle = 0;
                seekBar_light.setProgress(ledStyleBrgTwo);
                deviceSettingLedView_color.setImageIconBackgroundColor(Color.rgb(colorsValueTwoBottom[0], colorsValueTwoBottom[1], colorsValueTwoBottom[2]));
                break;
        }
    }

    /** 更新效果展示数据 */
    private void updateTypeData(int position) {
        // The refresh runs only after the type popup has been opened once, because that is where
        // typeAdapter is created.
        for (int i = 0; i < types.size(); i++) {
            if (i == position) {
                types.get(i).setChecked(true);
            } else {
                types.get(i).setChecked(false);
            }
        }
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /** 更新界面 */
    private void updateView(int position) {
        // The position must be 0 to 3, or typeDescs.get throws. The brightness row shows for every
        // type, the duration row only for attacked, and the random switch only for custom.
        type_desc.setText(typeDescs.get(position));
        switch (position) {
            case 0:
                /**自定义*/
                deviceSettingLedView_color.setVisibility(View.GONE);
                deviceSettingLedView_color_1.setVisibility(View.VISIBLE);
                deviceSettingLedView_color_2.setVisibility(View.VISIBLE);
                alinearLayout_randon_color.setVisibility(View.VISIBLE);
                alinearLayout_time.setVisibility(View.GONE);
                alinearLayout_light.setVisibility(View.VISIBLE);
                break;
            case 1:
                /**被攻击*/
                deviceSettingLedView_color.setVisibility(View.VISIBLE);
                deviceSettingLedView_color_1.setVisibility(View.GONE);
                deviceSettingLedView_color_2.setVisibility(View.GONE);
                alinearLayout_randon_color.setVisibility(View.GONE);
                alinearLayout_time.setVisibility(View.VISIBLE);
                alinearLayout_light.setVisibility(View.VISIBLE);
                break;
            case 2:
                /**游泳*/
                deviceSettingLedView_color.setVisibility(View.GONE);
                deviceSettingLedView_color_1.setVisibility(View.GONE);
                deviceSettingLedView_color_2.setVisibility(View.GONE);
                alinearLayout_randon_color.setVisibility(View.GONE);
                alinearLayout_time.setVisibility(View.GONE);
                alinearLayout_light.setVisibility(View.VISIBLE);
                break;
            case 3:
                /**紧急*/
                deviceSettingLedView_color.setVisibility(View.VISIBLE);
                deviceSettingLedView_color_1.setVisibility(View.GONE);
                deviceSettingLedView_color_2.setVisibility(View.GONE);
                alinearLayout_randon_color.setVisibility(View.GONE);
                alinearLayout_time.setVisibility(View.GONE);
                alinearLayout_light.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 returns from the custom color picker. For request 200, a result of 0 stores
        // the tip flag and goes back, and a result of 1 only goes back.
        switch (requestCode) {
            case 100:
                if (data != null) {
                    // A missing channel extra reads as -1. colorsValues is replaced by the
                    // returned array and handed back to the picker the next time it opens.
                    int red = data.getIntExtra("red", -1);
                    int green = data.getIntExtra("green", -1);
                    int blue = data.getIntExtra("blue", -1);
                    colorsValues = data.getFloatArrayExtra("color");
                    // Uses the same LedTarget codes as the swatch path. Here the slot's icon color
                    // is also set from the chosen RGB.
                    switch (LedTarget) {
                        case 1:
                            deviceSettingLedView_color_1.setImageIconBackgroundColor(Color.rgb(red, green, blue));
                            colorsValueOne[0] = red;
                            colorsValueOne[1] = green;
                            colorsValueOne[2] = blue;
                            break;
                        case 2:
                            deviceSettingLedView_color_2.setImageIconBackgroundColor(Color.rgb(red, green, blue));
                            colorsValueTwo[0] = red;
                            colorsValueTwo[1] = green;
                            colorsValueTwo[2] = blue;
                            break;
                        case 200:
                            deviceSettingLedView_color.setImageIconBackgroundColor(Color.rgb(red, green, blue));
                            colorsValueOneKill[0] = red;
                            colorsValueOneKill[1] = green;
                            colorsValueOneKill[2] = blue;
                            break;
                        case 400:
                            deviceSettingLedView_color.setImageIconBackgroundColor(Color.rgb(red, green, blue));
                            colorsValueTwoBottom[0] = red;
                            colorsValueTwoBottom[1] = green;
                            colorsValueTwoBottom[2] = blue;
                            break;
                    }

                }
                break;
            case 200:
                if (data != null) {
                    if (data.getIntExtra("result", -1) == 0) {
                        ApexConstants.saveLedTipShown(activity);
                        activityBackPressed();
                    }
                    if (data.getIntExtra("result", -1) == 1) {
                        activityBackPressed();
                    }
                }
                break;
        }
    }

    /**发送灯光设置*/
    private void sendLightSettingsViewData(int type) {
        // Three guards each show a toast and send nothing: no connection, a rooted device, or a
        // device type other than 3 as derived from the device name.
        if (!isConnected) {
            ToastUtils.show(getString(R.string.you_disconnect_macro));
            return;
        }

        if (RootInstaller.isRooted()) {
            ToastUtils.show(getString(R.string.x86_connect_warn));
            return;
        }

        if (BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().getDeviceName()) != 3) {
            ToastUtils.show(getString(R.string.space_just_sup_apex));
            return;
        }

        /**保存灯光友盟统计*/
        if (resultNum == 0x14) {
            // Only apply sends the analytics event. RGB_Color joins the decimal channels with no
            // separator; for example, {255,0,0} gives "25500", and the second color is appended
            // only in mode 1.
            String mode = "";
            switch (ledStyle) {
                //Space 灯光
                case 0:
                    mode = activity.getResources().getString(R.string.space_setting_led_name_style_warn);
                    break;
                case 1:
                    mode = activity.getResources().getString(R.string.space_setting_led_name_style_swim_self_color);
                    break;
                case 2:
                    mode = activity.getResources().getString(R.string.space_setting_led_name_style_swim_random_color);
                    break;
                case 3:
                    mode = activity.getResources().getString(R.string.space_setting_led_name_style_kill);
                    break;
                case 4:
                    mode = activity.getResources().getString(R.string.space_setting_led_name_style_swim);
                    break;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("factory", android.os.Build.MANUFACTURER);
            map.put("model", android.os.Build.MODEL);
            map.put("driver", CfgValidator.getDriverName(driverId));
            // If the version lookup fails, the error is only printed, and the event is still sent
            // without a version.
            try {
                PackageManager m = activity.getPackageManager();
                PackageInfo p;
                p = m.getPackageInfo(activity.getPackageName(), 0);
                map.put("version", p.versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("led_mode", mode);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < colorsValueOne.length; i++) {
                stringBuffer.append(String.valueOf(colorsValueOne[i]));
            }
            if (ledStyle == 1) {
                for (int j = 0; j < colorsValueTwo.length; j++) {
                    stringBuffer.append(String.valueOf(colorsValueTwo[j]));
                }
            }
            map.put("RGB_Color", stringBuffer.toString());
            MobclickAgent.onEvent(activity, "Apex_Apply_Led", map);
        }

        // onDataReceived parses state replies only while this flag is true, so replies that arrive
        // after a send are ignored.
        isReplying = false;
        // The duration byte is 0x46 in every mode except 3, which sends the slider value. The
        // second color is all zeros except in modes 1 and 2.
        switch (ledStyle) {
            case 0://紧急模式
                setBtSendDataOne(type, ledStyle, 0x46, ledStyleBrgTwo, colorsValueTwoBottom, new int[]{0, 0, 0});
                break;
            case 1://自定义效果一
                setBtSendDataOne(type, ledStyle, 0x46, ledStyleBrgOne, colorsValueOne, colorsValueTwo);
                break;
            case 2://随机颜色
                setBtSendDataOne(type, ledStyle, 0x46, ledStyleBrgOne, colorsValueOne, colorsValueTwo);
                break;
            case 3://被攻击
                setBtSendDataOne(type, ledStyle, ledStyleTime, ledStyleBrgKill, colorsValueOneKill, new int[]{0, 0, 0});
                break;
            case 4://游泳模式
                setBtSendDataOne(type, ledStyle, 0x46, ledStyleBrgSwim, colorsValueTwoBottom, new int[]{0, 0, 0});
                break;
        }
    }

    /**设置灯光效果设置按键数据*/
    private void setBtSendDataOne(int type, int ledMode, int duration, int ledStyleBrg, int[] ledStyleColor, int[] ledStyleColorOne) {
        // Frame layout: type, mode, duration, brightness, a constant 0x02, first RGB in bytes 5 to
        // 7, second RGB in bytes 8 to 10, zeros in 11 to 17, the sequence in 18 and the checksum
        // in 19. Example: apply with mode 1, duration 0x46, brightness 100, red then blue and
        // sequence 0 gives 0x20+1+0x46+0x64+2+0xff+0xff = 715, stored as 0xCB.
        byte[] bytes = new byte[20];
        bytes[0] = (byte) type;
        bytes[1] = (byte) ledMode;
        bytes[2] = (byte) duration;
        bytes[3] = (byte) ledStyleBrg;
        bytes[4] = (byte) 0x02;
        bytes[5] = (byte) ledStyleColor[0];
        bytes[6] = (byte) ledStyleColor[1];
        bytes[7] = (byte) ledStyleColor[2];
        bytes[8] = (byte) ledStyleColorOne[0];
        bytes[9] = (byte) ledStyleColorOne[1];
        bytes[10] = (byte) ledStyleColorOne[2];
        bytes[11] = (byte) 0x00;
        bytes[12] = (byte) 0x00;
        bytes[13] = (byte) 0x00;
        bytes[14] = (byte) 0x00;
        bytes[15] = (byte) 0x00;
        bytes[16] = (byte) 0x00;
        bytes[17] = (byte) 0x00;
        bytes[18] = (byte) stateCode;
        stateCode++;
        bytes[19] = 0;
        for (int i = 0; i < 19; i++) {
            bytes[19] += bytes[i];
        }
        bytes[19] &= 0XFF;
        // The frame is kept so that onDataReceived can resend it unchanged, with the same
        // sequence, when a retry ack arrives.
        senBuffer = bytes;
        sendToUart(senBuffer);
    }

    /**
     *对灯光数据进行处理
     */
    private void parseDataFeedback(byte[] buffer) {
        // Reply offsets are byte 4 mode, 5 duration, 6 brightness, 8 to 10 first color and 11 to
        // 13 second color. The first reply, to the 0xff query, sets up the whole screen for its
        // mode. Later replies only refresh the stored values for the mode they report.
        if (isShow) {
            // The brightness readout changes only when the reply's mode matches the current mode.
            if (buffer[4] == ledStyle) {
                textView_value_light.setText(String.valueOf(CfgValidator.toUnsignedInt(buffer[6])));
            }
            /**灯光刷新显示*/
            switch (buffer[4]) {
                case 0x00:
                    ledStyleBrgTwo = CfgValidator.toUnsignedInt(buffer[6]);
                    colorsValueTwoBottom[0] = CfgValidator.toUnsignedInt(buffer[8]);
                    colorsValueTwoBottom[1] = CfgValidator.toUnsignedInt(buffer[9]);
                    colorsValueTwoBottom[2] = CfgValidator.toUnsignedInt(buffer[10]);
                    break;
                case 0x01:
                    ledStyleBrgOne = CfgValidator.toUnsignedInt(buffer[6]);
                    colorsValueOne[0] = CfgValidator.toUnsignedInt(buffer[8]);
                    colorsValueOne[1] = CfgValidator.toUnsignedInt(buffer[9]);
                    colorsValueOne[2] = CfgValidator.toUnsignedInt(buffer[10]);

                    colorsValueTwo[0] = CfgValidator.toUnsignedInt(buffer[11]);
                    colorsValueTwo[1] = CfgValidator.toUnsignedInt(buffer[12]);
                    colorsValueTwo[2] = CfgValidator.toUnsignedInt(buffer[13]);
                    deviceSettingLedView_color_1.setImageIconBackgroundColor(Color.rgb(colorsValueOne[0], colorsValueOne[1], colorsValueOne[2]));
                    deviceSettingLedView_color_2.setImageIconBackgroundColor(Color.rgb(colorsValueTwo[0], colorsValueTwo[1], colorsValueTwo[2]));

                    break;
                case 0x02:
                    ledStyleBrgOne = CfgValidator.toUnsignedInt(buffer[6]);

                    colorsValueOne[0] = CfgValidator.toUnsignedInt(buffer[8]);
                    colorsValueOne[1] = CfgValidator.toUnsignedInt(buffer[9]);
                    colorsValueOne[2] = CfgValidator.toUnsignedInt(buffer[10]);

                    colorsValueTwo[0] = CfgValidator.toUnsignedInt(buffer[11]);
                    colorsValueTwo[1] = CfgValidator.toUnsignedInt(buffer[12]);
                    colorsValueTwo[2] = CfgValidator.toUnsignedInt(buffer[13]);
                    deviceSettingLedView_color_1.setImageIconBackgroundColor(Color.rgb(colorsValueOne[0], colorsValueOne[1], colorsValueOne[2]));
                    deviceSettingLedView_color_2.setImageIconBackgroundColor(Color.rgb(colorsValueTwo[0], colorsValueTwo[1], colorsValueTwo[2]));

                    break;
                case 0x03:
                    ledStyleBrgKill = CfgValidator.toUnsignedInt(buffer[6]);
                    ledStyleTime = CfgValidator.toUnsignedInt(buffer[5]);
                    seekBar_time.setProgress(CfgValidator.toUnsignedInt(buffer[5]) - 14);

                    colorsValueOneKill[0] = CfgValidator.toUnsignedInt(buffer[8]);
                    colorsValueOneKill[1] = CfgValidator.toUnsignedInt(buffer[9]);
                    colorsValueOneKill[2] = CfgValidator.toUnsignedInt(buffer[10]);
                    break;
                case 0x04:
                    ledStyleBrgSwim = CfgValidator.toUnsignedInt(buffer[6]);
                    break;
            }
            // The slider moves last, after the fields are updated, and its listener writes the
            // same value back into the current mode's field.
            if (buffer[4] == ledStyle) {
                seekBar_light.setProgress(CfgValidator.toUnsignedInt(buffer[6]));
            }
        } else {

            // The duration first falls back to 70. Modes 0 to 4 map to popup positions 3, 0, 0, 1
            // and 2. Each case updates the label, layout, checked item and pattern, then copies
            // the reply values, which overwrite what resetPattern restored.
            ledStyleTime = 70;
            seekBar_light.setProgress(CfgValidator.toUnsignedInt(buffer[6]));
            switch (buffer[4]) {
                case 0x00:
                    ledStyle = 0;
                    deviceSettingLedView_type.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_warn));
                    updateView(3);
                    updateTypeData(3);
                    resetPattern(3);

                    ledStyleBrgTwo = CfgValidator.toUnsignedInt(buffer[6]);
                    colorsValueTwoBottom[0] = CfgValidator.toUnsignedInt(buffer[8]);
                    colorsValueTwoBottom[1] = CfgValidator.toUnsignedInt(buffer[9]);
                    colorsValueTwoBottom[2] = CfgValidator.toUnsignedInt(buffer[10]);

                    deviceSettingLedView_color.setImageIconBackgroundColor(Color.rgb(colorsValueTwoBottom[0], colorsValueTwoBottom[1], colorsValueTwoBottom[2]));

                    break;
                case 0x01:
                    ledStyle = 1;
                    deviceSettingLedView_type.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_hide));
                    updateView(0);
                    updateTypeData(0);
                    resetPattern(0);
                    ledStyleBrgOne = CfgValidator.toUnsignedInt(buffer[6]);

                    colorsValueOne[0] = CfgValidator.toUnsignedInt(buffer[8]);
                    colorsValueOne[1] = CfgValidator.toUnsignedInt(buffer[9]);
                    colorsValueOne[2] = CfgValidator.toUnsignedInt(buffer[10]);

                    deviceSettingLedView_color_1.setImageIconBackgroundColor(Color.rgb(colorsValueOne[0], colorsValueOne[1], colorsValueOne[2]));

                    colorsValueTwo[0] = CfgValidator.toUnsignedInt(buffer[11]);
                    colorsValueTwo[1] = CfgValidator.toUnsignedInt(buffer[12]);
                    colorsValueTwo[2] = CfgValidator.toUnsignedInt(buffer[13]);

                    deviceSettingLedView_color_2.setImageIconBackgroundColor(Color.rgb(colorsValueTwo[0], colorsValueTwo[1], colorsValueTwo[2]));
                    break;
                case 0x02:
                    ledStyle = 2;
                    deviceSettingLedView_type.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_hide));

                    updateView(0);
                    updateTypeData(0);
                    resetPattern(0);
                    ledStyleBrgOne = CfgValidator.toUnsignedInt(buffer[6]);

                    colorsValueOne[0] = CfgValidator.toUnsignedInt(buffer[8]);
                    colorsValueOne[1] = CfgValidator.toUnsignedInt(buffer[9]);
                    colorsValueOne[2] = CfgValidator.toUnsignedInt(buffer[10]);

                    deviceSettingLedView_color_1.setImageIconBackgroundColor(Color.rgb(colorsValueOne[0], colorsValueOne[1], colorsValueOne[2]));

                    colorsValueTwo[0] = CfgValidator.toUnsignedInt(buffer[11]);
                    colorsValueTwo[1] = CfgValidator.toUnsignedInt(buffer[12]);
                    colorsValueTwo[2] = CfgValidator.toUnsignedInt(buffer[13]);
                    deviceSettingLedView_color_2.setImageIconBackgroundColor(Color.rgb(colorsValueTwo[0], colorsValueTwo[1], colorsValueTwo[2]));
                    // resetPattern(0) has just set ledStyle from the old random flag. performClick
                    // runs changeIsRamdom, which flips the switch, sets mode 2 and covers the
                    // numbered slots.
                    imageView_random.performClick();
                    break;
                case 0x03:
                    ledStyle = 3;
                    deviceSettingLedView_type.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_kill));

                    updateView(1);
                    updateTypeData(1);
                    resetPattern(1);
                    ledStyleBrgKill = CfgValidator.toUnsignedInt(buffer[6]);
                    ledStyleTime = CfgValidator.toUnsignedInt(buffer[5]);
                    // This is the inverse of the duration seek mapping: reply value minus 14.
                    seekBar_time.setProgress(CfgValidator.toUnsignedInt(buffer[5]) - 14);

                    colorsValueOneKill[0] = CfgValidator.toUnsignedInt(buffer[8]);
                    colorsValueOneKill[1] = CfgValidator.toUnsignedInt(buffer[9]);
                    colorsValueOneKill[2] = CfgValidator.toUnsignedInt(buffer[10]);
                    deviceSettingLedView_color.setImageIconBackgroundColor(Color.rgb(colorsValueOneKill[0], colorsValueOneKill[1], colorsValueOneKill[2]));

                    break;
                case 0x04:
                    ledStyle = 4;
                    deviceSettingLedView_type.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_swim));

                    updateView(2);
                    updateTypeData(2);
                    resetPattern(2);
                    ledStyleBrgSwim = CfgValidator.toUnsignedInt(buffer[6]);
                    break;
            }
            //读取完成
            isShow = true;
        }

    }

    private void sendToUart(byte[] data) {
        // The zero delay still queues the send on revHandler's looper, so it runs after the
        // current call returns. For example, onDataReceived finishes before its next query goes
        // out.
        revHandler.postDelayed(() -> sendToUartAfter(data), 0);
    }

    /**
     * Resolves the provider route on every call and hands it the byte array under a named send
     * action.
     */
    private void sendToUartAfter(byte[] data) {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(activity, "remote_action_by_bluetooth_send_byte_array_with_callback", "byte_array", data);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation()).sendAction(activity, "device_uart_test");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onViewCreated.
        unregisterEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, consuming every menu item; only the home item leaves the screen.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    /**
     * Being sticky, this subscriber also receives the last posted sticky event when it registers,
     * so isConnected can reflect a connection state posted before the screen opened.
     * ThreadMode.MAIN delivers on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
            onConnectionState((BluetoothConnectStateEvent) event);
        } else if (event instanceof BluetoothDeviceOperateEvent) {
            BluetoothDeviceOperateEvent event2 = (BluetoothDeviceOperateEvent) event;
            byte[] operate = event2.value;
            onDataReceived(operate);
        }
    }

    private void onConnectionState(BluetoothConnectStateEvent event) {
        if (event.connected) {
            onConnected();
        } else {
            onDisconnected();
        }
    }

    private void onConnected() {
        isConnected = true;
    }

    private void onDisconnected() {
        isConnected = false;
    }

    /**
     * 设置灯光状态全局数据接收
     */
    public void onDataReceived(byte[] value) {
        // A state reply is 20 bytes (0x14), starts with 0xBB, has 0x2F (the query's first byte)
        // second, and counts only while isReplying. replyCount starts at -1: replies one to four
        // query indexes 0 to 3 in turn, and the fifth reply brings the count to 4 and ends the
        // chain.
        int length = value.length;
         if (isReplying && value.length == 0x14 && (value[0] & 0xff) == 0xBB && (value[1] & 0xff) == 0x2F) {
             Message message = new Message();
             message.what = 0;
             message.obj = value;
             messageHandle.sendMessage(message);
             replyCount++;
             if (replyCount < 4) {
                sendLedStateQuery(replyCount, ApexConstants.ledQuerySerial++);
             } else {
                 isReplying = false;
             }
         }

        // Acks are 4 bytes starting with 0xAA, and their byte 2 must equal the last frame's
        // sequence. 0xCC in the second byte means success. 0xEE or 0xAA resends senBuffer
        // unchanged, so the same ack rule applies to the retry.
        if (value.length == 4 && (value[0] & 0xff) == 0xAA && (value[1] & 0xff) == 0xCC && (value[2] & 0xff) == stateCode - 1) {
            messageHandle.sendEmptyMessage(1);
        } else if (
                value.length == 4 && (value[0] & 0xff) == 0xAA && ((value[1] & 0xff) == 0xEE || (value[1] & 0xff) == 0xAA) && (value[2] & 0xff) == stateCode - 1) {
            sendToUart(senBuffer);
        }
    }
}

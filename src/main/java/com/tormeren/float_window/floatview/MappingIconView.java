/*
 * Overlay that draws one marker per mapped key of the current configuration, placed by scaling the
 * key's position to the window size. updateSize polls the root layout every second, reports each
 * new size and screen position through the float provider and schedules a config read; the three
 * setters also schedule one, debounced to 20 ms. readConfig loads the config off the main thread
 * with retries, and renderKeys rebuilds the markers and broadcasts the config plus which special
 * keys it contains. lastWidth, lastHeight and lastPosition link the two paths: rendering waits
 * until measuring has filled them.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.motionelf.DeviceProtocol;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.BluetoothUtils;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.CfgStore;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.cfg.RootInstaller;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.FloatWindowSizeBean;
import com.tormeren.float_window.R;
import com.tormeren.net.SimpleObserver;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 映射界面的呈现
 */
public class MappingIconView extends FloatViewBase {

    /**
     * Last reported size, with the longer side in lastWidth; both stay 0 until the layout has a
     * measured size, which holds readConfig back.
     */
    private int lastWidth, lastHeight;
    private RelativeLayout rootLayout;

    private int[] lastPosition;
    /**
     * Retries left after a failed read; reset to 3 on every success.
     */
    private int retryCount = 3;

    private String configKey;
    private String deviceName;
    private int configIndex;
    /**
     * Resolved from deviceName on each render; -1 means the device was not recognised.
     */
    private int deviceType = -1;

    public MappingIconView(Context context, String configKey, String deviceName,
                           int configIndex) {
        super(context);
        this.configKey = configKey;
        this.deviceName = deviceName;
        this.configIndex = configIndex;
        initWindowManager();
    }

    @Override public void initWindowManager() {
        super.initWindowManager();

        setHideInsteadOfRemove(true);
        gravity = Gravity.START | Gravity.TOP;
        layoutType = 2;
        inflateView(R.layout.float_layout_view_container);
        rootLayout = view.findViewById(R.id.rl_root);
        updateSize();
    }

    private void updateSize() {
        if (rootLayout == null) {
            return;
        }
        int height = rootLayout.getHeight();
        int width = rootLayout.getWidth();
        // Sides are ordered rather than taken as-is, so a 1080x2340 portrait layout is reported as
        // 2340x1080, the same as landscape.
        int w = Math.max(height, width);// 取出高度和宽度中较大的值
        int h = Math.min(height, width);// 取出高度和宽度中较小的值
        int[] position = new int[2];
        rootLayout.getLocationOnScreen(position);

        // Reports only when size or screen position changed and both sides are positive;
        // lastPosition starts null, so the first measured pass always reports.
        if ((lastWidth != w || lastHeight != h || !Arrays.equals(position,
                lastPosition))
                && w > 0 && h > 0) {
            LogHelper.logMessage("FloatWindow Width:" + w + " Height:" + h + " x:" + position[0] + " y:" + position[1]);
            FloatWindowSizeBean floatWindowSizeBean = new FloatWindowSizeBean();
            floatWindowSizeBean.floatWindowWidth = w;
            floatWindowSizeBean.floatWindowHeight = h;
            floatWindowSizeBean.floatWindowStartPosition = position;
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                    .navigation()).sendAction(context, "remote_action_mappingicon_size",
                    "remote_action_mappingicon_size", floatWindowSizeBean);
            lastWidth = w;
            lastHeight = h;
            lastPosition = position;
            // A new size moves every marker, so the config is read again.
            scheduleRefresh();
        }
        // Reposts itself every second whatever the outcome, so once started the polling keeps
        // running on this handler.
        handler.postDelayed(() -> updateSize(), 1000);
    }

    @Override public void show() {
        super.show();

        // A preference flag keyed by HIDE_CONFIG_PREFIX plus the config key makes the overlay
        // invisible right after it is shown.
        if (SPUtils.getInstance("sp_float").getBoolean(DataConstant.HIDE_CONFIG_PREFIX + configKey, false)) {
            setInvisible();
        }
    }

    public void setConfigKey(String key) {
        if (!TextUtils.equals(key, configKey)) {
            this.configKey = key;
        }
        // Scheduled even when the key is unchanged, so repeating a call still redraws.
        scheduleRefresh();
    }

    public void setConfigIndex(int configIndex) {
        if (configIndex != this.configIndex) {
            this.configIndex = configIndex;
        }
        scheduleRefresh();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        scheduleRefresh();
    }

    /**
     * Debounces reads: any pending refresh is dropped and a new one posted 20 ms later, so setting
     * key, index and name back to back leads to a single read.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);

        handler.postDelayed(refreshTask, 20);
    }

    private Runnable refreshTask = () -> readConfig();

    private void readConfig() {

        // All three are needed because markers are scaled by the size; otherwise this measures
        // again, and the first positive size schedules the read.
        if (lastWidth != 0 && lastHeight != 0 && lastPosition != null) {
            LogHelper.logMessage("ReadConfig---------------------:" + configKey);
            ConfigManager.loadConfigAsync(configKey, lastWidth, lastHeight, false)
                    .map(list -> {
                        CFGEntity entity = ConfigManager.getFirstEntity(list,
                                configIndex);
                        CFGEntityList localList = ConfigManager.loadLocalConfig(configKey);
                        CfgStore.cacheList(configKey, localList);
                        return entity;
                    })
                    .compose(RxUtils.applyIo2MainSchedulers())
                    .subscribe(new SimpleObserver<CFGEntity>() {

                        @Override public void onNext(CFGEntity cfgEntity) {
                            super.onNext(cfgEntity);
                            // A success restores the full retry budget for the next failure.
                            retryCount = 3;
                            Log.e("CONFIG:", cfgEntity.toString());
                            renderKeys(cfgEntity);
                        }

                        @Override public void onError(Throwable e) {
                            super.onError(e);
                            LogHelper.logWithoutTag("acmetestdata readConfig:" + e.getMessage());
                            retryCount--;
                            LogHelper.logWithoutTag(configKey + "---没有读取到配置...:重试：" + retryCount);
                            // With a budget of 3, a read that keeps failing runs four times, since
                            // counts 2, 1 and 0 retry and -1 stops, with 500 ms between tries,
                            // before the toast and the remote_action_config message.
                            if (retryCount >= 0) {
                                handler.postDelayed(() -> retryConfigRead(), 500L);
                            } else {
                                ToastUtils.show(context.getString(R.string.no_config_read));
                                ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                                        .navigation()).sendAction(context, "remote_action_config");
                            }
                        }

                        private void retryConfigRead() {
                            readConfig();
                        }
                    });
        } else {
            LogHelper.logMessage("MappingIcon界面宽高为0!!!!取消！！！！！！");
            updateSize();
        }
    }

    private void renderKeys(CFGEntity entity) {
        if (rootLayout == null) {
            LogHelper.logWithoutTag("mRootLayout == null:");
            return;
        }
        // Markers are rebuilt from scratch each time, and an unrecognised device leaves the layout
        // empty after the toast.
        rootLayout.removeAllViews();
        deviceType = BluetoothUtils.getDeviceType(deviceName);
        if (deviceType == -1) {
            LogHelper.logWithoutTag("mDeviceType == -1 未识别连接设备！！！");
            ToastUtils.show(context.getString(R.string.connect_device_cant_recognized));
            return;
        }
        if (entity != null) {

            // Scale for the 45-unit marker size, taken from the protocol's normalised width; a
            // result of 0 falls back to 1.0 so markers keep a size.
            float density = DeviceProtocol.toNormalizedWidth(lastWidth);
            if (density == 0) {
                density = 1.0f;
            }

            boolean selectKeyIsDisplay = false, thumbLKeyIsDisplay = false,
                    f1KeyIsDisplay = false, f2KeyIsDisplay = false;
            ArrayList<CFGPropertyKey> tempList = new ArrayList<>(entity.keyList);
            FloatKeyView keyView;
            for (int i = 0; i < tempList.size(); i++) {

                // Keys with show set to 0 are skipped, as is key_id 116.
                if (tempList.get(i).show == 0
                        || tempList.get(i).key_id == 116) {
                    continue;
                }
                keyView = new FloatKeyView(context);
                // The four contains flags are set from the config before any device filtering, so
                // a key that addKeyView hides still counts as contained.
                int keyId = tempList.get(i).key_id;

                //记录配置中是否包含Select、ThumbL、F1、F2键
                if (GamepadPacketUtils.isSelectKey(keyId, configIndex)) {
                    LogHelper.logWithoutTag("配置中包含Select键");
                    selectKeyIsDisplay = true;
                }

                if (GamepadPacketUtils.isThumbLKey(keyId, configIndex)) {
                    LogHelper.logWithoutTag("配置中包含ThumbL键");
                    thumbLKeyIsDisplay = true;
                }

                if (GamepadPacketUtils.isF1Key(keyId, configIndex)) {
                    LogHelper.logWithoutTag("配置中包含F1键");
                    f1KeyIsDisplay = true;
                }

                if (GamepadPacketUtils.isF2Key(keyId, configIndex)) {
                    LogHelper.logWithoutTag("配置中包含F2键");
                    f2KeyIsDisplay = true;
                }
                // x and y are fractions of the window; x 0.5 on a 2340-wide window puts the marker
                // at 1170 px.
                keyView.setX(lastWidth * tempList.get(i).x);
                keyView.setY(lastHeight * tempList.get(i).y);
                keyView.setBackgroundResource(
                        KeyCodeHelper.getKeyBackground(
                                keyId, configIndex, deviceName));
                keyView.setTag(200);

                AutoRelativeLayout.LayoutParams rpl =
                        new AutoRelativeLayout.LayoutParams(
                                (int) (45 * density),
                                (int) (45 * density));
                keyView.setLayoutParams(rpl);

                // Rooted devices show every marker; otherwise addKeyView filters by config index
                // and device type.
                if (RootInstaller.isRooted()) {
                    rootLayout.addView(keyView);
                } else {
                    addKeyView(keyView, keyId);
                }
            }

            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                    .navigation()).sendAction(context, "remote_action_config",
                    "remote_action_config", entity);
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                    .navigation()).sendAction(context, "remote_action_config_contains_select",
                    "remote_action_config_contains_select", selectKeyIsDisplay);
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                    .navigation()).sendAction(context,
                    "remote_action_config_contains_thumb_l",
                    "remote_action_config_contains_thumb_l", thumbLKeyIsDisplay);
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                    .navigation()).sendAction(context, "remote_action_config_contains_f1",
                    "remote_action_config_contains_f1", f1KeyIsDisplay);
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                    .navigation()).sendAction(context, "remote_action_config_contains_f2",
                    "remote_action_config_contains_f2", f2KeyIsDisplay);
        }
    }

    //判断是否是在支持的设备中展示相应的按键
    private void addKeyView(FloatKeyView keyView, int keyId) {
        // Only config indexes 0 and 2 are filtered; any other index shows every key.
        if (configIndex != 0 && configIndex != 2) {
            rootLayout.addView(keyView);
        } else {

            // Type 0 adds keys for which isNotGamepadSpecialC is false, 2 those passing
            // isNotGamepadSpecialB, 3 all keys, 4 and 6 those passing isNotKeyboardSpecial, and 5
            // those passing both that and isNotGamepadSpecialA; other types add nothing.
            switch (deviceType) {
                case 0:
                    if (!GamepadPacketUtils.isNotGamepadSpecialC(keyId)) {
                        rootLayout.addView(keyView);
                    }
                    break;
                case 2:
                    if (GamepadPacketUtils.isNotGamepadSpecialB(keyId)) {
                        rootLayout.addView(keyView);
                    }
                    break;
                case 3:
                    rootLayout.addView(keyView);
                    break;
                case 4:
                case 5:
                case 6:
                    if (GamepadPacketUtils.isNotKeyboardSpecial(keyId)) {
                        if (deviceType == 5) {
                            if (GamepadPacketUtils.isNotGamepadSpecialA(keyId)) {
                                rootLayout.addView(keyView);
                            }
                        } else {
                            rootLayout.addView(keyView);
                        }
                    }
                    break;
            }
        }
    }

}

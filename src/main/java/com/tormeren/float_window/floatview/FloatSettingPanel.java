/*
 * Builds a floating settings window, added straight to the WindowManager, that edits one
 * joystick-style key configuration (a CFGPropertyJS) and returns it through a Handler. The
 * constructor inflates the root view, fills the category list and loads the given property into
 * the matching panel. Panels are created on first need. Clicking a list row records its index in
 * currentType and shows panel currentType + 1. Slider listeners keep the labels and the panel's
 * stored values in step, while banValue, edgeValue and linkKeys hold extra settings shared across
 * panels. Key binding waits for a gamepad packet from the event bus. OK writes the shown category
 * into the property and sends it as message 102; cancel sends 111.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormeren.GamepadPacketUtils;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGSubPropertyJSLinkKey;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.float_window.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 摇杆转向和方向盘配置
 */
public class FloatSettingPanel implements View.OnClickListener {

    /**
     * Root of the floating window. It is added in initViews and removed and set to null in
     * destroyFloat, which is why showFloat and hideFloat check it for null before touching it.
     */
    private AutoRelativeLayout rootView;// 面板的View
    private WindowManager windowManager;

    private TextView titleView;// 标题
    private TextView cancelView;// 取消
    private TextView okView;// 确定

    /**
     * Help overlay. Each panel's question icons fill questionText and show it, and onClick hides
     * it again when questionCloseView is pressed.
     */
    private View questionLayout;
    private TextView questionText;
    private Button questionCloseView;

    private ListView listView;// 左侧的类别列表
    private FirstItemAdapter adapter;// 列表适配器
    private AutoRelativeLayout panelContainer;// 各种设置面板的View容器
    private List<String> itemLabels = new ArrayList<>();// 列表的标题文字

    /**
     * listLayout wraps the category list and is hidden when the device mode is 2. waitClickLayout
     * is the overlay shown while a key binding is pending; tapping it cancels the wait.
     */
    private View listLayout;
    private View waitClickLayout;

    /**
     * Used when simpleMode is false. Its four entries give list positions 0 to 3, which the item
     * click listener turns into panel ids 1 to 4.
     */
    private int[] shortMenuTitles = new int[]{R.string.str_lib_text_170, R.string.str_lib_text_171, R.string.str_lib_text_320, R.string.str_lib_text_321};// 非简单模式的菜单
    /**
     * Used when simpleMode is true. Its five entries give list positions 0 to 4, so every panel id
     * from 1 to 5 can be reached from the list.
     */
    private int[] fullMenuTitles = new int[]{R.string.str_lib_text_170, R.string.str_lib_text_171, R.string.str_lib_text_172, R.string.str_lib_text_173, R.string.str_lib_text_194};// 简单模式的菜单

    /**
     * Panels in creation order. applyProperty walks this list to reset every panel built so far,
     * and each panel's id is read back from the view itself.
     */
    private ArrayList<ExpandRelativeLayout> panelList = new ArrayList<>();// 用于存储所有的面板View
    /**
     * Keyed by panel id 1 to 5. Only createPanel adds entries, so a null lookup means that panel
     * has not been built yet, and showPanel and applyProperty build it on demand.
     */
    private Map<Integer, ExpandRelativeLayout> panelMap = new HashMap<>();// 用于存储所有面板View，且便于根据面板类型来查找对应的面板View
    /**
     * Selected list position, always panel id minus 1. saveProperty switches on it,
     * handleBluetoothData uses currentType + 1 to find the panel, and several slider listeners
     * read it at change time to choose a label format.
     */
    private int currentType = 0;// 当前选中的类别索引

    /**
     * Stored as a percentage from 0 to 100. It is written by the ban slider, by the
     * senior_seekbar_3 listener, by showPanel and by applyProperty. saveProperty converts it to
     * the 0–127 scale of property.ban.
     */
    private int banValue = 0;// 中心禁区的值
    /**
     * Written by the edge slider listener and by applyProperty, with negatives clamped to 0.
     * saveProperty reads it only for the single-stick category.
     */
    private int edgeValue = 0;// 丢帧次数的值

    /**
     * Replaced by the object handed to applyProperty, which keeps the reference rather than
     * copying it. saveProperty writes into that same object and sends it, and shield key binding
     * edits it directly.
     */
    private CFGPropertyJS property = new CFGPropertyJS();// 记录当前的摇杆转向或者方向盘按键的配置信息

    /**
     * True from the moment an empty key slot's button is pressed until a key is bound or the wait
     * overlay is tapped. handleBluetoothData ignores every packet while it is false.
     */
    private boolean waitingBind = false;// 是否等待按键绑定的状态
    /**
     * Slots 1 and 2 select linkKeys entries and slot 3 selects the property's shield key. The
     * value is not reset after a binding; waitingBind is what gates its use.
     */
    private int bindSlot = -1;// 等待绑定的按键位置
    /**
     * Only keys 1 and 2 are used. Entries come from r_link_keys on load or from binding, the
     * delete buttons remove them, and saveProperty copies them back in slot order.
     */
    private HashMap<Integer, CFGSubPropertyJSLinkKey> linkKeys = new HashMap<>();// 关联按键的映射关系

    private Context context; // 使用该面板的context
    private Handler handler; // 用于发送消息的handler
    /**
     * Fixed at construction. It picks which menu array loadItems uses, hides layout_setting in
     * panels 1, 2 and 5, and changes the steering wheel defaults in setupPanel.
     */
    private final boolean simpleMode;// Whether simple mode
    /**
     * Passed to KeyCodeHelper.getKeyBackground whenever a bound key is drawn, so the key images
     * depend on the device.
     */
    private final String deviceName;// 设备名称

    /**
     * Panel ids equal list position + 1. They are also set as each panel view's id, which
     * applyProperty reads back with getId when resetting panels.
     */
    private int panelIdType1 = 1;// 摇杆转向设置面板
    private int panelIdType2 = 2;// 方向盘设置面板
    private int panelIdType3 = 3;// 类型2的设置面板
    private int panelIdType4 = 4;// 摇杆做鼠标面板
    private int panelIdType5 = 5;// 单手摇杆转向设置面板

    /**
     * The panel that showPanel last made visible. The next showPanel call hides it before showing
     * the new one.
     */
    private View currentPanel = null;

    /**
     * The steps must run in this order. initViews creates panelContainer, listView and adapter,
     * which createPanel and loadItems need, and applyProperty needs titleView and the panel maps.
     * initViews also adds the window, so it is on screen once the constructor returns.
     */
    public FloatSettingPanel(Context context, Handler handler, CFGPropertyJS property, boolean keyMode, boolean simpleMode, String deviceName) {
        this.context = context;
        this.handler = handler;
        this.simpleMode = simpleMode;
        this.deviceName = deviceName;// 传入设备名称
        initViews();
        // Building panel 1 here puts it in panelList, so applyProperty's reset loop already has a
        // panel to reset. Other panels are built when a property or a list click needs them.
        createPanel(panelIdType1);// 先创建一个摇杆Panel
        loadItems();
        applyProperty(property, keyMode);

        // Paired with CfgValidator.onFloatWindowClosed, which hideFloat and destroyFloat call.
        // showFloat repeats this call each time the window is shown again.
        CfgValidator.onFloatWindowOpened(this.context);
        // Registration comes last, after every view exists. The isRegistered check in registerBus
        // keeps a repeated call from registering this panel twice.
        registerBus();
    }

    /**
     * EventBus#register
     */
    protected void registerBus() {
        // HermesEventBus is asked first, so calling registerBus more than once leaves a single
        // registration.
        if (!HermesEventBus.getDefault().isRegistered(this)) {
            HermesEventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus#unRegister
     */
    protected void unregisterBus() {
        // Called from destroyFloat. No bus events reach onEvent after this.
        HermesEventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so handleBluetoothData can change views directly. Other
     * BaseDeviceEvent subclasses are ignored, and only the packet bytes in value are passed on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothDeviceOperateEvent) {
            BluetoothDeviceOperateEvent eventVP = (BluetoothDeviceOperateEvent) event;
            handleBluetoothData(eventVP.value);
        }
    }

    /**
     * 装载要显示的选项
     */
    private void loadItems() {
        // Labels are appended rather than replaced. This method is called only from the
        // constructor, so the list is filled exactly once.
        if (simpleMode) {// 简单模式
            for (int i = 0; i < fullMenuTitles.length; i++) {
                itemLabels.add(context.getString(fullMenuTitles[i]));
            }
        } else {// 非简单模式
            for (int i = 0; i < shortMenuTitles.length; i++) {
                itemLabels.add(context.getString(shortMenuTitles[i]));
            }
        }
        // The adapter is told about the new labels only after all of them are added, so the list
        // redraws once.
        adapter.notifyDataSetChanged();

        // 连接方式为2时隐藏类别列表
        if (DeviceStateManager.getInstance().getDeviceMode()
 == 2) {
            // When device mode is 2, the list is hidden in a posted runnable that runs after the
            // current main-thread work. Panels still switch, because applyProperty selects one
            // through performItemClick.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 加载配置
     *
     * @param property 配置的property
     * @param keyMode  为true时不把配置值加载到面板
     */
    public void applyProperty(CFGPropertyJS property, boolean keyMode) {
        // 首先将面板各个选项设成初始状态
        for (int i = 0; i < panelList.size(); i++) {
            // Every panel built so far is put back to its defaults first. setupPanel also hides it
            // and reattaches its listeners, so values from an earlier property do not leak into
            // this one. Panels built later get their defaults when createPanel calls setupPanel.
            setupPanel(panelList.get(i).getId());
        }

        // 赋值，并直接根据配置所记录的面板类型显示不同的面板
        this.property = property;
        // Cleared so only this property's link keys, filled in the switch below, remain. In
        // keyMode the map stays empty.
        linkKeys.clear();

        // 设置ListView的标题
        titleView.setText(KeyCodeHelper.getKeyName(this.property.key_id) + context.getString(R.string.str_lib_text_322));

        // In keyMode the panels keep their defaults and currentType stays as it was, but the
        // property is still stored and the title set. A later OK then saves whatever the panels
        // show.
        if (!keyMode) {
            // Maps property.type to a list position: 1 goes to 0, 4 to 1, 2 to 2, 6 to 3 and 11 to
            // 4. Any other type leaves currentType unchanged.
            switch (this.property.type) {
                case 1:// 摇杆转向
                    // currentType is set before any slider moves, because the seek bar listeners
                    // read it to pick their label format.
                    currentType = 0;
                    // 初始化摇杆转向
                    if (panelMap.get(panelIdType1) == null) {
                        createPanel(panelIdType1);
                    }
                    ((SeekBar) panelMap.get(panelIdType1).findViewById(R.id.seekbar_1)).setProgress(this.property.radius);
                    ((SeekBar) panelMap.get(panelIdType1).findViewById(R.id.seekbar_2)).setProgress(this.property.start_delay / 5);

                    ((SeekBar) panelMap.get(panelIdType1).findViewById(R.id.senior_seekbar_3)).setProgress(this.property.ban * 100 / 127);

                    // The ban is scaled from 0–127 to percent. A ban of 127 gives 100, and a ban
                    // of 64 gives 6400 / 127 = 50. A negative ban or edge value is clamped to 0
                    // before it reaches the sliders and labels.
                    edgeValue = this.property.edge_dropframe;
                    banValue = this.property.ban * 100 / 127;
                    if (edgeValue < 0) {
                        edgeValue = 0;
                    }
                    if (banValue < 0) {
                        banValue = 0;
                    }
                    ((SeekBar) panelMap.get(panelIdType1).findViewById(R.id.ben_seekbar_3)).setProgress(banValue);
                    ((SeekBar) panelMap.get(panelIdType1).findViewById(R.id.edge_dframe_seekbar_3)).setProgress(edgeValue);

                    ((TextView) panelMap.get(panelIdType1).findViewById(R.id.ben_value_3)).setText(String.valueOf(banValue) + "%");
                    ((TextView) panelMap.get(panelIdType1).findViewById(R.id.edge_dframe_value_3)).setText(String.valueOf(edgeValue));

                    // 加载 屏蔽摇杆映射的按键和修改其他按键映射的按键
                    if (this.property.shield_key != null) {
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_value_3)).setVisibility(View.VISIBLE);
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_value_3)).setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.shield_key.key_id, deviceName));
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_button_3)).setText(context.getString(R.string.str_lib_text_315));
                    }
                    // Only the first two r_link_keys entries are shown, in slots 1 and 2. The
                    // joystick link slider holds radius − 1 while its label shows the radius:
                    // radius 63 gives progress 62 and label "63". saveProperty rebuilds
                    // r_link_keys from linkKeys, so any third entry is not kept.
                    if (this.property.r_link_keys.size() > 0) {
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_value_1)).setVisibility(View.VISIBLE);
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_value_1)).setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.r_link_keys.get(0).key_id, deviceName));
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_button_1)).setText(context.getString(R.string.str_lib_text_315));
                        ((SeekBar) panelMap.get(panelIdType1).findViewById(R.id.senior_seekbar_1)).setProgress(this.property.r_link_keys.get(0).radius - 1);
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.senior_value_1)).setText(String.valueOf(this.property.r_link_keys.get(0).radius));
                        // The map holds the same object as r_link_keys, so saveProperty writing
                        // its radius changes that entry.
                        linkKeys.put(1, this.property.r_link_keys.get(0));
                    }
                    if (this.property.r_link_keys.size() > 1) {
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_value_2)).setVisibility(View.VISIBLE);
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_value_2)).setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.r_link_keys.get(1).key_id, deviceName));
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_button_2)).setText(context.getString(R.string.str_lib_text_315));
                        ((SeekBar) panelMap.get(panelIdType1).findViewById(R.id.senior_seekbar_2)).setProgress(this.property.r_link_keys.get(1).radius - 1);
                        ((TextView) panelMap.get(panelIdType1).findViewById(R.id.senior_value_2)).setText(String.valueOf(this.property.r_link_keys.get(1).radius));
                        linkKeys.put(2, this.property.r_link_keys.get(1));
                    }

                    // The advanced area opens only when it already holds something: a link key, a
                    // shield key or a ban above 0. Otherwise it stays collapsed as setupPanel left
                    // it.
                    if (this.property.r_link_keys.size() > 0 || this.property.shield_key != null || this.property.ban > 0) {
                        ((ImageView) panelMap.get(panelIdType1).findViewById(R.id.switch_setting_image)).setBackgroundResource(R.drawable.floatingsetting_icon_up);
                        panelMap.get(panelIdType1).findViewById(R.id.layout_senior_setting).setVisibility(View.VISIBLE);
                    }
                    break;
                // Type 2 selects the description-only panel 3, which has no values to load.
                case 2:
                    currentType = 2;
                    if (panelMap.get(panelIdType3) == null) {
                        createPanel(panelIdType3);
                    }
                    break;
                case 4:// 方向盘
                    currentType = 1;
                    // 初始化方向盘
                    if (panelMap.get(panelIdType2) == null) {
                        createPanel(panelIdType2);
                    }
                    // The lock is set before the bars move. When locked, setting bar 1 mirrors
                    // into bar 2 through its listener, and bar 2 is then set to the same number.
                    // When unlocked, each bar takes its own value.
                    if (this.property.senty_x == this.property.senty_y) {
                        panelMap.get(panelIdType2).setLocking(true);
                        ((ImageView) panelMap.get(panelIdType2).findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_locking);
                    } else {
                        panelMap.get(panelIdType2).setLocking(false);
                        ((ImageView) panelMap.get(panelIdType2).findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_notlocking);
                    }
                    // 加载纵向、横向和关联按键的配置值
                    ((SeekBar) panelMap.get(panelIdType2).findViewById(R.id.seekbar_1)).setProgress(this.property.senty_x);
                    ((SeekBar) panelMap.get(panelIdType2).findViewById(R.id.seekbar_2)).setProgress(this.property.senty_y);
                    // Wheel link radii of 0–63 are shown as a percentage on a slider offset by 10.
                    // Radius 63 gives (int)(63 / 63 × 100) − 10 = 90, and the listener labels it
                    // 90 + 10 = "100%".
                    if (this.property.r_link_keys.size() > 0) {
                        ((TextView) panelMap.get(panelIdType2).findViewById(R.id.key_value_1)).setVisibility(View.VISIBLE);
                        ((TextView) panelMap.get(panelIdType2).findViewById(R.id.key_value_1)).setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.r_link_keys.get(0).key_id, deviceName));
                        ((TextView) panelMap.get(panelIdType2).findViewById(R.id.key_button_1)).setText(context.getString(R.string.str_lib_text_315));
                        ((SeekBar) panelMap.get(panelIdType2).findViewById(R.id.senior_seekbar_1)).setProgress((int) (this.property.r_link_keys.get(0).radius / 63F * 100) - 10);
                        linkKeys.put(1, this.property.r_link_keys.get(0));
                    }
                    if (this.property.r_link_keys.size() > 1) {
                        ((TextView) panelMap.get(panelIdType2).findViewById(R.id.key_value_2)).setVisibility(View.VISIBLE);
                        ((TextView) panelMap.get(panelIdType2).findViewById(R.id.key_value_2)).setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.r_link_keys.get(1).key_id, deviceName));
                        ((TextView) panelMap.get(panelIdType2).findViewById(R.id.key_button_2)).setText(context.getString(R.string.str_lib_text_315));
                        ((SeekBar) panelMap.get(panelIdType2).findViewById(R.id.senior_seekbar_2)).setProgress((int) (this.property.r_link_keys.get(1).radius / 63F * 100) - 10);
                        linkKeys.put(2, this.property.r_link_keys.get(1));
                    }
                    // For the wheel, only link keys open the advanced area; this panel has no
                    // shield key or ban.
                    if (this.property.r_link_keys.size() > 0) {
                        ((ImageView) panelMap.get(panelIdType2).findViewById(R.id.switch_setting_image)).setBackgroundResource(R.drawable.floatingsetting_icon_up);
                        panelMap.get(panelIdType2).findViewById(R.id.layout_senior_setting).setVisibility(View.VISIBLE);
                    }
                    break;
                // Mouse mode loads only the radius into bar 1.
                case 6:// 摇杆做鼠标
                    currentType = 3;
                    // 初始化摇杆作鼠标
                    if (panelMap.get(panelIdType4) == null) {
                        createPanel(panelIdType4);
                    }
                    ((SeekBar) panelMap.get(panelIdType4).findViewById(R.id.seekbar_1)).setProgress(this.property.radius);
                    break;
                // This loads like the joystick case, except the link sliders take the radius
                // unchanged rather than radius − 1.
                case 11:// 单手摇杆
                    currentType = 4;
                    // 初始化摇杆转向
                    if (panelMap.get(panelIdType5) == null) {
                        createPanel(panelIdType5);
                    }
                    ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.seekbar_1)).setProgress(this.property.radius);
                    ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.seekbar_2)).setProgress(this.property.start_delay / 5);

                    ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.senior_seekbar_3)).setProgress(this.property.ban * 100 / 127);

                    // Same 0–127 to percent scaling and clamping as the joystick case. Panel 5
                    // also shows the center-ban-time row.
                    edgeValue = this.property.edge_dropframe;
                    banValue = this.property.ban * 100 / 127;
                    if (edgeValue < 0) {
                        edgeValue = 0;
                    }
                    if (banValue < 0) {
                        banValue = 0;
                    }
                    ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.ben_seekbar_3)).setProgress(banValue);
                    ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.edge_dframe_seekbar_3)).setProgress(edgeValue);

                    ((TextView) panelMap.get(panelIdType5).findViewById(R.id.ben_value_3)).setText(String.valueOf(banValue) + "%");
                    ((TextView) panelMap.get(panelIdType5).findViewById(R.id.edge_dframe_value_3)).setText(String.valueOf(edgeValue));

                    // 加载 屏蔽摇杆映射的按键和修改其他按键映射的按键
                    if (this.property.shield_key != null) {
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_value_3)).setVisibility(View.VISIBLE);
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_value_3)).setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.shield_key.key_id, deviceName));
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_button_3)).setText(context.getString(R.string.str_lib_text_315));
                    }
                    // Slot objects are shared with r_link_keys here as well; saveProperty
                    // overwrites their radius from the slider progress.
                    if (this.property.r_link_keys.size() > 0) {
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_value_1)).setVisibility(View.VISIBLE);
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_value_1)).setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.r_link_keys.get(0).key_id, deviceName));
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_button_1)).setText(context.getString(R.string.str_lib_text_315));
                        ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.senior_seekbar_1)).setProgress(this.property.r_link_keys.get(0).radius);
                        linkKeys.put(1, this.property.r_link_keys.get(0));
                    }
                    if (this.property.r_link_keys.size() > 1) {
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_value_2)).setVisibility(View.VISIBLE);
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_value_2)).setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.r_link_keys.get(1).key_id, deviceName));
                        ((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_button_2)).setText(context.getString(R.string.str_lib_text_315));
                        ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.senior_seekbar_2)).setProgress(this.property.r_link_keys.get(1).radius);
                        linkKeys.put(2, this.property.r_link_keys.get(1));
                    }

                    // Same rule as the joystick: any link key, shield key or positive ban opens
                    // the advanced area.
                    if (this.property.r_link_keys.size() > 0 || this.property.shield_key != null || this.property.ban > 0) {
                        ((ImageView) panelMap.get(panelIdType5).findViewById(R.id.switch_setting_image)).setBackgroundResource(R.drawable.floatingsetting_icon_up);
                        panelMap.get(panelIdType5).findViewById(R.id.layout_senior_setting).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        // 通过代码点击ListView中当前类型的Item，让ClickListener自动显示对应索引的Panel
        final int selected = currentType;
        // Posted so it runs after the current main-thread work, once the list has its rows.
        // performItemClick runs the list's item listener, which sets currentType again, highlights
        // the row and calls showPanel(selected + 1). getView builds a view only to pass as the
        // clicked item.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.performItemClick(listView.getAdapter().getView(selected, null, null), selected, listView.getItemIdAtPosition(selected));
            }
        });
    }

    /**
     * 根据type创建对应的面板
     *
     * @param type 面板类型
     */
    private void createPanel(int type) {
        // Every panel inflates the same joystick layout and differs only in which sub-layouts are
        // hidden and which texts are set. Each case adds the panel to panelContainer, panelList
        // and panelMap. That happens before setupPanel, which looks the panel up by id in
        // panelMap.
        switch (type) {
            case 1:// 摇杆转向
                ExpandRelativeLayout panel1 = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_joystick, null);
                // The id is stored on the view so applyProperty's reset loop can recover the panel
                // type with getId.
                panel1.setId(panelIdType1);

                View settingView = panel1.findViewById(R.id.layout_setting);
                // Simple mode hides the layout_setting area of this panel.
                if (simpleMode) {
                    settingView.setVisibility(View.GONE);
                }

                // The joystick panel shows the ban row and hides the lock row, so bars 1 and 2
                // cannot be linked here.
                panel1.findViewById(R.id.layout_center_ban_time).setVisibility(View.GONE);
                panel1.findViewById(R.id.layout_ban).setVisibility(View.VISIBLE);
                panel1.findViewById(R.id.layout_locking).setVisibility(View.GONE);

                ((TextView) panel1.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));
                ((TextView) panel1.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_316));

                ((TextView) panel1.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) panel1.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) panel1.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) panel1.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));

                ((TextView) panel1.findViewById(R.id.tv_switch_name)).setText(context.getString(R.string.str_lib_text_323));
                ((TextView) panel1.findViewById(R.id.tv_switch_subname_1)).setText(context.getString(R.string.str_lib_text_324));
                ((TextView) panel1.findViewById(R.id.tv_switch_subname_2)).setText(context.getString(R.string.str_lib_text_324));
                // The panel joins the container hidden; setupPanel sets GONE and showPanel makes
                // it visible.
                panelContainer.addView(panel1);
                panelList.add(panel1);
                panelMap.put(panelIdType1, panel1);
                ((TextView) panel1.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_221));
                break;
            case 2:// 方向盘
                ExpandRelativeLayout panel2 = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_joystick, null);
                panel2.setId(panelIdType2);

                View settingView2 = panel2.findViewById(R.id.layout_setting);
                if (simpleMode) {
                    settingView2.setVisibility(View.GONE);
                }

                // The wheel hides both ban rows and the shield row but keeps the lock, which links
                // its two axes.
                panel2.findViewById(R.id.layout_ban).setVisibility(View.GONE);
                panel2.findViewById(R.id.layout_center_ban_time).setVisibility(View.GONE);

                ((TextView) panel2.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_142));
                ((TextView) panel2.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_140));

                ((TextView) panel2.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) panel2.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));

                ((TextView) panel2.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) panel2.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));

                panel2.findViewById(R.id.layout_shield_ban).setVisibility(View.GONE);

                ((TextView) panel2.findViewById(R.id.tv_switch_name)).setText(context.getString(R.string.str_lib_text_325));
                ((TextView) panel2.findViewById(R.id.tv_switch_subname_1)).setText(context.getString(R.string.str_lib_text_326));
                ((TextView) panel2.findViewById(R.id.tv_switch_subname_2)).setText(context.getString(R.string.str_lib_text_326));
                panelContainer.addView(panel2);
                panelList.add(panel2);
                panelMap.put(panelIdType2, panel2);
                ((TextView) panel2.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_222));
                break;
            // Panel 3 hides the sliders, ban rows and setting area, leaving only the description
            // text.
            case 3:// 类型2对应的面板，只显示说明
                ExpandRelativeLayout panel3 = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_joystick, null);
                panel3.setId(panelIdType3);

                // The ban row is hidden here as in the other panels, but all of them share one
                // layout. showPanel can therefore still read a ben_seekbar_3 progress when this
                // panel is shown.
                panel3.findViewById(R.id.view_function_line).setVisibility(View.GONE);
                panel3.findViewById(R.id.layout_ban).setVisibility(View.GONE);
                panel3.findViewById(R.id.layout_center_ban_time).setVisibility(View.GONE);
                panel3.findViewById(R.id.layout_two_bar).setVisibility(View.GONE);

                panel3.findViewById(R.id.layout_setting).setVisibility(View.GONE);

                panelContainer.addView(panel3);
                panelList.add(panel3);
                panelMap.put(panelIdType3, panel3);
                ((TextView) panel3.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_234));
                break;
            case 4:// 摇杆用作鼠标
                ExpandRelativeLayout panel4 = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_joystick, null);
                panel4.setId(panelIdType4);

                // Mouse mode keeps only bar 1 and its label; the second bar, both tip rows, the
                // lock and the setting area are hidden.
                panel4.findViewById(R.id.layout_ban).setVisibility(View.GONE);
                panel4.findViewById(R.id.layout_center_ban_time).setVisibility(View.GONE);
                panel4.findViewById(R.id.layout_setting).setVisibility(View.GONE);
                panel4.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                panel4.findViewById(R.id.tv_2).setVisibility(View.GONE);
                panel4.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                panel4.findViewById(R.id.layout_locking).setVisibility(View.GONE);

                panel4.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                panel4.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);

                ((TextView) panel4.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));

                panelContainer.addView(panel4);
                panelList.add(panel4);
                panelMap.put(panelIdType4, panel4);
                ((TextView) panel4.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_237));
                break;
            case 5:// 单手摇杆
                ExpandRelativeLayout panel5 = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_joystick, null);
                panel5.setId(panelIdType5);

                panel5.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                // Single-stick mode shows both the ban row and the center-ban-time row; no other
                // panel type shows the latter.
                panel5.findViewById(R.id.layout_ban).setVisibility(View.VISIBLE);
                panel5.findViewById(R.id.layout_center_ban_time).setVisibility(View.VISIBLE);

                View settingView5 = panel5.findViewById(R.id.layout_setting);
                if (simpleMode) {
                    settingView5.setVisibility(View.GONE);
                }
                panel5.findViewById(R.id.layout_locking).setVisibility(View.GONE);

                ((TextView) panel5.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));
                ((TextView) panel5.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_316));

                ((TextView) panel5.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) panel5.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) panel5.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) panel5.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));

                ((TextView) panel5.findViewById(R.id.tv_switch_name)).setText(context.getString(R.string.str_lib_text_323));
                ((TextView) panel5.findViewById(R.id.tv_switch_subname_1)).setText(context.getString(R.string.str_lib_text_324));
                ((TextView) panel5.findViewById(R.id.tv_switch_subname_2)).setText(context.getString(R.string.str_lib_text_324));
                panelContainer.addView(panel5);
                panelList.add(panel5);
                panelMap.put(panelIdType5, panel5);
                ((TextView) panel5.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_240));
                break;
        }

        // Runs after the panel is in panelMap, because setupPanel fetches it from there. An id not
        // matched above adds nothing to the map.
        setupPanel(type);
    }

    /**
     * Looks the panel up by id, hides it, attaches every listener, then sets slider ranges and
     * defaults per panel id. Calling it again on the same panel, as applyProperty does, replaces
     * the listeners and restores the defaults.
     */
    private void setupPanel(int type) {
        final ExpandRelativeLayout panel = panelMap.get(type);
        // Hidden until showPanel picks it.
        panel.setVisibility(View.GONE);

        final SeekBar seekBar1 = panel.findViewById(R.id.seekbar_1);// 滚动条
        final TextView value1View = panel.findViewById(R.id.value_1);// 中间滚动条数值View
        Button minus1 = panel.findViewById(R.id.btn_minus_1);// 减号
        Button plus1 = panel.findViewById(R.id.btn_plus_1);// 加号
        final SeekBar seekBar2 = panel.findViewById(R.id.seekbar_2);// 滚动条
        final TextView value2View = panel.findViewById(R.id.value_2);// 中间滚动条数值View
        Button minus2 = panel.findViewById(R.id.btn_minus_2);// 减号
        Button plus2 = panel.findViewById(R.id.btn_plus_2);// 加号
        final ImageView lockIcon = panel.findViewById(R.id.iv_locking);// 锁定按钮
        final View seniorSettingLayout = panel.findViewById(R.id.layout_senior_setting);// 高级设置
        View switchSetting = panel.findViewById(R.id.switch_setting);// 高级设置切换View
        final ImageView switchSettingImage = (ImageView) panel.findViewById(R.id.switch_setting_image);// 高级设置切换View
        ImageView question1 = (ImageView) panel.findViewById(R.id.question_1);// 问号
        ImageView question2 = (ImageView) panel.findViewById(R.id.question_2);// 问号
        ImageView question3 = (ImageView) panel.findViewById(R.id.question_3);// 问号

        // The WASD change row is hidden on every panel type.
        View wasdChange = panel.findViewById(R.id.ll_wasd_change);
        wasdChange.setVisibility(View.GONE);

        // 中心禁区的选项
        final SeekBar banSeekBar = panel.findViewById(R.id.ben_seekbar_3);
        // Ban controls exist in every panel because all panels share one layout, even where the
        // row is hidden.
        final TextView banValueText = panel.findViewById(R.id.ben_value_3);
        final Button banMinus = panel.findViewById(R.id.btn_ben_minus_3);
        final Button banPlus = panel.findViewById(R.id.btn_ben_plus_3);

        // 丢帧帧次的选项
        final SeekBar edgeSeekBar = panel.findViewById(R.id.edge_dframe_seekbar_3);
        // This local TextView shadows the edgeValue field, which is why the edge listener writes
        // the field through FloatSettingPanel.this.
        final TextView edgeValue = panel.findViewById(R.id.edge_dframe_value_3);
        final Button edgeMinus = panel.findViewById(R.id.btn_edge_dframe_minus_3);
        final Button edgePlus = panel.findViewById(R.id.btn_edge_dframe_plus_3);

        // 点击问号显示说明
        question1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is chosen from currentType at click time: one help string for the
                // joystick category and another for all the rest.
                if (currentType == 0) {
                    questionText.setText(context.getString(R.string.str_lib_text_223));
                } else {
                    questionText.setText(context.getString(R.string.str_lib_text_233));
                }
                questionLayout.setVisibility(View.VISIBLE);
            }
        });
        question2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionText.setText(context.getString(R.string.str_lib_text_224));
                questionLayout.setVisibility(View.VISIBLE);
            }
        });
        question3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionText.setText(context.getString(R.string.str_lib_text_225));
                questionLayout.setVisibility(View.VISIBLE);
            }
        });

        // 第一个滑动条加号
        plus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks move the bar by 1 and stop at 0 and the maximum. With the lock on, bar 2
                // is set to the same progress.
                if (seekBar1.getProgress() < seekBar1.getMax()) {
                    seekBar1.setProgress(seekBar1.getProgress() + 1);
                    if (panel.getLocking()) {
                        seekBar2.setProgress(seekBar1.getProgress());
                    }
                }
            }
        });
        // 第一个滑动条减号
        minus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seekBar1.getProgress() > 0) {
                    seekBar1.setProgress(seekBar1.getProgress() - 1);
                    if (panel.getLocking()) {
                        seekBar2.setProgress(seekBar1.getProgress());
                    }
                }
            }
        });
        // 第一个滑动条
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A unit of 1 shows the raw progress. Other units use two decimals; for example,
                // unit 0.5 with progress 7 shows "3.50".
                if ((int) panel.getUnit_1() == 1) {
                    value1View.setText(String.valueOf((int) panel.getUnit_1() * i));
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                    value1View.setText(decimalFormat.format(i * panel.getUnit_1()));
                }
                // value_1 is what saveProperty reads. When locked, bar 2 is set to i; its listener
                // sets bar 1 to i again, which does not change bar 1, so no further callback fires
                // and the mirroring stops after one round.
                panel.setValue_1(i);
                if (panel.getLocking()) {
                    seekBar2.setProgress(i);
                    panel.setValue_2(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 第二个滑动条加号
        plus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seekBar2.getProgress() < seekBar2.getMax()) {
                    seekBar2.setProgress(seekBar2.getProgress() + 1);
                    if (panel.getLocking()) {
                        seekBar1.setProgress(seekBar2.getProgress());
                    }
                }
            }
        });
        // 第二个滑动条减号
        minus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seekBar2.getProgress() > 0) {
                    seekBar2.setProgress(seekBar2.getProgress() - 1);
                    if (panel.getLocking()) {
                        seekBar1.setProgress(seekBar2.getProgress());
                    }
                }
            }
        });
        // 第二个滑动条
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label format depends on the category at change time, and value_2 is what
                // saveProperty reads for bar 2.
                if (currentType == 0) {
                    if (panel.getUnit_2() == 1) {
                        value2View.setText(String.valueOf(i));
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                        value2View.setText(decimalFormat.format(i * panel.getUnit_1()));
                    }
                    // When locked, bar 1 follows bar 2 and value_1 is set to match, so both saved
                    // values stay equal.
                    panel.setValue_2(i);
                    if (panel.getLocking()) {
                        seekBar1.setProgress(i);
                        panel.setValue_1(i);
                    }
                } else {
                    if (panel.getUnit_2() == 1) {
                        value2View.setText(String.valueOf(i));
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                        value2View.setText(decimalFormat.format(i * panel.getUnit_2()));
                    }
                    panel.setValue_2(i);
                    if (panel.getLocking()) {
                        seekBar1.setProgress(i);
                        panel.setValue_1(i);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 中心禁区加号
        banPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ban steps are 1 percent, bounded by the slider maximum of 100 set below.
                if (banSeekBar.getProgress() < banSeekBar.getMax()) {
                    banSeekBar.setProgress(banSeekBar.getProgress() + 1);
                }
            }
        });
        // 中心禁区减号
        banMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (banSeekBar.getProgress() > 0) {
                    banSeekBar.setProgress(banSeekBar.getProgress() - 1);
                }
            }
        });
        // 中心禁区滑动条
        banSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows a percentage, and banValue takes the same number for
                // saveProperty.
                banValueText.setText(String.valueOf(i) + "%");
                banValue = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 丢帧帧次加号
        edgePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edge steps are 1, bounded by the maximum set per panel below.
                if (edgeSeekBar.getProgress() < edgeSeekBar.getMax()) {
                    edgeSeekBar.setProgress(edgeSeekBar.getProgress() + 1);
                }
            }
        });
        // 丢帧帧次减号
        edgeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edgeSeekBar.getProgress() > 0) {
                    edgeSeekBar.setProgress(edgeSeekBar.getProgress() - 1);
                }
            }
        });
        // 丢帧帧次滑动条
        edgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows the raw count, and the field takes the same value.
                edgeValue.setText(String.valueOf(i));
                FloatSettingPanel.this.edgeValue = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The lock state lives on the panel and is read by all four bar handlers and both bar
        // listeners.
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panel.getLocking()) {
                    lockIcon.setBackgroundResource(R.drawable.floatingsetting_notlocking);
                    panel.setLocking(false);
                } else {
                    // When the lock turns on, bar 2 first snaps to bar 1 so both start equal. The
                    // flag is set afterwards, so that copy does not mirror back.
                    seekBar2.setProgress(seekBar1.getProgress());
                    lockIcon.setBackgroundResource(R.drawable.floatingsetting_locking);
                    panel.setLocking(true);
                }
            }
        });

        // 切换高级设置按钮
        switchSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the advanced area and flips the arrow image to match.
                if (seniorSettingLayout.getVisibility() == View.GONE) {
                    switchSettingImage.setBackgroundResource(R.drawable.floatingsetting_icon_up);
                    seniorSettingLayout.setVisibility(View.VISIBLE);
                } else {
                    switchSettingImage.setBackgroundResource(R.drawable.floatingsetting_icon_down);
                    seniorSettingLayout.setVisibility(View.GONE);
                }
            }
        });
        // 高级设置默认是不显示的
        switchSettingImage.setBackgroundResource(R.drawable.floatingsetting_icon_down);
        // Collapsed by default; applyProperty reopens it when the loaded property has advanced
        // values.
        seniorSettingLayout.setVisibility(View.GONE);

        // 第一个关联按键的加减号和滑动条
        Button senior1Minus = panel.findViewById(R.id.btn_senior_minus_1);
        final SeekBar senior1SeekBar = panel.findViewById(R.id.senior_seekbar_1);
        Button senior1Plus = panel.findViewById(R.id.btn_senior_plus_1);
        final TextView senior1Value = panel.findViewById(R.id.senior_value_1);
        // Link slider steps are 1 and stay within 0 and the slider maximum.
        senior1Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (senior1SeekBar.getProgress() > 0) {
                    senior1SeekBar.setProgress(senior1SeekBar.getProgress() - 1);
                }
            }
        });
        senior1Plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (senior1SeekBar.getProgress() < senior1SeekBar.getMax()) {
                    senior1SeekBar.setProgress(senior1SeekBar.getProgress() + 1);
                }
            }
        });

        senior1SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The joystick category labels progress + 1, the radius itself. Other categories
                // label progress + 10 as a percentage, so progress 90 shows "100%". saveProperty
                // parses these labels for the joystick and wheel.
                if (currentType == 0) {
                    senior1Value.setText(String.valueOf(i + 1));
                } else {
                    senior1Value.setText(String.valueOf(i + 10) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 第二个关联按键的加减号和滑动条
        Button senior2Minus = panel.findViewById(R.id.btn_senior_minus_2);
        final SeekBar senior2SeekBar = panel.findViewById(R.id.senior_seekbar_2);
        Button senior2Plus = panel.findViewById(R.id.btn_senior_plus_2);
        final TextView senior2Value = panel.findViewById(R.id.senior_value_2);
        senior2Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (senior2SeekBar.getProgress() > 0) {
                    senior2SeekBar.setProgress(senior2SeekBar.getProgress() - 1);
                }
            }
        });

        senior2Plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (senior2SeekBar.getProgress() < senior2SeekBar.getMax()) {
                    senior2SeekBar.setProgress(senior2SeekBar.getProgress() + 1);
                }
            }
        });
        // Same labelling rule as the first link slider: progress + 1 for the joystick, progress +
        // 10 with a percent sign otherwise.
        senior2SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (currentType == 0) {
                    senior2Value.setText(String.valueOf(i + 1));
                } else {
                    senior2Value.setText(String.valueOf(i + 10) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 第三个高级设置的加减号和滑动条
        Button senior3Minus = panel.findViewById(R.id.btn_senior_minus_3);
        final SeekBar senior3SeekBar = panel.findViewById(R.id.senior_seekbar_3);
        Button senior3Plus = panel.findViewById(R.id.btn_senior_plus_3);
        final TextView senior3Value = panel.findViewById(R.id.senior_value_3);
        senior3Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (senior3SeekBar.getProgress() > 0) {
                    senior3SeekBar.setProgress(senior3SeekBar.getProgress() - 1);
                }
            }
        });
        senior3Plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (senior3SeekBar.getProgress() < senior3SeekBar.getMax()) {
                    senior3SeekBar.setProgress(senior3SeekBar.getProgress() + 1);
                }
            }
        });
        // This listener also writes banValue, so the ban slider and this slider both set the value
        // that gets saved, and the one moved last wins.
        senior3SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                senior3Value.setText(String.valueOf(i));
                banValue = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 绑定按键的显示
        final TextView keyValue1 = panel.findViewById(R.id.key_value_1);
        final TextView keyValue2 = panel.findViewById(R.id.key_value_2);
        final TextView keyValue3 = panel.findViewById(R.id.key_value_3);
        // 添加或删除绑定按键的按钮
        final TextView keyButton1 = panel.findViewById(R.id.key_button_1);
        final TextView keyButton2 = panel.findViewById(R.id.key_button_2);
        final TextView keyButton3 = panel.findViewById(R.id.key_button_3);

        // The button toggles: if a key is shown in the slot it removes it, and otherwise it starts
        // waiting for a gamepad key for slot 1.
        keyButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyValue1.getVisibility() == View.VISIBLE) {// 按键已存在的情况,点击可以删除
                    keyValue1.setVisibility(View.GONE);
                    keyButton1.setText(context.getString(R.string.str_lib_text_319));
                    // Removing slot 1 leaves slot 2 in linkKeys. Saving then writes slot 2 as the
                    // only r_link_keys entry, which loads back into slot 1 next time.
                    linkKeys.remove(1);
                } else {
                    // handleBluetoothData picks this up: the next matching packet with a pressed
                    // key fills slot 1.
                    waitingBind = true;
                    bindSlot = 1;
                    waitClickLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        keyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyValue2.getVisibility() == View.VISIBLE) {
                    keyValue2.setVisibility(View.GONE);
                    keyButton2.setText(context.getString(R.string.str_lib_text_319));
                    linkKeys.remove(2);
                } else {
                    waitingBind = true;
                    bindSlot = 2;
                    waitClickLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        keyButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyValue3.getVisibility() == View.VISIBLE) {
                    keyValue3.setVisibility(View.GONE);
                    keyButton3.setText(context.getString(R.string.str_lib_text_319));
                    // The shield key is cleared on the property object itself, not on a local
                    // copy, so the change is already in place before OK is pressed.
                    property.shield_key = null;
                } else {
                    waitingBind = true;
                    bindSlot = 3;
                    waitClickLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // All three key slots start empty; applyProperty then shows the ones the property holds.
        keyValue1.setVisibility(View.GONE);
        keyButton1.setText(context.getString(R.string.str_lib_text_319));
        keyValue2.setVisibility(View.GONE);
        keyButton2.setText(context.getString(R.string.str_lib_text_319));
        keyValue3.setVisibility(View.GONE);
        keyButton3.setText(context.getString(R.string.str_lib_text_319));

        // Ranges and defaults depend on the panel id. Panel 3 has no case, so its sliders keep
        // whatever the layout gives them.
        switch (Integer.valueOf(panel.getId())) {
            case 1:// 摇杆转向设置
                // 摇杆滚动条
                seekBar1.setMax(126);
                // The default sits at the midpoint of the 0–126 range.
                seekBar1.setProgress(63);// 默认值
                panel.setUnit_1(1);

                // 启动延迟
                seekBar2.setMax(6);
                // The start delay slider runs 0–6 and saveProperty multiplies by 5, giving 0–30.
                // The default 1 saves as 5, and a loaded delay of 12 becomes progress 2 and saves
                // as 10.
                seekBar2.setProgress(1);
                panel.setUnit_2(1);

                // 第一个关联按键
                senior1SeekBar.setMax(126);
                // Link slider defaults are set before any key is bound; they are used only when a
                // slot is filled.
                senior1SeekBar.setProgress(63);
                senior1Value.setText(String.valueOf(senior1SeekBar.getProgress()));

                // 第二个关联按键
                senior2SeekBar.setMax(126);
                senior2SeekBar.setProgress(63);
                senior2Value.setText(String.valueOf(senior2SeekBar.getProgress()));

                // 第三个高级设置
                senior3SeekBar.setMax(126);
                senior3SeekBar.setProgress(63);
                senior3Value.setText(String.valueOf(senior3SeekBar.getProgress()));

                // 中心禁区
                banSeekBar.setMax(100);
                // The default ban of 50% saves as (50 × 127 + 99) / 100 = 64.
                banSeekBar.setProgress(50);
                banValueText.setText(String.valueOf(banSeekBar.getProgress()) + "%");

                // 丢帧帧次
                edgeSeekBar.setMax(126);
                // The edge count defaults to 0 on a 0–126 range.
                edgeSeekBar.setProgress(0);
                edgeValue.setText(String.valueOf(edgeSeekBar.getProgress()));
                break;
            case 2:// 方向盘设置
                // 摇杆滚动条
                seekBar1.setMax(126);
                panel.setUnit_1(1);

                // 方向盘的纵轴和横轴
                seekBar2.setMax(126);
                panel.setUnit_2(1);

                // Wheel link sliders run 0–190 and are labelled with an offset of 10, covering 10%
                // to 200%. The default 90 reads "100%" and saves as radius 63.
                senior1SeekBar.setMax(190);
                senior1SeekBar.setProgress(90);
                senior1Value.setText(String.valueOf(senior1SeekBar.getProgress() + 10) + "%");

                senior2SeekBar.setMax(190);
                senior2SeekBar.setProgress(90);
                senior2Value.setText(String.valueOf(senior2SeekBar.getProgress() + 10) + "%");

                // Simple mode starts the wheel unlocked at 35 and 20. Otherwise both axes start at
                // 63 and locked.
                if (simpleMode) {
                    seekBar1.setProgress(35);
                    seekBar2.setProgress(20);
                    panel.setLocking(false);
                } else {
                    seekBar1.setProgress(63);
                    seekBar2.setProgress(63);
                    panel.setLocking(true);
                }
                break;
            case 4:// 摇杆做鼠标
                seekBar1.setMax(126);
                // Mouse mode has one slider, defaulting to 49.
                seekBar1.setProgress(49);// 默认值
                panel.setUnit_1(1);
                break;
            case 5:// 单手摇杆
                // 摇杆滚动条
                seekBar1.setMax(126);
                seekBar1.setProgress(63);// 默认值
                panel.setUnit_1(1);

                // 启动延迟
                seekBar2.setMax(6);
                seekBar2.setProgress(1);
                panel.setUnit_2(1);

                // 第一个关联按键
                senior1SeekBar.setMax(126);
                senior1SeekBar.setProgress(63);
                senior1Value.setText(String.valueOf(senior1SeekBar.getProgress()));

                // 第二个关联按键
                senior2SeekBar.setMax(126);
                senior2SeekBar.setProgress(63);
                senior2Value.setText(String.valueOf(senior2SeekBar.getProgress()));

                // 第三个高级设置
                senior3SeekBar.setMax(126);
                senior3SeekBar.setProgress(63);
                senior3Value.setText(String.valueOf(senior3SeekBar.getProgress()));

                // 中心禁区
                banSeekBar.setMax(100);
                banSeekBar.setProgress(50);
                banValueText.setText(String.valueOf(banSeekBar.getProgress()) + "%");

                // 丢帧帧次
                edgeSeekBar.setMax(126);
                edgeSeekBar.setProgress(0);
                edgeValue.setText(String.valueOf(edgeSeekBar.getProgress()));
                break;
        }
        // Labels are refreshed here because setProgress to an unchanged value fires no listener,
        // which would leave them stale.
        if (panel.getUnit_1() == 1) {
            value1View.setText(String.valueOf(seekBar1.getProgress() * (int) panel.getUnit_1()));
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            value1View.setText(decimalFormat.format(seekBar1.getProgress() * panel.getUnit_1()));
        }

        // Bar 2's label is written the same way for every category; currentType only picks between
        // two identical branches.
        if (currentType == 0) {
            if (panel.getUnit_2() == 1) {
                value2View.setText(String.valueOf(seekBar2.getProgress()));
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                value2View.setText(decimalFormat.format(seekBar2.getProgress() * panel.getUnit_2()));
            }
        } else {
            if (panel.getUnit_2() == 1) {
                value2View.setText(String.valueOf(seekBar2.getProgress()));
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                value2View.setText(decimalFormat.format(seekBar2.getProgress() * panel.getUnit_2()));
            }
        }
    }

    /**
     * 初始化悬浮窗的根View并添加到WindowManager
     */
    private void initViews() {
        // Inflates the window, wires the title bar, help overlay and category list, and finally
        // adds the root view to the WindowManager.
        rootView = (AutoRelativeLayout) View.inflate(context, R.layout.service_floating_setting_joystick, null);

        listLayout = rootView.findViewById(R.id.layout_listview);
        waitClickLayout = rootView.findViewById(R.id.layout_wait_click);
        // Tapping the wait overlay cancels a pending binding; the slot keeps whatever it showed
        // before.
        waitClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitingBind = false;
                waitClickLayout.setVisibility(View.GONE);
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        okView = (TextView) rootView.findViewById(R.id.tv_ok);
        // OK, cancel and the help close button share this class's onClick, which tells them apart
        // by view identity.
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        questionLayout = rootView.findViewById(R.id.layout_question);
        questionText = (TextView) rootView.findViewById(R.id.question_desc);
        questionCloseView = (Button) rootView.findViewById(R.id.layout_question_close);
        questionCloseView.setOnClickListener(this);

        panelContainer = (AutoRelativeLayout) rootView.findViewById(R.id.layout_relativeLayout);
        listView = (ListView) rootView.findViewById(R.id.listview_1);
        // The adapter is given itemLabels while it is still empty; loadItems fills it and notifies
        // the adapter.
        adapter = new FirstItemAdapter(context, listView, itemLabels, 2);
        listView.setAdapter(adapter);
        // A row click is the only path that shows a panel: it stores the position in currentType,
        // highlights the row and shows panel position + 1.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentType = position;
                adapter.highlight(position);
                showPanel(position + 1);
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window is visible from this point. destroyFloat is the only place it is removed.
        windowManager.addView(rootView, FloatWindowParamManager.getFloatLayoutParam(true, true));
    }

    /**
     * 显示相应类型的设置面板，其他面板隐藏
     *
     * @param type 面板类型
     */
    private void showPanel(int type) {
        // Only one panel is visible at a time; the previous one is hidden first.
        if (currentPanel != null) {
            currentPanel.setVisibility(View.GONE);
        }

        // Panels are built lazily, so choosing a category that was never loaded still works.
        if (panelMap.get(type) == null) {
            createPanel(type);
        }

        panelMap.get(type).setVisibility(View.VISIBLE);
        currentPanel = panelMap.get(type);
        // Panels 1 and 5 each have a ban slider but share banValue, so it follows the shown panel.
        banValue = ((SeekBar) currentPanel.findViewById(R.id.ben_seekbar_3)).getProgress();
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the window and sends message 111 without calling saveProperty.
        if (v == cancelView) {// 取消
            hideFloat();
            handler.sendEmptyMessage(111);
        } else if (v == okView) {// 应用
            // Saving comes first, so message 102 is sent before the window hides.
            saveProperty();
            hideFloat();
        } else if (v == questionCloseView) {
            // Closes the help overlay that the question icons opened.
            questionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 将当前所有的设定的值保存到property
     */
    private void saveProperty() {
        // Only the category shown now is written, and its type is set on the property. Fields that
        // belong to other categories keep whatever the property already held.
        switch (currentType) {
            case 0:// 摇杆转向
                property.type = 1;

                property.radius = panelMap.get(panelIdType1).getValue_1();
                // Bar 2 progress is scaled back to the delay: progress 2 saves as 10.
                property.start_delay = panelMap.get(panelIdType1).getValue_2() * 5;

                // The panel keeps banValue as a percentage, but the property stores ban on a 0–127
                // scale. The division rounds up, so 50% is saved as 64. Loading 64 back gives
                // 64*100/127 = 50, so the percentage is kept across a round trip.
                property.ban = (banValue * 127 + 99) / 100;
                // The joystick category always saves an edge_dropframe of 0, whatever the edge
                // slider shows.
                property.edge_dropframe = 0;

                // 保存关联按键的半径
                if (((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_value_1)).getVisibility() == View.VISIBLE) {
                    // The radius comes from the label text, which shows progress + 1: progress 62
                    // reads "63" and saves 63. The slot entry is non-null here, because
                    // key_value_1 becomes visible only once slot 1 holds a key.
                    linkKeys.get(1).radius = Integer.parseInt(((TextView) panelMap.get(panelIdType1).findViewById(R.id.senior_value_1)).getText().toString());
                }
                if (((TextView) panelMap.get(panelIdType1).findViewById(R.id.key_value_2)).getVisibility() == View.VISIBLE) {
                    linkKeys.get(2).radius = Integer.parseInt(((TextView) panelMap.get(panelIdType1).findViewById(R.id.senior_value_2)).getText().toString());
                }
                // r_link_keys is rebuilt in slot order and empty slots are skipped, so at most two
                // entries are saved.
                property.r_link_keys.clear();
                if (linkKeys.get(1) != null) {
                    property.r_link_keys.add(linkKeys.get(1));
                }
                if (linkKeys.get(2) != null) {
                    property.r_link_keys.add(linkKeys.get(2));
                }
                break;
            case 1:// 方向盘
                property.type = 4;

                // value_1 and value_2 are set by the bar listeners, so they hold the last progress
                // each bar reported.
                property.senty_x = panelMap.get(panelIdType2).getValue_1();
                property.senty_y = panelMap.get(panelIdType2).getValue_2();

                // 保存关联按键的半径
                if (((TextView) panelMap.get(panelIdType2).findViewById(R.id.key_value_1)).getVisibility() == View.VISIBLE) {
                    // The percent sign is stripped before parsing. "100%" gives (int)(1.0 × 63) =
                    // 63, and "10%" gives (int)6.3 = 6.
                    int value = Integer.parseInt(((TextView) panelMap.get(panelIdType2).findViewById(R.id.senior_value_1)).getText().toString().replace("%", ""));
                    linkKeys.get(1).radius = (int) (value / 100F * 63F);
                }
                if (((TextView) panelMap.get(panelIdType2).findViewById(R.id.key_value_2)).getVisibility() == View.VISIBLE) {
                    int value = Integer.parseInt(((TextView) panelMap.get(panelIdType2).findViewById(R.id.senior_value_2)).getText().toString().replace("%", ""));
                    linkKeys.get(2).radius = (int) (value / 100F * 63F);
                }
                property.r_link_keys.clear();
                if (linkKeys.get(1) != null) {
                    property.r_link_keys.add(linkKeys.get(1));
                }
                if (linkKeys.get(2) != null) {
                    property.r_link_keys.add(linkKeys.get(2));
                }
                break;
            // The description-only category saves just its type.
            case 2:
                property.type = 2;
                break;
            case 3:// 摇杆做鼠标
                // Mouse mode saves its type and the bar 1 radius.
                property.type = 6;
                property.radius = panelMap.get(panelIdType4).getValue_1();
                break;
            case 4:// 单手摇杆设置
                property.type = 11;

                property.radius = panelMap.get(panelIdType5).getValue_1();
                property.start_delay = panelMap.get(panelIdType5).getValue_2() * 5;

                // Same rounding-up conversion as the joystick: 100% gives (12700 + 99) / 100 =
                // 127, and 0% gives 99 / 100 = 0.
                property.ban = (banValue * 127 + 99) / 100;
                // Unlike the joystick case, the edge count set on the slider is saved here.
                property.edge_dropframe = edgeValue;

                // 保存关联按键的半径
                if (((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_value_1)).getVisibility() == View.VISIBLE) {
                    // This saves the senior_seekbar_1 progress, which applyProperty loads from the
                    // radius. linkKeys.get(1) is non-null here because key_value_1
                    // only becomes visible once slot 1 has been filled.
                    linkKeys.get(1).radius = ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.senior_seekbar_1)).getProgress();
                }
                if (((TextView) panelMap.get(panelIdType5).findViewById(R.id.key_value_2)).getVisibility() == View.VISIBLE) {
                    // As for slot 1, the slider progress is saved directly, without the + 1 or
                    // percent conversions used in the other categories.
                    linkKeys.get(2).radius = ((SeekBar) panelMap.get(panelIdType5).findViewById(R.id.senior_seekbar_2)).getProgress();
                }
                property.r_link_keys.clear();
                if (linkKeys.get(1) != null) {
                    property.r_link_keys.add(linkKeys.get(1));
                }
                if (linkKeys.get(2) != null) {
                    property.r_link_keys.add(linkKeys.get(2));
                }
                break;
        }

        // The handler receives the same property object this panel edited, not a copy.
        Message message = new Message();
        message.what = 102;
        message.obj = property;
        handler.sendMessage(message);
    }

    public void showFloat() {
        // Shows the existing window again and reports it as opened; it does nothing to the view
        // after destroyFloat has cleared rootView.
        CfgValidator.onFloatWindowOpened(context);
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloat() {
        // Hides the window without removing it, so showFloat can bring it back with all panel
        // state intact.
        CfgValidator.onFloatWindowClosed(context);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void destroyFloat() {
        // Unregisters from the bus first, so no packet can reach handleBluetoothData while the
        // views are torn down. The closed notice is sent only if the window was still attached.
        unregisterBus();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            windowManager.removeView(rootView);
            windowManager = null;
            rootView = null;

            CfgValidator.onFloatWindowClosed(context);
        }
    }

    /**
     * 接收蓝牙事件传来的按键数据，在等待绑定时绑定按下的按键
     *
     * @param vp 按键数据包
     */
    public void handleBluetoothData(byte[] vp) {
        // Packets are ignored unless a key button has started a binding.
        if (!waitingBind) {
            return;
        }
        // Packets that GamepadPacketUtils.isAddressMatch rejects are dropped, and binding stays
        // pending.
        if (!GamepadPacketUtils.isAddressMatch(vp)) {
            return;
        }

        // Bytes 4, 5, 8 and 9 are read, so the packet must hold at least ten bytes. Masking with
        // 0xff turns each signed byte into 0–255.
        int a = vp[4] & 0xff;
        int b = vp[5] & 0xff;
        int c = vp[8] & 0xff;
        int d = vp[9] & 0xff;

        // Key ids are collected in the order they are tested, and only the first one is bound.
        List<Integer> keys = new ArrayList<>();
        // Modes 0 and 2 treat the bytes as bit masks, and every set bit adds one index. For
        // example, a = 0x03 gives [0, 1], and index 0 is bound.
        if (DeviceStateManager.getInstance().getDeviceMode()
 == 0 || DeviceStateManager.getInstance().getDeviceMode()
 == 2) {
            if ((a & 0x01) != 0) {
                keys.add(0);
            }
            if ((a & 0x02) != 0) {
                keys.add(1);
            }
            if ((a & 0x04) != 0) {
                keys.add(2);
            }
            if ((a & 0x08) != 0) {
                keys.add(3);
            }
            if ((a & 0x10) != 0) {
                keys.add(4);
            }
            if ((a & 0x20) != 0) {
                keys.add(5);
            }
            if ((a & 0x80) != 0) {
                keys.add(7);
            }
            if ((b & 0x01) != 0) {
                keys.add(8);
            }
            // Bit 0x40 of a is tested after bit 0x01 of b. With a = 0x40 and b = 0x01, the list is
            // [8, 6] and 8 is bound.
            if ((a & 0x40) != 0) {
                keys.add(6);
            }
            if ((b & 0x02) != 0) {
                keys.add(9);
            }
            if ((b & 0x04) != 0) {
                keys.add(10);
            }
            if ((b & 0x08) != 0) {
                keys.add(11);
            }
            if ((b & 0x10) != 0) {
                keys.add(12);
            }
            if ((b & 0x20) != 0) {
                keys.add(13);
            }
            if ((b & 0x40) != 0) {
                keys.add(14);
            }
            if ((b & 0x80) != 0) {
                keys.add(15);
            }
            // Only some bits of c and d are tested; other bits add nothing to the list.
            if ((c & 0x10) != 0) {
                keys.add(18);
            }
            if ((c & 0x08) != 0) {
                keys.add(19);
            }
            if ((c & 0x01) != 0) {
                keys.add(20);
            }
            if ((d & 0x01) != 0) {
                keys.add(37);
            }
            if ((d & 0x02) != 0) {
                keys.add(38);
            }
            if ((d & 0x04) != 0) {
                keys.add(39);
            }
            if ((d & 0x08) != 0) {
                keys.add(40);
            }
            if ((d & 0x10) != 0) {
                keys.add(41);
            }
            if ((d & 0x20) != 0) {
                keys.add(42);
            }
        } else if (DeviceStateManager.getInstance().getDeviceMode()
 == 1) {
            // Mode 1 compares whole byte values instead of bits. This exact pattern yields no key,
            // so the packet is dropped early and binding stays pending.
            if (b == 0 && c == 0 && d == Integer.parseInt("80", 16)) {
                return;
            }

            // In mode 1 a nonzero b is used as the key id unchanged.
            if (b != 0) {
                keys.add(b);
            }
            // Each c key is matched by one of two exact values. A mix such as c = 0x03 matches
            // none of the tests and adds nothing.
            if (c == Integer.parseInt("01", 16) || c == Integer.parseInt("10", 16)) {
                keys.add(109);
            }
            if (c == Integer.parseInt("02", 16) || c == Integer.parseInt("20", 16)) {
                keys.add(108);
            }
            if (c == Integer.parseInt("04", 16) || c == Integer.parseInt("40", 16)) {
                keys.add(111);
            }
            if (c == Integer.parseInt("08", 16) || c == Integer.parseInt("80", 16)) {
                keys.add(110);
            }
            // d is likewise compared by exact value, so only one of these ids can be added per
            // packet.
            if (d == Integer.parseInt("81", 16)) {
                keys.add(100);
            }
            if (d == Integer.parseInt("82", 16)) {
                keys.add(101);
            }
            if (d == Integer.parseInt("84", 16)) {
                keys.add(102);
            }
            if (d == Integer.parseInt("90", 16)) {
                keys.add(103);
            }
            if (d == Integer.parseInt("88", 16)) {
                keys.add(104);
            }
            if (d == Integer.parseInt("a0", 16)) {
                keys.add(105);
            }
            if (d == Integer.parseInt("c0", 16)) {
                keys.add(106);
            }
        }

        // With no key found, including for any device mode other than 0, 1 or 2, the method
        // returns with waitingBind still true and the overlay still shown.
        if (keys.size() == 0) {
            return;
        }

        // The key goes to the slot that was chosen by the button press that started the wait.
        switch (bindSlot) {
            case 1:
                CFGSubPropertyJSLinkKey subPropertyJSLinkKey1 = new CFGSubPropertyJSLinkKey();
                subPropertyJSLinkKey1.key_id = keys.get(0);
                subPropertyJSLinkKey1.key = KeyCodeHelper.getKeyName(keys.get(0));
                // A new link key starts at radius 63. saveProperty replaces that with the value
                // from the panel's slider or label, so the slider setting is what gets saved.
                subPropertyJSLinkKey1.radius = 63;
                linkKeys.put(1, subPropertyJSLinkKey1);

                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_value_1)).setVisibility(View.VISIBLE);
                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_value_1)).setBackgroundResource(KeyCodeHelper.getKeyBackground(keys.get(0), deviceName));
                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_button_1)).setText(context.getString(R.string.str_lib_text_315));
                break;
            case 2:
                CFGSubPropertyJSLinkKey subPropertyJSLinkKey2 = new CFGSubPropertyJSLinkKey();
                subPropertyJSLinkKey2.key_id = keys.get(0);
                subPropertyJSLinkKey2.key = KeyCodeHelper.getKeyName(keys.get(0));
                subPropertyJSLinkKey2.radius = 63;
                // Rebinding slot 2 replaces any earlier entry in linkKeys for that slot.
                linkKeys.put(2, subPropertyJSLinkKey2);

                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_value_2)).setVisibility(View.VISIBLE);
                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_value_2)).setBackgroundResource(KeyCodeHelper.getKeyBackground(keys.get(0), deviceName));
                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_button_2)).setText(context.getString(R.string.str_lib_text_315));
                break;
            case 3:
                // The shield key is written straight onto the property object, like the delete
                // button that clears it.
                this.property.shield_key = new CFGSubPropertyKey();
                this.property.shield_key.key_id = keys.get(0);
                this.property.shield_key.key = KeyCodeHelper.getKeyName(keys.get(0));

                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_value_3)).setVisibility(View.VISIBLE);
                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_value_3)).setBackgroundResource(KeyCodeHelper.getKeyBackground(keys.get(0), deviceName));
                ((TextView) panelMap.get(currentType + 1).findViewById(R.id.key_button_3)).setText(context.getString(R.string.str_lib_text_315));
                break;
        }

        // The wait ends only after a key is bound; bindSlot keeps its value until the next button
        // press.
        waitingBind = false;
        waitClickLayout.setVisibility(View.GONE);
    }
}

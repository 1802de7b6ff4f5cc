/*
 * Shows a floating window for setting how one controller key behaves, or the macro bound to it,
 * and hands the result to the caller's Handler. Three list views pick a group and a row, and that
 * pair names a settings panel that is built on first use and kept in expandLayoutMap. The
 * constructor attaches the window and fills the lists; initData then restores a saved config into
 * the panels and replays list clicks so the matching panel opens. submitKey reads the panels back
 * and posts message 101. Macros are edited in MacroFloatWindow, which answers through
 * macroHandler, and a macro's stop key is captured from packets delivered on the event bus.
 */
package com.tormeren.float_window.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormeren.BluetoothUtils;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.cfg.RemoteReporter;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGSubPropertyMacro;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.float_window.R;
import com.tencent.bugly.crashreport.CrashReport;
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
 * Implements View.OnClickListener only for the cancel and ok texts, the key display toggle and the
 * notice close button. List rows, seek bars, plus/minus buttons and checkboxes use lambdas or
 * anonymous listeners instead. advancedMode is fixed at construction and chooses between the
 * Normal and Advanced name tables. It also moves the macro menu from first-level group 4 to group
 * 5, and it turns panel 51 from a macro panel into a cursor control panel. Each instance is used
 * once: construction attaches the window and joins the event bus, and destroyWindow undoes both.
 */
public class FloatingKeySettingView implements View.OnClickListener {
    /**
     * Set in initViews and cleared by destroyWindow after the root view has been removed from it.
     */
    private WindowManager windowManager;
    private Context context;
    /**
     * Caller-owned handler that receives every message this overlay emits. These are what 101 with
     * the built CFGPropertyKey or CFGPropertyMacro in obj, what 110 when the window hides for the
     * macro editor, and what 111 on cancel or when the editor returns a macro.
     */
    private Handler uiHandler;
    /**
     * Variant selector, read as 0, 1 or 2. It hides some first- and second-level rows, swaps some
     * second-level labels in fillAdapters, changes the layout of panels 22 and 51, picks the
     * packet decoding in handleKeyPacket and is passed to KeyCodeHelper.getKeyId.
     */
    private int panelType = 0;
    // 高级模式
    private final boolean advancedMode;
    /**
     * Only passed to CfgValidator.isLegacyPackage. When that returns true, row 1 of group 0, the
     * whole third list and the gua bar on panel 22 show the str_lib_text_238 notice instead of
     * working.
     */
    private final String profileKey;
    /**
     * Passed to BluetoothUtils.getDeviceType to swap texts on panels 34 and 35, to
     * KeyCodeHelper.getKeyBackground for stop-key images, and to every MacroFloatWindow that is
     * opened.
     */
    private final String deviceName;

    /**
     * obj is the saved configuration to show: a CFGPropertyKey, a CFGPropertyMacro, or anything
     * else for a blank key. useDefaults skips restoring its values, but initData still takes the
     * title and the key id from obj. The order matters. The window and views come first. Panel 11
     * is built because group 0 row 0 is the default selection. The lists are filled before
     * initData replays clicks on them.
     */
    public FloatingKeySettingView(Context context, Handler uiHandler, Object obj, boolean useDefaults, boolean advancedMode, int type, String floatKey, String deviceName) {
        this.context = context;
        this.uiHandler = uiHandler;
        this.advancedMode = advancedMode;
        this.panelType = type;
        this.profileKey = floatKey;
        this.deviceName = deviceName;
        initViews();
        createPanel(SLOT_11);
        fillAdapters();
        initDataSafely(obj, useDefaults);
        // Paired with onFloatWindowClosed in hideWindow and destroyWindow; showWindow repeats this
        // open notice when the window comes back.
        CfgValidator.onFloatWindowOpened(context);
        //事件订阅
        registerEventBus();
    }

    protected void registerEventBus() {
        // The isRegistered check means a second call never registers the same instance twice.
        if (!HermesEventBus.getDefault().isRegistered(this)) {
            HermesEventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        // Called from destroyWindow; after it, handleKeyPacket no longer receives packets.
        HermesEventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so handleKeyPacket can change views directly. Only
     * BluetoothDeviceOperateEvent is handled; other BaseDeviceEvent subtypes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothDeviceOperateEvent) {
            BluetoothDeviceOperateEvent key = (BluetoothDeviceOperateEvent) event;
            // The raw packet bytes go straight to handleKeyPacket, which ignores them unless a
            // stop-key capture is running.
            handleKeyPacket(key.value);
        }
    }

    /*--------------------------引导页面逻辑--------------------------*/
    @SuppressLint("ClickableViewAccessibility")
    private void initGuide() {
        // The flag is a static on FloatingSettingView that is shared across instances, and the
        // finish button below clears it. While it is false, none of the guide views are looked up,
        // and the guide fields stay null.
        if (!FloatingSettingView.guideActive)
            return;

        // Every guide overlay starts visible, and each one is hidden separately by its own
        // listener below.
        guideLayout = rootLayout.findViewById(R.id.layout_guide);
        guideLayout.setVisibility(View.VISIBLE);
        guideListLayout = rootLayout.findViewById(R.id.layout_guide_listview);
        guideButtonLayout = rootLayout.findViewById(R.id.layout_guide_button);
        guideNoticeLayout = rootLayout.findViewById(R.id.layout_guide_notice);
        guideFinishLayout = rootLayout.findViewById(R.id.layout_guide_finish);

        guideListLayout.setVisibility(View.VISIBLE);
        guideButtonLayout.setVisibility(View.VISIBLE);
        guideNoticeLayout.setVisibility(View.VISIBLE);
        guideFinishLayout.setVisibility(View.VISIBLE);

        // 触摸后隐藏引导，事件不消费
        guideListLayout.setOnTouchListener((v, event) -> {
            // Touching the list overlay also hides the notice overlay. The button overlay stays up
            // until it is touched itself, and the finish layout stays until it is clicked.
            guideListLayout.setVisibility(View.INVISIBLE);
            guideNoticeLayout.setVisibility(View.INVISIBLE);
            return false;
        });
        guideButtonLayout.setOnTouchListener((v, event) -> {
            guideButtonLayout.setVisibility(View.INVISIBLE);
            return false;
        });

        TextView guideTextView = (TextView) rootLayout.findViewById(R.id.layout_guide_tv);
        String firstString = context.getString(R.string.str_lib_text_416);
        String secondString = context.getString(R.string.str_lib_text_417);
        // The second string is coloured from index firstString.length() to the end of the combined
        // text. For example, a five-character first part and a three-character second part give a
        // span covering indices 5 to 8.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(firstString + secondString);
        spannableBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.lib_color_8)), firstString.length(), (firstString + secondString).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        guideTextView.setText(spannableBuilder);

        guideFinishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.INVISIBLE);
                // Clearing the shared flag keeps later initGuide calls, in this or another
                // instance, from showing the guide again.
                FloatingSettingView.guideActive = false;
                SharedPreferences sp = context.getSharedPreferences("sp_main", Context.MODE_PRIVATE);
                // A stored 0 means the guide was never completed, so 'skip3' is reported only the
                // first time. Any later finish sees the stored 2 and reports nothing.
                if (sp.getInt("is_finish_settingconfig_guide", 0) == 0) {
                    RemoteReporter.reportGuide("skip3");
                }
                // commit writes synchronously before the click handler returns.
                sp.edit().putInt("is_finish_settingconfig_guide", 2).commit();
            }
        });
    }

    /*--------------------------引导页面逻辑--------------------------*/


    /*--------------------------界面初始化开始--------------------------*/
    private AutoRelativeLayout rootLayout;//根部局
    private TextView titleText;//标题文字
    private TextView cancelText;//取消
    private TextView okText; //确定

    private View keyDisplayStateView; //显示状态View
    private ImageView keyDisplayStateImage;//显示状态图像
    private TextView keyDisplayStateText;//显示状态文字
    /**
     * Sent as CFGPropertyKey.show, which is 1 when true and 0 when false. The keyDisplayStateView
     * click flips it, and initData primes it so that a performClick ends on the saved state.
     */
    private boolean displayVisible = true;//按键是否显示

    private View questionLayout;//提示布局
    private TextView questionDesc; //提示文字
    private Button questionCloseButton;//关闭按钮

    /**
     * Shown while waitingForStopKey is true; clicking it cancels the capture.
     */
    private View waitClickLayout;//等待按键布局

    /**
     * Parent of every panel built by createPanel. All panels are stacked here, and showPanel keeps
     * only currentPanel visible.
     */
    private AutoRelativeLayout contentLayout; //内容区

    /**
     * The three lists share FirstItemAdapter. Its highlight, hideItem and showItem calls take row
     * positions, and hidden rows keep their positions.
     */
    private ListView firstListView;//一级列表
    private FirstItemAdapter firstAdapter;//一级列表显示
    /**
     * Filled once by fillAdapters and never changed afterwards; panelType only hides rows through
     * the adapter.
     */
    private List<String> firstItems = new ArrayList<>();

    private ListView secondListView;//二级列表
    private FirstItemAdapter secondAdapter;//二级列表显示
    /**
     * Cleared and refilled by first- and third-level clicks, each followed by
     * secondAdapter.notifyDataSetChanged. Its row positions are what selectedSecond and the panel
     * ids refer to.
     */
    private List<String> secondItems = new ArrayList<>();

    private ListView thirdListView; //三级列表
    private FirstItemAdapter thirdAdapter;//三级列表显示
    private List<String> thirdItems = new ArrayList<>();


    /**
     * 以下是列表初始化设置
     */
    private int[] firstLevelNamesNormal = new int[]{
            R.string.str_lib_text_327, R.string.str_lib_text_328, R.string.str_lib_text_329, R.string.str_lib_text_163
    };

    /**
     * Holds the same four rows as the normal table plus a fifth row, cursor_control. In advanced
     * mode, group 4 is therefore cursor control, and the macro menu reached from the third list is
     * counted as group 5.
     */
    private int[] firstLevelNamesAdvanced = new int[]{
            R.string.str_lib_text_327, R.string.str_lib_text_328, R.string.str_lib_text_329, R.string.str_lib_text_163, R.string.cursor_control
    };

    /**
     * Row i lists the second-level labels for first-level group i, and row 4 is also what the
     * third (macro) list loads in both modes. A second-level position plus one becomes the units
     * digit of a panel id, so group 3 position 5 opens panel 46. fillAdapters overwrites some
     * entries depending on panelType, so these arrays are per-instance state.
     */
    private int[][] secondLevelNamesNormal = new int[][]{
            {R.string.str_lib_text_330, R.string.str_lib_text_331, R.string.str_lib_text_332, R.string.str_lib_text_333, R.string.str_lib_text_334, R.string.str_lib_text_335},
            {R.string.str_lib_text_336, R.string.str_lib_text_165, R.string.str_lib_text_337},
            {R.string.str_lib_text_166, R.string.str_lib_text_167, R.string.str_lib_text_338, R.string.str_lib_text_339, R.string.str_lib_text_340, R.string.str_lib_text_341},
            {R.string.str_lib_text_342, R.string.str_lib_text_343, R.string.str_lib_text_344, R.string.str_lib_text_345, R.string.str_lib_text_346, R.string.str_lib_text_347, R.string.str_lib_text_348, R.string.str_lib_text_349},
            {R.string.str_lib_text_350, R.string.str_lib_text_351, R.string.str_lib_text_352,
            }
    };

    /**
     * Row 0 has three entries where the normal table has six, and its index 2 uses the same string
     * as normal index 5. That is why onSecondListItemClick turns panel 13 into 16 and submitKey
     * turns position 2 into case 5. Row 4 holds only cursor_control, which opens panel 51.
     */
    private int[][] secondLevelNamesAdvanced = new int[][]{
            {R.string.str_lib_text_330, R.string.str_lib_text_331, R.string.str_lib_text_335},
            {R.string.str_lib_text_336, R.string.str_lib_text_165, R.string.str_lib_text_174},
            {R.string.str_lib_text_166, R.string.str_lib_text_167, R.string.str_lib_text_338, R.string.str_lib_text_339, R.string.str_lib_text_340, R.string.str_lib_text_341},
            {R.string.str_lib_text_342, R.string.str_lib_text_343, R.string.str_lib_text_344, R.string.str_lib_text_345, R.string.str_lib_text_346, R.string.str_lib_text_347, R.string.str_lib_text_348, R.string.str_lib_text_349},
            {R.string.cursor_control}
    };


    /**
     * The third list has a single entry. Clicking it switches the second list to the macro types
     * in secondLevelNamesNormal[4].
     */
    private int[] thirdLevelNames = new int[]{R.string.str_lib_text_353};

    // 占位数组
    private int[] recylerGon = new int[]{};


    /**
     * Besides the real first-level rows, this holds 4 (normal) or 5 (advanced) after a third-list
     * click. Those values select the macro branches in onSecondListItemClick and submitKey.
     */
    private int selectedFirst = 0;//一级列表被选中
    /**
     * Last second-level position clicked. submitKey may rewrite it for advanced group 0, and the
     * new value stays stored.
     */
    private int selectedSecond = 0;//第二级列表被选中

    /**
     * True until the first first-level click. That click skips the automatic default second-level
     * click, so the row replayed by initData 300 ms later is not overridden by row 0.
     */
    private boolean selectSame = true;
    /**
     * Every panel created so far, in creation order; initData walks it to reset each one to its
     * defaults.
     */
    private ArrayList<ExpandRelativeLayout> expandLayouts = new ArrayList<>();
    /**
     * Maps a panel id to its panel. A missing key means the panel has not been built yet, and
     * showPanel, initData and createPanel callers check for that and build it on demand.
     */
    private Map<Integer, ExpandRelativeLayout> expandLayoutMap = new HashMap<>();

    /**
     * Null until a macro config is loaded, a macro button is pressed or a stop key is captured.
     * submitKey refuses to send it while it has no steps.
     */
    private CFGPropertyMacro currentMacro = null; //宏配置信息
    /**
     * Key id taken from the config in initData. It is written into new macros as key_id, and a
     * captured stop key equal to it is rejected.
     */
    private int currentKeyId = 0; //当前按键
    /**
     * Editor currently open, or null. Each edit click dismisses the previous editor before opening
     * a new one.
     */
    private MacroFloatWindow macroEditor = null; //宏编辑页面

    /**
     * Gate for handleKeyPacket: packets are ignored unless this is true. Only the two stop-key
     * buttons set it, and it is cleared by a successful capture or by clicking the wait overlay.
     */
    private boolean waitingForStopKey = false;


    /*--------------------- 引导页面 开始 ---------------------*/
    private View guideLayout = null;// 引导图布局  主布局
    private View guideListLayout = null;// 引导列表布局
    private View guideButtonLayout = null;// 引导按钮布局
    private View guideNoticeLayout = null;// 引导提示布局
    private View guideFinishLayout = null;// 引导完成布局
    /*--------------------- 引导页面 结束 ---------------------*/

    private int guaValue = 0;
    /**
     * Panel ids. The tens digit is the first-level group plus one and the units digit is the
     * second-level position plus one, so SLOT_43 is group 3, position 2. They serve as view ids
     * set in createPanel, as expandLayoutMap keys and as the switch values in createPanel and
     * setupPanelControls, so each number must agree in all these places.
     */
    private int SLOT_11 = 11;
    private int SLOT_12 = 12;
    private int SLOT_13 = 13;
    private int SLOT_14 = 14;
    private int SLOT_15 = 15;
    private int SLOT_16 = 16;
    private int SLOT_21 = 21;
    private int SLOT_22 = 22;
    private int SLOT_23 = 23;
    private int SLOT_24 = 24;
    private int SLOT_31 = 31;
    private int SLOT_32 = 32;
    private int SLOT_33 = 33;
    private int SLOT_34 = 34;
    private int SLOT_35 = 35;
    private int SLOT_36 = 36;
    private int SLOT_41 = 41;
    private int SLOT_42 = 42;
    private int SLOT_43 = 43;
    private int SLOT_44 = 44;
    private int SLOT_45 = 45;
    private int SLOT_46 = 46;
    private int SLOT_47 = 47;
    private int SLOT_48 = 48;
    /**
     * 51 and 61 depart from the rule. 51 is the normal-mode macro panel or the advanced cursor
     * control panel, and 61 is the advanced macro panel.
     */
    private int SLOT_51 = 51;
    private int SLOT_61 = 61;

    /**
     * Count label on whichever macro panel was built last, 51 or 61. It stays null until one
     * exists, which resetMacroUi checks for.
     */
    private TextView macroNumber;
    /**
     * 当前显示的面板
     */
    private View currentPanel = null;

    // 宏编辑页面回传的消息
    Handler macroHandler = new Handler(Looper.myLooper()) {
        // The Handler is bound to the Looper of the thread running the constructor, so the overlay
        // must be built on a thread that has one. MacroFloatWindow reports back through it.
        @Override
        public void handleMessage(Message msg) {
            // what 0 brings back the edited macro and runs the full return path. what 1 only
            // dismisses the editor and does not re-show this window.
            switch (msg.what) {
                case 0:
                    // 1.释放宏编辑浮窗
                    releaseMacroEditor();
                    // 2.显示当前按键设置页
                    showWindow();
                    // Sends 111, the same value the cancel button sends. It answers the 110 that
                    // was sent when the editor opened.
                    uiHandler.sendEmptyMessage(111);
                    //先清空上一次宏的显示
                    resetMacroUi();
                    //更新宏显示
                    if (msg.obj instanceof CFGPropertyMacro) {
                        // Only a CFGPropertyMacro payload replaces currentMacro; any other payload
                        // keeps the macro that was handed to the editor.
                        currentMacro = (CFGPropertyMacro) msg.obj;
                    }
                    // Shows the step count followed by the str_lib_text_355 string; for example,
                    // three steps show as '3' plus that string.
                    macroNumber.setText(currentMacro.macro_keys.size() + context.getString(R.string.str_lib_text_355));
                    // 3.数据提交
                    try {
                        // Submitting at once means a returned macro is normally sent as message
                        // 101, and the window, just shown above, is hidden again by submitKey.
                        submitKey();
                    } catch (Exception e) {
                        LogHelper.logError(e, "");
                        CrashReport.postCatchedException(e);
                    }
                    break;
                case 1:
                    // The editor closes without a result, and this window stays hidden until the
                    // caller shows it.
                    releaseMacroEditor();
                    break;
                default:
                    break;
            }

        }
    };


    private void initViews() {
        // Inflated without a parent and attached directly to the window manager at the end of this
        // method, so the overlay is on screen as soon as the constructor runs.
        rootLayout = (AutoRelativeLayout) View.inflate(context, R.layout.service_floating_setting_key, null);

        waitClickLayout = rootLayout.findViewById(R.id.layout_wait_click);
        ((TextView) waitClickLayout.findViewById(R.id.wait_click_text)).setText(KeyCodeHelper.getWaitClickText(context));
        // Clicking the wait overlay abandons a stop-key capture.
        waitClickLayout.setOnClickListener(view -> cancelWaitClick(view));
        titleText = (TextView) rootLayout.findViewById(R.id.tv_title);
        cancelText = (TextView) rootLayout.findViewById(R.id.tv_cancel);
        okText = (TextView) rootLayout.findViewById(R.id.tv_ok);
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
        keyDisplayStateView = rootLayout.findViewById(R.id.key_display_state);
        keyDisplayStateImage = (ImageView) rootLayout.findViewById(R.id.key_display_state_image);
        keyDisplayStateText = (TextView) rootLayout.findViewById(R.id.key_display_state_text);
        keyDisplayStateView.setOnClickListener(this);
        questionLayout = rootLayout.findViewById(R.id.layout_question);
        questionDesc = (TextView) rootLayout.findViewById(R.id.question_desc);
        questionCloseButton = (Button) rootLayout.findViewById(R.id.layout_question_close);
        questionCloseButton.setOnClickListener(this);
        contentLayout = (AutoRelativeLayout) rootLayout.findViewById(R.id.layout_relativeLayout);
        firstListView = (ListView) rootLayout.findViewById(R.id.listview_1);
        secondListView = (ListView) rootLayout.findViewById(R.id.listview_2);
        thirdListView = (ListView) rootLayout.findViewById(R.id.listview_3);


        /**
         * 初始化适配器
         */
        firstAdapter = new FirstItemAdapter(context, firstListView, firstItems, 1);
        secondAdapter = new FirstItemAdapter(context, secondListView, secondItems, 2);
        thirdAdapter = new FirstItemAdapter(context, thirdListView, thirdItems, 1);

        firstListView.setAdapter(firstAdapter);
        secondListView.setAdapter(secondAdapter);
        thirdListView.setAdapter(thirdAdapter);

        // 一级列表
        firstListView.setOnItemClickListener((parent, view, position, id) -> onFirstListItemClick(parent, view, position, id));
        // 二级列表
        secondListView.setOnItemClickListener((parent, view, position, id) -> onSecondListItemClick(parent, view, position, id));
        // 三级列表
        thirdListView.setOnItemClickListener((parent, view, position, id) -> onThirdListItemClick(parent, view, position, id));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Layout params come from FloatWindowParamManager. The view is removed again only in
        // destroyWindow; hideWindow just changes its visibility.
        windowManager.addView(rootLayout, FloatWindowParamManager.getFloatLayoutParam(true, true));
    }

    private void cancelWaitClick(View v) {
        // Once the flag is cleared, handleKeyPacket ignores packets that arrive after the user
        // gives up.
        waitingForStopKey = false;
        waitClickLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the second list for the clicked group and applies the panelType-specific row
     * hiding. Except on the very first call, it then posts a click on the default second-level
     * row, and that click shows the panel; this method shows none itself.
     */
    private void onFirstListItemClick(AdapterView<?> parent, View view, int position, long id) {
        //清空三级列表高亮和二级菜单
        thirdAdapter.highlight(100);
        secondItems.clear();
        //一级列表高亮
        firstAdapter.highlight(position);
        //不同的模式配置二级列表
        if (advancedMode) {
            // The same group index selects the row in both tables. In advanced mode, position can
            // be 0 to 4 from the five first-level rows.
            for (int i = 0; i < secondLevelNamesAdvanced[position].length; i++) {
                String string_second_T = context.getString(secondLevelNamesAdvanced[position][i]);
                LogHelper.logWithoutTag("flydigitest string_second_T[position][i])" + context.getString(secondLevelNamesAdvanced[position][i]));
                secondItems.add(string_second_T);
            }
            // In advanced mode, group 1 gets one extra trailing row unless panelType is 2. That
            // gives four rows, and position 3 then opens panel 24, which submits as type 11.
            if (position == 1) {
                if (panelType != 2) {
                    String rightVisualJsTxt = context.getString(R.string.str_lib_text_432);
                    secondItems.add(rightVisualJsTxt);
                }
            }
        } else {
            for (int i = 0; i < secondLevelNamesNormal[position].length; i++) {
                String string_second_T = context.getString(secondLevelNamesNormal[position][i]);
                secondItems.add(string_second_T);
            }
        }

        selectedFirst = position;
        secondAdapter.notifyDataSetChanged();
        //先全部显示，再按面板类型隐藏部分项
        for (int i = 0; i < secondItems.size(); i++) {
            LogHelper.logWithoutTag("flydigitest listview_2 rrr:" + secondAdapter.getCount());
            secondAdapter.showItem(i);
        }

        // Rows hidden per variant: with panelType 2 in group 2, advanced mode keeps rows 0, 3 and
        // 4, and normal mode keeps only row 0. With panelType 1 in group 1, row 0 goes, and so
        // does row 2 in normal mode. Hidden rows stay in secondItems, so positions keep their
        // meaning.
        if (panelType == 2 && selectedFirst == 2) {
            LogHelper.logWithoutTag("flydigitest listview_2 111");
            if (advancedMode) {
                LogHelper.logWithoutTag("flydigitest listview_2 222:" + secondAdapter.getCount());
                secondAdapter.hideItem(1);
                secondAdapter.hideItem(2);
                secondAdapter.hideItem(5);
            } else {
                LogHelper.logWithoutTag("flydigitest listview_2 333:" + secondAdapter.getCount());
                secondAdapter.hideItem(1);
                secondAdapter.hideItem(2);
                secondAdapter.hideItem(3);
                secondAdapter.hideItem(4);
                secondAdapter.hideItem(5);
            }
        } else if (panelType == 1 && selectedFirst == 1) {
            LogHelper.logWithoutTag("flydigitest listview_2 444");
            if (!advancedMode) {
                secondAdapter.hideItem(0);
                secondAdapter.hideItem(2);
            } else {
                secondAdapter.hideItem(0);
            }
        } else {
            LogHelper.logWithoutTag("flydigitest listview_2 555");
            for (int i = 0; i < secondItems.size(); i++) {
                LogHelper.logWithoutTag("flydigitest listview_2 666:" + secondAdapter.getCount());
                secondAdapter.showItem(i);
            }
        }
        //第二列表默认高亮处理，首次不自动点击
        if (selectSame) {
            selectSame = false;
        } else {
            // Posted so the click runs after the list has handled the new data, rather than inside
            // this click callback.
            secondListView.post(() -> selectSecondListDefault());
        }
    }

    /**
     * Clicks row 1 when panelType 1 is in group 1, because row 0 is hidden there; otherwise it
     * clicks row 0. getView with a null parent builds a throwaway row just to pass to
     * performItemClick.
     */
    private void selectSecondListDefault() {
        if (panelType == 1 && selectedFirst == 1) {
            secondListView.performItemClick(secondListView.getAdapter().getView(1, null, null), 1, secondListView.getItemIdAtPosition(1));
        } else {
            secondListView.performItemClick(secondListView.getAdapter().getView(0, null, null), 0, secondListView.getItemIdAtPosition(0));
        }
    }

    /**
     * Records the position, reapplies the row hiding and shows the matching panel. The legacy
     * check returns before selectedSecond changes, so a blocked click leaves the earlier selection
     * and panel in place.
     */
    private void onSecondListItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (CfgValidator.isLegacyPackage(profileKey) && selectedFirst == 0 && position == 1) {
            questionDesc.setText(context.getString(R.string.str_lib_text_238));
            questionLayout.setVisibility(View.VISIBLE);
            return;
        }
        LogHelper.logWithoutTag("flydigitest listview_2 000");
        selectedSecond = position;
        secondAdapter.highlight(position);

        //先全部显示，再按面板类型隐藏部分项
        for (int i = 0; i < secondItems.size(); i++) {
            LogHelper.logWithoutTag("flydigitest listview_2 rrr:" + secondAdapter.getCount());
            secondAdapter.showItem(i);
        }

        if (panelType == 2 && selectedFirst == 2) {
            LogHelper.logWithoutTag("flydigitest listview_2 111");
            if (advancedMode) {
                LogHelper.logWithoutTag("flydigitest listview_2 222:" + secondAdapter.getCount());
                secondAdapter.hideItem(1);
                secondAdapter.hideItem(2);
                secondAdapter.hideItem(5);
            } else {
                LogHelper.logWithoutTag("flydigitest listview_2 333:" + secondAdapter.getCount());
                secondAdapter.hideItem(1);
                secondAdapter.hideItem(2);
                secondAdapter.hideItem(3);
                secondAdapter.hideItem(4);
                secondAdapter.hideItem(5);
            }
        } else if (panelType == 1 && selectedFirst == 1) {
            LogHelper.logWithoutTag("flydigitest listview_2 444");
            if (!advancedMode) {
                secondAdapter.hideItem(0);
                secondAdapter.hideItem(2);
            } else {
                secondAdapter.hideItem(0);
            }
        } else {
            LogHelper.logWithoutTag("flydigitest listview_2 555");
            for (int i = 0; i < secondItems.size(); i++) {
                LogHelper.logWithoutTag("flydigitest listview_2 666:" + secondAdapter.getCount());
                secondAdapter.showItem(i);
            }
        }
        LogHelper.logWithoutTag("flydigitest listview_2 777" + secondItems.size());
        // Macro menus are reached only from the third list, which sets selectedFirst to 4 (normal)
        // or 5 (advanced). These branches therefore show the macro panel for any row, and
        // submitKey reads the macro type from selectedSecond.
        if (selectedFirst == 4 && !advancedMode) {
            // 宏显示
            LogHelper.logWithoutTag("flydigitest listview_2 888" + secondItems.size());
            showPanel(51);
            // Macros are sent without a show flag, so the display toggle is hidden while a macro
            // panel is open and shown again for every other panel.
            keyDisplayStateView.setVisibility(View.GONE);
        } else if (selectedFirst == 5 && advancedMode) {
            // 宏显示
            LogHelper.logWithoutTag("flydigitest listview_2 999" + secondItems.size());
            showPanel(61);
            keyDisplayStateView.setVisibility(View.GONE);
        } else {
            LogHelper.logWithoutTag("flydigitest listview_2 aaa" + secondItems.size());
            // For example, group 3 position 5 gives (3+1)*10 + (5+1) = 46, and advanced group 4
            // position 0 gives 51, the cursor control panel.
            int idLayout = (selectedFirst + 1) * 10 + (position + 1);
            // Advanced group 0 has only three rows, and its row 2 matches normal row 5. Its id 13
            // becomes 16, so it opens the same panel that normal group 0 position 5 opens.
            if (advancedMode && idLayout == 13) {
                idLayout += 3;
            }
            LogHelper.logWithoutTag("flydigitest listview_2 idLayout:" + idLayout);
            showPanel(idLayout);
            keyDisplayStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the second list to the macro types in secondLevelNamesNormal[4] in both modes and
     * marks the macro group. It then posts a click on row 0, which makes onSecondListItemClick
     * show panel 51 or 61.
     */
    private void onThirdListItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (CfgValidator.isLegacyPackage(profileKey)) {
            questionDesc.setText(context.getString(R.string.str_lib_text_238));
            questionLayout.setVisibility(View.VISIBLE);
            return;
        }

        // 100 is beyond every first-level row; it is passed so that no first-level row stays
        // highlighted while the macro menu is in use.
        firstAdapter.highlight(100);
        //二级列表自动刷新
        if (advancedMode) {
            selectedFirst = 5;
        } else {
            selectedFirst = 4;
        }

        secondItems.clear();
        for (int i = 0; i < secondLevelNamesNormal[4].length; i++) {
            String string_second_T = context.getString(secondLevelNamesNormal[4][i]);
            secondItems.add(string_second_T);
        }

        secondAdapter.notifyDataSetChanged();
        // Posted so the click sees the refreshed second list. Because no row hiding applies to
        // groups 4 and 5, row 0 is always visible here.
        secondListView.post(() -> clickSecondListFirst());
        //三级列表高亮
        thirdAdapter.highlight(position);
    }

    /**
     * Clicks row 0, the first macro type, using a throwaway row view.
     */
    private void clickSecondListFirst() {
        secondListView.performItemClick(secondListView.getAdapter().getView(0, null, null), 0, secondListView.getItemIdAtPosition(0));
    }

    /**
     * 创建对应的布局并初始化控件
     *
     * @param idLayout
     */
    private void createPanel(int idLayout) {
        // Each case inflates a layout, hides the rows this id does not use, sets its texts, then
        // adds the panel to contentLayout, expandLayouts and expandLayoutMap under the id it also
        // gets as its view id. An id with no case adds nothing, and setupPanelControls then
        // returns on the null lookup. Calling this twice for one id would add a second view and
        // replace the map entry, which is why callers check the map first.
        ExpandRelativeLayout expandRelativeLayout;

        switch (idLayout) {
            case 11:
                // Panels 11, 16, 24, 34 and 36 hide the whole layout_two_bar block, so only the
                // description text shows and submit reads no bar values for them.
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_11);
                expandRelativeLayout.findViewById(R.id.layout_two_bar).setVisibility(View.GONE);
                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(11, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(11).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_201));
                break;
            case 12:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_12);

                // Only the first bar row remains on panel 12; the second bar, the lock and both
                // tip rows are hidden.
                expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_89));

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(12, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(12).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_202));
                break;
            case 13:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_13);

                expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_356));
                // unit_1 is shown because setupPanelControls displays this bar scaled by 0.04
                // rather than as a raw integer.
                expandRelativeLayout.findViewById(R.id.unit_1).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(13, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(13).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_203));
                break;
            case 14:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_14);

                expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_356));
                expandRelativeLayout.findViewById(R.id.unit_1).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(14, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(14).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_204));
                break;
            case 15:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_15);

                expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_356));
                expandRelativeLayout.findViewById(R.id.unit_1).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(15, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(15).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_229));
                break;
            case 16:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_16);
                expandRelativeLayout.findViewById(R.id.layout_two_bar).setVisibility(View.GONE);
                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(16, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(16).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_230));
                break;
            case 21:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_21);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_142));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_140));

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(21, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(21).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_205));

                // Advanced mode adds a right-stick association option that starts checked, with X
                // and Y bars of 0 to 255 starting at 40 and 20. Its checkbox gets a dedicated
                // listener here, and setupPanelControls skips binding slot 21's checkbox so this
                // listener stays in place.
                if (advancedMode) {
                    // 右摇杆映射
                    expandRelativeLayout.findViewById(R.id.layout_checkbox_3).setVisibility(View.VISIBLE);
                    // 帮助
                    expandRelativeLayout.findViewById(R.id.question_right_joystick_association).setOnClickListener(v -> showRightJoystickNotice(v));
                    // 右摇杆映射父布局
                    expandLayoutMap.get(SLOT_21).findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
                    // On slot 21, value_3 is 0 while the association box is checked and 1 while it
                    // is not; submitKey sends it as sub_type.
                    expandLayoutMap.get(SLOT_21).setValue_3(0);
                    // 右摇杆映射名称
                    ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_name)).setText(context.getString(R.string.str_lib_text_357));

                    ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_x)).setText("0");
                    ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_y)).setText("0");

                    // 右摇杆勾选框设置默认值,勾选的状态
                    ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image)).setTag(true);
                    ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);

                    ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_x)).setMax(255);
                    ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_y)).setMax(255);
                    ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(40);
                    ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(40));
                    ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(20);
                    ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_y)).setText(String.valueOf(20));

                    expandLayoutMap.get(SLOT_21).findViewById(R.id.text_right_joystick_associate_title).setVisibility(View.VISIBLE);
                    expandLayoutMap.get(SLOT_21).findViewById(R.id.view_divider).setVisibility(View.GONE);
                    // 右摇杆勾选框
                    ImageView rightJoystickAssociateCheckbox = (ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image);
                    rightJoystickAssociateCheckbox.setTag(true);
                    rightJoystickAssociateCheckbox.setOnClickListener(v -> toggleRightJoystickCheckbox(rightJoystickAssociateCheckbox, v));

                    expandLayoutMap.get(SLOT_21).setValue_3(0);
                }
                break;
            case 22:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_22);

                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_142));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_140));

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(22, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(22).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_206));

                // In advanced mode, panelType 1 gets no association option on panel 22. Other
                // types get the same X and Y bars as slot 21, and the checkbox also shows or hides
                // them. setupPanelControls later rebinds that checkbox to
                // toggleJoystickAssociateCheckbox, which does the same on slot 22.
                if (advancedMode) {
                    expandLayoutMap.get(SLOT_22).findViewById(R.id.text_right_joystick_associate_title).setVisibility(View.VISIBLE);
                    expandLayoutMap.get(SLOT_22).findViewById(R.id.view_divider).setVisibility(View.GONE);

                    if (panelType == 1) {
                        expandRelativeLayout.findViewById(R.id.layout_checkbox_3).setVisibility(View.GONE);
                    } else {
                        // 右摇杆映射父布局
                        expandLayoutMap.get(SLOT_22).findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
                        expandLayoutMap.get(SLOT_22).setValue_3(0);

                        ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_x)).setText("0");
                        ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_y)).setText("0");

                        // 右摇杆勾选框设置默认值,勾选的状态
                        ((ImageView) expandLayoutMap.get(SLOT_22).findViewById(R.id.checkbox_3_image)).setTag(true);
                        ((ImageView) expandLayoutMap.get(SLOT_22).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);

                        ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_x)).setMax(255);
                        ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_y)).setMax(255);
                        ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(40);
                        ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(40));
                        ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(20);
                        ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_y)).setText(String.valueOf(20));

                        // 右摇杆映射选项
                        expandRelativeLayout.findViewById(R.id.layout_checkbox_3).setVisibility(View.VISIBLE);
                        // 右摇杆映射选项帮助
                        expandRelativeLayout.findViewById(R.id.question_right_joystick_association).setOnClickListener(v -> showRightJoystickAssociateNotice(v));
                        // 右摇杆映射选项名称
                        ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.checkbox_3_name)).setText(context.getString(R.string.str_lib_text_357));

                        ExpandRelativeLayout rightJoystickLayout = expandRelativeLayout;
                        ImageView rightJoystickAssociateCheckbox = (ImageView) expandLayoutMap.get(SLOT_22).findViewById(R.id.checkbox_3_image);
                        rightJoystickAssociateCheckbox.setOnClickListener(v -> toggleSecondJoystickCheckbox(rightJoystickAssociateCheckbox, rightJoystickLayout, v));

                    }
                } else {
                    // Normal mode shows the gua row on panel 22 instead of the association option.
                    expandRelativeLayout.findViewById(R.id.layout_gua).setVisibility(View.VISIBLE);
                }
                // 锁住逻辑
                if (CfgValidator.isLegacyPackage(profileKey)) {
                    // For legacy profiles, a cover view over the gua row takes the clicks and
                    // shows the str_lib_text_238 notice instead.
                    expandRelativeLayout.findViewById(R.id.layout_gua_cover).setVisibility(View.VISIBLE);
                    expandRelativeLayout.findViewById(R.id.layout_gua_cover).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            questionDesc.setText(context.getString(R.string.str_lib_text_238));
                            questionLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    expandRelativeLayout.findViewById(R.id.layout_gua_cover).setVisibility(View.GONE);
                }
                ImageView questionGua = (ImageView) expandRelativeLayout.findViewById(R.id.question_gua);
                SeekBar seekBarGua = (SeekBar) expandRelativeLayout.findViewById(R.id.seekbar_3);
                TextView textViewGua = (TextView) expandRelativeLayout.findViewById(R.id.value_3);
                Button minusGua = (Button) expandRelativeLayout.findViewById(R.id.btn_minus_3);
                Button plusGua = (Button) expandRelativeLayout.findViewById(R.id.btn_plus_3);
                questionGua.setOnClickListener(v -> showQuestion3(v));
                plusGua.setOnClickListener(v -> incrementSeekBar(seekBarGua, v));
                minusGua.setOnClickListener(v -> decrementSeekBar(seekBarGua, v));
                // The gua bar is not stored in the panel. Its listener writes guaValue, and
                // submitKey sends that field as speedy_gua.
                seekBarGua.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        textViewGua.setText(String.valueOf(progress));
                        // Only fires on an actual change, which is why setupPanelControls and
                        // initData also assign guaValue when they set this bar.
                        guaValue = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                break;
            case 23:
                // Advanced mode builds panel 23 from the assistance-fire layout in
                // addAssistanceFireLayout, under the same id 23.
                if (advancedMode) {
                    addAssistanceFireLayout();
                } else {
                    expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                    expandRelativeLayout.setId(SLOT_23);

                    expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                    expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                    expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                    expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                    ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_86));

                    contentLayout.addView(expandRelativeLayout);
                    expandLayouts.add(expandRelativeLayout);
                    expandLayoutMap.put(23, expandRelativeLayout);
                    ((TextView) expandLayoutMap.get(23).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_232));
                }

                break;
            case 24:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_24);
                expandRelativeLayout.findViewById(R.id.layout_two_bar).setVisibility(View.GONE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(24, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(24).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_243));
                break;
            case 31:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_31);

                expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_checkbox).setVisibility(View.VISIBLE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(31, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(31).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_207));
                break;
            case 32:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_32);

                expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_checkbox).setVisibility(View.VISIBLE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));
                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(32, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(32).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_208));
                break;
            case 33:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_33);

                expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_checkbox).setVisibility(View.VISIBLE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(33, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(33).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_209));
                break;
            case 34:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_34);

                expandRelativeLayout.findViewById(R.id.layout_two_bar).setVisibility(View.GONE);
                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(34, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(34).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_210));

                // A device type of 0 from BluetoothUtils swaps panel 34's description for
                // str_lib_text_241.
                if (BluetoothUtils.getDeviceType(deviceName) == 0) {
                    ((TextView) expandRelativeLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_241));
                }
                break;
            case 35:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_35);

                expandRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                expandRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_86));

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(35, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(35).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_211));

                if (BluetoothUtils.getDeviceType(deviceName) == 0) {
                    ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_429));
                    ((TextView) expandRelativeLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_242));
                }
                ((TextView) expandLayoutMap.get(35).findViewById(R.id.checkbox_3_name)).setText(context.getString(R.string.str_lib_text_358));
                // The slot 35 checkbox toggles value_3 between 17 (checked) and 1 (unchecked), and
                // submitKey sends value_3 as js_link for type 8. The tag is first set to false and
                // then immediately to true below, so the panel starts checked with value_3 at 17.
                ImageView checkbox = (ImageView) expandLayoutMap.get(35).findViewById(R.id.checkbox_3_image);
                checkbox.setTag(false);
                checkbox.setOnClickListener(view -> toggleStopKeyCheckbox(checkbox, view));
                expandLayoutMap.get(35).setValue_3(17);
                ((ImageView) expandLayoutMap.get(35).findViewById(R.id.checkbox_3_image)).setTag(true);
                ((ImageView) expandLayoutMap.get(35).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                break;
            case 36:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_36);

                expandRelativeLayout.findViewById(R.id.layout_two_bar).setVisibility(View.GONE);
                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(36, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(36).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_212));
                break;
            case 41:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_41);

                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                expandRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(41, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(41).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_213));
                break;
            case 42:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_42);

                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                expandRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(42, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(42).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_214));
                break;
            case 43:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_43);

                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                expandRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(43, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(43).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_215));
                break;
            case 44:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_44);

                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                expandRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(44, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(44).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_216));
                break;
            case 45:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_45);

                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                expandRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(45, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(45).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_217));
                break;
            case 46:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_46);

                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                expandRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(46, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(46).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_218));
                break;
            case 47:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_47);

                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                expandRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(47, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(47).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_219));
                break;
            case 48:
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                expandRelativeLayout.setId(SLOT_48);

                expandRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) expandRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                expandRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);

                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(48, expandRelativeLayout);
                ((TextView) expandLayoutMap.get(48).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_220));
                break;
            case 51:
                //高级模式为光标控制，普通模式为宏
                if (advancedMode) {
                    // Advanced mode reuses the tool layout as cursor speed settings and shows the
                    // association bars under it. panelType 1 hides those bars and uses the
                    // keyboard-mouse notice text instead.
                    expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                    expandRelativeLayout.findViewById(R.id.layout_checkbox_3).setVisibility(View.VISIBLE);
                    expandRelativeLayout.findViewById(R.id.ll_down_check).setVisibility(View.GONE);
                    expandRelativeLayout.findViewById(R.id.view_divider).setVisibility(View.GONE);
                    expandRelativeLayout.setId(SLOT_51);

                    contentLayout.addView(expandRelativeLayout);
                    expandLayouts.add(expandRelativeLayout);
                    expandLayoutMap.put(51, expandRelativeLayout);

                    expandLayoutMap.get(51).findViewById(R.id.text_right_joystick_associate_title).setVisibility(View.GONE);
                    if (panelType == 1) {
                        expandRelativeLayout.findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.GONE);
                        ((TextView) expandRelativeLayout.findViewById(R.id.desc)).setText(R.string.cursor_control_notice_keyboard_mouse);
                    } else {
                        expandRelativeLayout.findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
                        ((TextView) expandRelativeLayout.findViewById(R.id.desc)).setText(R.string.cursor_control_notice);
                    }
                } else {
                    // Normal mode builds the macro panel, which starts hidden until showPanel
                    // reveals it.
                    expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_macro, null);
                    expandRelativeLayout.setId(SLOT_51);
                    expandRelativeLayout.setVisibility(View.GONE);
                    contentLayout.addView(expandRelativeLayout);
                    expandLayouts.add(expandRelativeLayout);
                    expandLayoutMap.put(51, expandRelativeLayout);

                    //停止按键设置
                    expandRelativeLayout.findViewById(R.id.add_stop_key).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView keyTxt = (TextView) expandLayoutMap.get(51).findViewById(R.id.value_stop_key);
                            // A hidden stop-key label means no stop key is set, so the click
                            // starts capture. Otherwise the click clears the existing stop key and
                            // resets the button text to str_lib_text_319.
                            if (keyTxt.getVisibility() == View.GONE) {
                                // From now on, handleKeyPacket takes the first key it finds in the
                                // next usable packet as the stop key.
                                waitingForStopKey = true;
                                waitClickLayout.setVisibility(View.VISIBLE);
                            } else {
                                ((TextView) expandLayoutMap.get(51).findViewById(R.id.add_stop_key)).setText(context.getString(R.string.str_lib_text_319));
                                ((TextView) expandLayoutMap.get(51).findViewById(R.id.value_stop_key)).setVisibility(View.GONE);
                                if (currentMacro == null) {
                                    currentMacro = new CFGPropertyMacro();
                                }
                                // KEY_NONE with an empty name marks the macro as having no stop key.
                                currentMacro.key_id_cancel = KeyCodeHelper.KEY_NONE;
                                currentMacro.key_cancel = "";
                            }
                        }
                    });

                    ((TextView) expandRelativeLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_226));
                    macroNumber = (TextView) expandRelativeLayout.findViewById(R.id.tv_macro_number);
                    ((Button) expandRelativeLayout.findViewById(R.id.btn_edit_macro)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (currentMacro == null) {
                                currentMacro = new CFGPropertyMacro();
                            }
                            // Refuses to start a new macro when the shared count in
                            // FloatingSettingView equals 100. A macro that already has steps can
                            // still be edited. The advanced panel's handler compares against 39.
                            if (FloatingSettingView.macroKeyCount
 == 100 && currentMacro.macro_keys.size() == 0) {
                                ToastUtils.show(context.getString(R.string.str_lib_text_295));
                                return;
                            }

                            // A new macro gets the current key id and one empty step before the
                            // editor opens, so the editor never receives an empty step list from
                            // here.
                            if (currentMacro.macro_keys.size() == 0) {
                                currentMacro.key_id = currentKeyId;
                                CFGSubPropertyMacro microKey1 = new CFGSubPropertyMacro();
                                currentMacro.macro_keys.add(microKey1);
                                if (macroEditor != null) macroEditor.dismiss();
                                macroEditor = new MacroFloatWindow(context, macroHandler, currentMacro, advancedMode, deviceName);
                            } else {
                                //进入宏编辑页面
                                if (macroEditor != null) macroEditor.dismiss();
                                //传入之前配置的数据
                                macroEditor = new MacroFloatWindow(context, macroHandler, currentMacro, advancedMode, deviceName);
                            }
                            // The overlay hides while the editor is open and sends 110 to the
                            // caller. macroHandler re-shows it only for what 0; what 1 just
                            // dismisses the editor.
                            hideWindow();
                            uiHandler.sendEmptyMessage(110);
                        }
                    });
                }
                break;
            case 61:
                //宏
                expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_macro, null);
                // The advanced macro panel uses the same layout and rules as the normal one, with
                // its handlers in onStopKeyClick and onEditMacroClick.
                expandRelativeLayout.setId(SLOT_61);
                expandRelativeLayout.setVisibility(View.GONE);
                contentLayout.addView(expandRelativeLayout);
                expandLayouts.add(expandRelativeLayout);
                expandLayoutMap.put(61, expandRelativeLayout);

                //停止按键设置
                expandRelativeLayout.findViewById(R.id.add_stop_key).setOnClickListener(view -> onStopKeyClick(view));

                ((TextView) expandRelativeLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_226));
                macroNumber = (TextView) expandRelativeLayout.findViewById(R.id.tv_macro_number);
                ((Button) expandRelativeLayout.findViewById(R.id.btn_edit_macro)).setOnClickListener(view -> onEditMacroClick(view));
                break;
        }

        // Runs for every new panel, so a freshly built panel starts hidden, with its listeners
        // bound and its default values set.
        setupPanelControls(idLayout);
    }

    // 右摇杆映射帮助
    private void showRightJoystickNotice(View v) {
        questionDesc.setText(context.getString(R.string.right_joysticks_associate_notice));
        questionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The tag holds the checked state. Unchecking stores value_3 1 and checking stores 0, always
     * on slot 21. Unlike the slot 22 toggle, the X and Y bars stay visible in both states.
     */
    private void toggleRightJoystickCheckbox(ImageView checkbox, View view) {
        if ((Boolean) checkbox.getTag()) {
            expandLayoutMap.get(SLOT_21).setValue_3(1);
            checkbox.setTag(false);
            checkbox.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
        } else {
            expandLayoutMap.get(SLOT_21).setValue_3(0);
            checkbox.setTag(true);
            checkbox.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
        }

    }

    // 右摇杆映射帮助
    private void showRightJoystickAssociateNotice(View v) {
        questionDesc.setText(context.getString(R.string.right_joysticks_associate_notice));
        questionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same tag and value_3 rule to slot 22 and also hides the X and Y bars while
     * unchecked. In advanced mode submitKey still reads their progress whether they are visible or
     * not.
     */
    private void toggleSecondJoystickCheckbox(ImageView checkbox, ExpandRelativeLayout expandRelativeLayout, View view) {
        if ((Boolean) checkbox.getTag()) {
            expandLayoutMap.get(SLOT_22).setValue_3(1);
            checkbox.setTag(false);
            checkbox.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
            //关闭滑动视图
            expandRelativeLayout.findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.GONE);
        } else {
            expandLayoutMap.get(SLOT_22).setValue_3(0);
            checkbox.setTag(true);
            checkbox.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
            //打开滑动视图
            expandRelativeLayout.findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
        }
    }

    private void showQuestion3(View v) {
        questionDesc.setText(context.getString(R.string.str_lib_text_231));
        questionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Steps up by one and stops at the bar's max. setProgress fires the bar's listener, which
     * updates the label and guaValue.
     */
    private static void incrementSeekBar(SeekBar seekBar, View v) {
        if (seekBar.getProgress() < seekBar.getMax()) {
            seekBar.setProgress(seekBar.getProgress() + 1);
        }
    }

    /**
     * Steps down by one and never goes below 0.
     */
    private static void decrementSeekBar(SeekBar seekBar, View v) {
        if (seekBar.getProgress() > 0) {
            seekBar.setProgress(seekBar.getProgress() - 1);
        }
    }

    /**
     * Toggles slot 35's value_3 between 1 (unchecked) and 17 (checked), using the tag as the
     * checked state.
     */
    private void toggleStopKeyCheckbox(ImageView checkbox, View view) {
        if ((Boolean) checkbox.getTag()) {
            expandLayoutMap.get(SLOT_35).setValue_3(1);
            checkbox.setTag(false);
            checkbox.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
        } else {
            expandLayoutMap.get(SLOT_35).setValue_3(17);
            checkbox.setTag(true);
            checkbox.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
        }
    }

    /**
     * Same as the normal-mode stop-key handler, but on panel 61. It starts capture when no stop
     * key is shown; otherwise it clears the stop key to KEY_NONE with an empty name.
     */
    private void onStopKeyClick(View view) {
        TextView keyTxt = (TextView) expandLayoutMap.get(61).findViewById(R.id.value_stop_key);
        if (keyTxt.getVisibility() == View.GONE) {
            waitingForStopKey = true;
            waitClickLayout.setVisibility(View.VISIBLE);
        } else {
            ((TextView) expandLayoutMap.get(61).findViewById(R.id.add_stop_key)).setText(context.getString(R.string.str_lib_text_319));
            ((TextView) expandLayoutMap.get(61).findViewById(R.id.value_stop_key)).setVisibility(View.GONE);
            if (currentMacro == null) {
                currentMacro = new CFGPropertyMacro();
            }
            currentMacro.key_id_cancel = KeyCodeHelper.KEY_NONE;
            currentMacro.key_cancel = "";
        }
    }

    /**
     * Advanced counterpart of the normal edit button. It refuses a new macro when
     * FloatingSettingView.macroKeyCount equals 39, seeds an empty macro with the current key and
     * one step, opens a fresh editor, hides this window and sends 110.
     */
    private void onEditMacroClick(View view) {
        if (currentMacro == null) {
            currentMacro = new CFGPropertyMacro();
        }
        if (FloatingSettingView.macroKeyCount
 == 39 && currentMacro.macro_keys.size() == 0) {
            ToastUtils.show(context.getString(R.string.max_40_marco));
            return;
        }

        if (currentMacro.macro_keys.size() == 0) {
            currentMacro.key_id = currentKeyId;
            CFGSubPropertyMacro subProperty = new CFGSubPropertyMacro();
            currentMacro.macro_keys.add(subProperty);
            if (macroEditor != null) macroEditor.dismiss();
            macroEditor = new MacroFloatWindow(context, macroHandler, currentMacro, advancedMode, deviceName);
        } else {
            //进入宏编辑页面
            if (macroEditor != null) macroEditor.dismiss();
            //传入之前配置的数据
            macroEditor = new MacroFloatWindow(context, macroHandler, currentMacro, advancedMode, deviceName);
        }
        hideWindow();
        uiHandler.sendEmptyMessage(110);
    }

    /**
     * Builds advanced panel 23 from its own layout. Its single association bar, X, runs from 0 to
     * 127 and starts at 10, and createPanel then runs setupPanelControls on it.
     */
    private void addAssistanceFireLayout() {
        ExpandRelativeLayout expandRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_assistance_fire, null);
        expandRelativeLayout.setId(SLOT_23);
        ((TextView) expandRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_142));
        ((TextView) expandRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_140));
        contentLayout.addView(expandRelativeLayout);
        expandLayouts.add(expandRelativeLayout);
        expandLayoutMap.put(23, expandRelativeLayout);
        ((TextView) expandLayoutMap.get(23).findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_231));

        expandLayoutMap.get(SLOT_23).findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
        ((SeekBar) expandLayoutMap.get(SLOT_23).findViewById(R.id.seekbar_right_joystick_associate_x)).setMax(127);
        ((SeekBar) expandLayoutMap.get(SLOT_23).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(10);
        ((TextView) expandLayoutMap.get(SLOT_23).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(10));
    }


    /**
     * 绑定布局控件事件并设置默认值
     *
     * @param idLayout
     */
    private void setupPanelControls(int idLayout) {
        // 宏页面只重置宏显示
        if (idLayout == SLOT_51 && !advancedMode || idLayout == SLOT_61) {
            // The condition reads (51 and normal mode) or 61, because && binds tighter than ||.
            // Advanced panel 51, the cursor panel, therefore goes through the full binding below.
            resetMacroUi();
            return;
        }

        // Binds every control the panel has: both main bars with their plus and minus buttons, the
        // lock, the association bars and the checkboxes. It then applies per-id ranges, starting
        // values and display units. It also hides the panel and clears the checkbox tags, so
        // calling it again, as initData does, resets a panel to its defaults. Controls the layout
        // lacks come back null and are skipped.
        final ExpandRelativeLayout expandRelativeLayout = expandLayoutMap.get(idLayout);
        // Ids that createPanel has no case for have no map entry and are skipped.
        if (expandRelativeLayout == null) return;
        expandRelativeLayout.setVisibility(View.GONE);

        // 布局上的控件
        final SeekBar seekbar_1 = (SeekBar) expandRelativeLayout.findViewById(R.id.seekbar_1);
        final TextView value_1 = (TextView) expandRelativeLayout.findViewById(R.id.value_1);
        final Button btn_minus_1 = (Button) expandRelativeLayout.findViewById(R.id.btn_minus_1);
        final Button btn_plus_1 = (Button) expandRelativeLayout.findViewById(R.id.btn_plus_1);
        final SeekBar seekbar_2 = (SeekBar) expandRelativeLayout.findViewById(R.id.seekbar_2);
        final TextView value_2 = (TextView) expandRelativeLayout.findViewById(R.id.value_2);
        final Button btn_minus_2 = (Button) expandRelativeLayout.findViewById(R.id.btn_minus_2);
        final Button btn_plus_2 = (Button) expandRelativeLayout.findViewById(R.id.btn_plus_2);
        final TextView tv_1 = (TextView) expandRelativeLayout.findViewById(R.id.tv_1);
        final TextView tv_2 = (TextView) expandRelativeLayout.findViewById(R.id.tv_2);
        final ImageView iv_locking = (ImageView) expandRelativeLayout.findViewById(R.id.iv_locking);


        // checkbox_1 drives value_3 (4 when checked) and checkbox_2 drives value_4 (2 when
        // checked) through the toggles bound below, and submitKey adds the two into js_link.
        final ImageView checkboxStartNeverReset = (ImageView) expandRelativeLayout.findViewById(R.id.checkbox_1);
        final TextView checkboxStartNeverResetTxt = (TextView) expandRelativeLayout.findViewById(R.id.tv_unique);

        final ImageView checkboxResetOppositeDirection = (ImageView) expandRelativeLayout.findViewById(R.id.checkbox_2);
        final TextView checkboxResetOppositeDirectionTxt = (TextView) expandRelativeLayout.findViewById(R.id.tv_reverse);

        final ImageView checkbox_3_image = (ImageView) expandRelativeLayout.findViewById(R.id.checkbox_3_image);

        // Tags start false (unchecked). The toggles read them, so this reset must come before
        // initData restores a saved state by clicking the boxes.
        if (checkboxStartNeverReset != null) {
            checkboxStartNeverReset.setTag(false);
        }
        if (checkboxResetOppositeDirection != null) {
            checkboxResetOppositeDirection.setTag(false);
        }


        //摇杆映射按钮
        final Button btn_minus_right_joystick_associate_x = (Button) expandRelativeLayout.findViewById(R.id.btn_minus_right_joystick_associate_x);
        final Button btn_plus_right_joystick_associate_x = (Button) expandRelativeLayout.findViewById(R.id.btn_plus_right_joystick_associate_x);
        final Button btn_minus_right_joystick_associate_y = (Button) expandRelativeLayout.findViewById(R.id.btn_minus_right_joystick_associate_y);
        final Button btn_plus_right_joystick_associate_y = (Button) expandRelativeLayout.findViewById(R.id.btn_plus_right_joystick_associate_y);
        final ImageView iv_locking_right_joystick = (ImageView) expandRelativeLayout.findViewById(R.id.iv_locking_right_joysticks);
        // The association bars start linked (tag true): moving X also moves Y until the lock icon
        // is clicked.
        if (iv_locking_right_joystick != null) {
            iv_locking_right_joystick.setTag(true);
        }

        // 右摇杆滑动条
        final SeekBar seekbar_right_joystick_associate_x = (SeekBar) expandRelativeLayout.findViewById(R.id.seekbar_right_joystick_associate_x);
        final SeekBar seekbar_right_joystick_associate_y = (SeekBar) expandRelativeLayout.findViewById(R.id.seekbar_right_joystick_associate_y);
        final TextView value_right_joystick_associate_x = (TextView) expandRelativeLayout.findViewById(R.id.value_right_joystick_associate_x);
        final TextView value_right_joystick_associate_y = (TextView) expandRelativeLayout.findViewById(R.id.value_right_joystick_associate_y);

        if (btn_plus_1 != null)
            btn_plus_1.setOnClickListener(v -> incrementLinkedBar(seekbar_1, expandRelativeLayout, seekbar_2, v));
        if (btn_minus_1 != null)
            btn_minus_1.setOnClickListener(v -> decrementLinkedBar(seekbar_1, expandRelativeLayout, seekbar_2, v));

        //数值绑定
        if (seekbar_1 != null)
            seekbar_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // With unit 1 the label shows the raw progress. Any other unit shows progress
                    // times unit with two decimals; for example, progress 4 at 0.04 shows 0.16.
                    // value_1 always stores the raw progress, and submitKey reads that raw value.
                    if (expandRelativeLayout.getUnit_1() == 1) {
                        value_1.setText(String.valueOf(progress * (int) expandRelativeLayout.getUnit_1()));
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                        value_1.setText(decimalFormat.format(progress * expandRelativeLayout.getUnit_1()));
                    }
                    expandLayoutMap.get(idLayout).setValue_1(progress);
                    // When the panel is locked, the other bar follows. Its own listener then sets
                    // this bar to the same progress, which is no change, so the two bars do not
                    // loop.
                    if (expandRelativeLayout.getLocking()) {
                        seekbar_2.setProgress(progress);
                        expandLayoutMap.get(idLayout).setValue_2(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        if (btn_plus_2 != null)
            btn_plus_2.setOnClickListener(v -> increaseLinked(seekbar_2, expandRelativeLayout, seekbar_1, v));
        if (btn_minus_2 != null)
            btn_minus_2.setOnClickListener(v -> decreaseLinked(seekbar_2, expandRelativeLayout, seekbar_1, v));
        if (seekbar_2 != null)
            seekbar_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Mirrors the first bar's listener using unit_2 and value_2, and copies onto
                    // bar 1 when locked.
                    if (expandRelativeLayout.getUnit_2() == 1) {
                        value_2.setText(String.valueOf(progress * (int) expandRelativeLayout.getUnit_2()));
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                        value_2.setText(decimalFormat.format(progress * expandRelativeLayout.getUnit_2()));
                    }
                    expandLayoutMap.get(idLayout).setValue_2(progress);
                    if (expandRelativeLayout.getLocking()) {
                        seekbar_1.setProgress(progress);
                        expandLayoutMap.get(idLayout).setValue_1(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


        // 右摇杆X轴
        if (seekbar_right_joystick_associate_x != null) {
            seekbar_right_joystick_associate_x.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    value_right_joystick_associate_x.setText(String.valueOf(progress));
                    // The association bars link through the lock icon's tag rather than through
                    // the panel's locking flag, and no value is stored in the panel for them;
                    // submitKey reads their progress directly.
                    if (iv_locking_right_joystick != null && (Boolean) iv_locking_right_joystick.getTag()) {
                        if (seekbar_right_joystick_associate_y != null) {
                            seekbar_right_joystick_associate_y.setProgress(progress);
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
        }

        // 右摇杆Y轴
        if (seekbar_right_joystick_associate_y != null) {
            seekbar_right_joystick_associate_y.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    value_right_joystick_associate_y.setText(String.valueOf(progress));
                    if (iv_locking_right_joystick != null && (Boolean) iv_locking_right_joystick.getTag()) {
                        if (seekbar_right_joystick_associate_x != null) {
                            seekbar_right_joystick_associate_x.setProgress(progress);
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
        }

        //摇杆映射按钮锁住监听
        if (iv_locking_right_joystick != null) {
            // Flips the association lock. Relinking first copies X onto Y, because Y is passed as
            // the bar to set.
            iv_locking_right_joystick.setOnClickListener(v -> toggleLinkedLock(iv_locking_right_joystick, seekbar_right_joystick_associate_y, seekbar_right_joystick_associate_x, v));
        }

        // Flips the panel lock. Relinking copies bar 1's progress onto bar 2 before locking.
        if (iv_locking != null)
            iv_locking.setOnClickListener(v -> toggleLayoutLock(expandRelativeLayout, iv_locking, seekbar_2, seekbar_1, v));

        // 摇杆映射按钮
        if (btn_plus_right_joystick_associate_x != null)
            btn_plus_right_joystick_associate_x.setOnClickListener(v -> incrementSeekBarRightX(seekbar_right_joystick_associate_x, v));
        if (btn_minus_right_joystick_associate_x != null)
            btn_minus_right_joystick_associate_x.setOnClickListener(v -> decrementSeekBarRightX(seekbar_right_joystick_associate_x, v));
        if (btn_plus_right_joystick_associate_y != null)
            btn_plus_right_joystick_associate_y.setOnClickListener(v -> incrementSeekBarRightY(seekbar_right_joystick_associate_y, v));
        if (btn_minus_right_joystick_associate_y != null)
            btn_minus_right_joystick_associate_y.setOnClickListener(v -> decrementSeekBarRightY(seekbar_right_joystick_associate_y, v));


        //选择框第一项
        if (checkboxStartNeverReset != null)
            checkboxStartNeverReset.setOnClickListener(v -> toggleValue3Checkbox(checkboxStartNeverReset, idLayout, v));

        //选择框第二项
        if (checkboxResetOppositeDirection != null)
            checkboxResetOppositeDirection.setOnClickListener(v -> toggleValue4Checkbox(checkboxResetOppositeDirection, idLayout, v));

        //选择框第三项
        if (checkbox_3_image != null && idLayout != SLOT_35 && idLayout != SLOT_21) {
            // Slots 21 and 35 keep the dedicated listeners set in createPanel. Every other panel's
            // third checkbox writes value_3 on slot 22 and shows or hides its own association
            // bars, replacing any listener createPanel set, as it does for slot 22.
            checkbox_3_image.setOnClickListener(v -> toggleJoystickAssociateCheckbox(checkbox_3_image, expandRelativeLayout, v));
        }

        // 以下根据情况设置初始值
        switch (expandRelativeLayout.getId()) {
            case 12:
                // Panel 12 runs 0 to 9 and starts at 4, shown as a plain integer; submitKey sends
                // it as click_times.
                seekbar_1.setMax(9);
                seekbar_1.setProgress(4);
                expandRelativeLayout.setUnit_1(1);
                break;
            case 13:
                // Panels 13 to 15 run 0 to 49 at unit 0.04, so the start value 2 shows 0.08 and
                // the top shows 1.96. submitKey sends value_1 * 5 as duration, so 2 becomes 10.
                seekbar_1.setMax(49);
                seekbar_1.setProgress(2);
                expandRelativeLayout.setUnit_1((float) 0.04);
                break;
            case 14:
                seekbar_1.setMax(49);
                seekbar_1.setProgress(2);
                expandRelativeLayout.setUnit_1((float) 0.04);
                break;
            case 15:
                seekbar_1.setMax(49);
                seekbar_1.setProgress(2);
                expandRelativeLayout.setUnit_1((float) 0.04);
                break;
            case 21:
                // Panel 21 has both bars from 0 to 126. Advanced mode starts unlocked at 20 and
                // 15, normal mode starts locked at 63 and 63, and value_3 0 matches the
                // association box starting checked.
                seekbar_1.setMax(126);
                expandRelativeLayout.setUnit_1(1);
                seekbar_2.setMax(126);
                expandRelativeLayout.setUnit_2(1);

                if (advancedMode) {
                    seekbar_1.setProgress(20);
                    seekbar_2.setProgress(15);

                    // 高级模式摇杆不锁定
                    expandRelativeLayout.setLocking(false);
                    iv_locking.setBackgroundResource(R.drawable.floatingsetting_notlocking);
                } else {
                    seekbar_1.setProgress(63);
                    seekbar_2.setProgress(63);

                    // 默认锁定
                    expandRelativeLayout.setLocking(true);
                    iv_locking.setBackgroundResource(R.drawable.floatingsetting_locking);
                }

                expandLayoutMap.get(SLOT_21).setValue_3(0);

                break;
            case 22:
                seekbar_1.setMax(126);
                seekbar_2.setMax(126);
                expandRelativeLayout.setUnit_1(1);
                expandRelativeLayout.setUnit_2(1);

                if (advancedMode) {
                    seekbar_right_joystick_associate_x.setMax(255);
                    seekbar_right_joystick_associate_y.setMax(255);
                    seekbar_1.setProgress(20);
                    seekbar_2.setProgress(15);
                    // 高级模式摇杆不锁定
                    expandRelativeLayout.setLocking(false);
                    iv_locking.setBackgroundResource(R.drawable.floatingsetting_notlocking);
                } else {
                    seekbar_1.setProgress(63);
                    seekbar_2.setProgress(63);
                    expandRelativeLayout.setLocking(true);
                    // 默认锁定
                    iv_locking.setBackgroundResource(R.drawable.floatingsetting_locking);
                }
                // The gua bar and guaValue are reset together because submitKey sends the field
                // rather than reading the bar.
                SeekBar seekbarGua = (SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_3);
                seekbarGua.setProgress(0);
                guaValue = 0;

                break;
            case 23:
                // Advanced panel 23 has both bars from 0 to 126, starting unlocked at 20 and 15,
                // and its association X bar starts at 10 as it does in addAssistanceFireLayout.
                if (advancedMode) {
                    seekbar_1.setMax(126);
                    seekbar_2.setMax(126);
                    expandRelativeLayout.setUnit_1(1);
                    expandRelativeLayout.setUnit_2(1);

                    if (advancedMode) {
                        seekbar_1.setProgress(20);
                        seekbar_2.setProgress(15);
                        seekbar_right_joystick_associate_x.setProgress(10);

                        // 高级模式摇杆不锁定
                        expandRelativeLayout.setLocking(false);
                        iv_locking.setBackgroundResource(R.drawable.floatingsetting_notlocking);
                    } else {
                        seekbar_1.setProgress(63);
                        seekbar_2.setProgress(63);

                        // 默认锁定
                        expandRelativeLayout.setLocking(true);
                        iv_locking.setBackgroundResource(R.drawable.floatingsetting_locking);

                    }

                } else {
                    // Normal panel 23 has one bar from 0 to 126 starting at 63, which submitKey
                    // sends as radius with js_link fixed at 5.
                    seekbar_1.setMax(126);
                    seekbar_1.setProgress(63);
                    expandRelativeLayout.setUnit_1(1);
                }
                break;
            case 31:
                // Panels 31 to 33 have one bar from 0 to 126, starting at 50 in advanced mode and
                // 63 otherwise, which is sent as radius.
                seekbar_1.setMax(126);
                if (advancedMode) {
                    seekbar_1.setProgress(50);
                } else {
                    seekbar_1.setProgress(63);
                }
                expandRelativeLayout.setUnit_1(1);
                break;
            case 32:
                seekbar_1.setMax(126);
                if (advancedMode) {
                    seekbar_1.setProgress(50);
                } else {
                    seekbar_1.setProgress(63);
                }
                expandRelativeLayout.setUnit_1(1);
                break;
            case 33:
                seekbar_1.setMax(126);
                if (advancedMode) {
                    seekbar_1.setProgress(50);
                } else {
                    seekbar_1.setProgress(63);
                }
                expandRelativeLayout.setUnit_1(1);
                break;
            case 35:
                // Panel 35 also resets value_3 to 17 and sets its checkbox to checked.
                seekbar_1.setMax(126);
                seekbar_1.setProgress(63);
                expandRelativeLayout.setUnit_1(1);
                expandLayoutMap.get(35).setValue_3(17);
                ((ImageView) expandLayoutMap.get(35).findViewById(R.id.checkbox_3_image)).setTag(true);
                ((ImageView) expandLayoutMap.get(35).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                // Panels 41 to 48: bar 1 is range, from 0 to 126 starting at 63. Bar 2 runs 0 to
                // 24 at unit 0.04, starting at 4, which shows 0.16 and is sent as duration 4 * 5 =
                // 20.
                seekbar_1.setMax(126);
                seekbar_1.setProgress(63);
                expandRelativeLayout.setUnit_1(1);
                seekbar_2.setMax(24);
                seekbar_2.setProgress(4);
                expandRelativeLayout.setUnit_2((float) 0.04);
                break;
            case 51:
                //光标控制
                if (advancedMode) {
                    // On the advanced cursor panel, both speed bars and both association bars run
                    // 0 to 127, and the speed bars start locked.
                    tv_1.setText(R.string.left_right_sent);
                    tv_2.setText(R.string.up_down_sent);
                    seekbar_1.setMax(127);
                    expandRelativeLayout.setUnit_1((float) 1);
                    seekbar_2.setMax(127);
                    expandRelativeLayout.setUnit_2((float) 1);
                    expandRelativeLayout.setLocking(true);
                    seekbar_right_joystick_associate_x.setMax(127);
                    seekbar_right_joystick_associate_y.setMax(127);
                }
                break;
        }
        //按系数显示数值
        if (expandRelativeLayout.getUnit_1() == 1)
            value_1.setText(String.valueOf(seekbar_1.getProgress() * (int) expandRelativeLayout.getUnit_1()));
        else {
            // The labels are written directly here because setProgress reports nothing when a
            // default equals the bar's current progress, so the listener may not have updated
            // them.
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            value_1.setText(decimalFormat.format(seekbar_1.getProgress() * expandRelativeLayout.getUnit_1()));
        }

        if (expandRelativeLayout.getUnit_2() == 1)
            value_2.setText(String.valueOf(seekbar_2.getProgress() * (int) expandRelativeLayout.getUnit_2()));
        else {
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            value_2.setText(decimalFormat.format(seekbar_2.getProgress() * expandRelativeLayout.getUnit_2()));
        }
    }

    /**
     * The plus button for bar 1 stops at max. When the panel is locked, bar 2 is set to the new
     * value.
     */
    private static void incrementLinkedBar(SeekBar seekBar1, ExpandRelativeLayout expandRelativeLayout, SeekBar seekBar2, View v) {
        if (seekBar1.getProgress() < seekBar1.getMax()) {
            seekBar1.setProgress(seekBar1.getProgress() + 1);
            if (expandRelativeLayout.getLocking()) {
                seekBar2.setProgress(seekBar1.getProgress());
            }
        }
    }

    /**
     * The minus button for bar 1 never goes below 0 and copies to bar 2 when the panel is locked.
     */
    private static void decrementLinkedBar(SeekBar seekBar1, ExpandRelativeLayout expandRelativeLayout, SeekBar seekBar2, View v) {
        if (seekBar1.getProgress() > 0) {
            seekBar1.setProgress(seekBar1.getProgress() - 1);
            if (expandRelativeLayout.getLocking()) {
                seekBar2.setProgress(seekBar1.getProgress());
            }
        }
    }

    /**
     * The plus button for bar 2 copies its new value to bar 1 when the panel is locked.
     */
    private static void increaseLinked(SeekBar seekBar2, ExpandRelativeLayout expandRelativeLayout, SeekBar seekBar1, View v) {
        if (seekBar2.getProgress() < seekBar2.getMax()) {
            seekBar2.setProgress(seekBar2.getProgress() + 1);
            if (expandRelativeLayout.getLocking()) {
                seekBar1.setProgress(seekBar2.getProgress());
            }
        }
    }

    /**
     * The minus button for bar 2 never goes below 0 and copies to bar 1 when the panel is locked.
     */
    private static void decreaseLinked(SeekBar seekBar2, ExpandRelativeLayout expandRelativeLayout, SeekBar seekBar1, View v) {
        if (seekBar2.getProgress() > 0) {
            seekBar2.setProgress(seekBar2.getProgress() - 1);
            if (expandRelativeLayout.getLocking()) {
                seekBar1.setProgress(seekBar2.getProgress());
            }
        }
    }

    /**
     * A true tag means linked. Unlinking only changes the tag and icon. Relinking first sets
     * seekBarMain to seekBarLinked's progress; with the call in setupPanelControls that is X
     * copied onto Y.
     */
    private static void toggleLinkedLock(ImageView imageView, SeekBar seekBarMain, SeekBar seekBarLinked, View v) {
        if ((Boolean) imageView.getTag()) {
            imageView.setTag(false);
            imageView.setBackgroundResource(R.drawable.floatingsetting_notlocking);
        } else {
            seekBarMain.setProgress(seekBarLinked.getProgress());
            imageView.setBackgroundResource(R.drawable.floatingsetting_locking);
            imageView.setTag(true);
        }
    }

    /**
     * Uses the panel's locking flag. Relinking copies bar 1 onto bar 2 before setting the flag, so
     * bars at 20 and 15 become 20 and 20.
     */
    private static void toggleLayoutLock(ExpandRelativeLayout expandRelativeLayout, ImageView imageView, SeekBar seekBar2, SeekBar seekBar1, View v) {
        if (expandRelativeLayout.getLocking()) {
            imageView.setBackgroundResource(R.drawable.floatingsetting_notlocking);
            expandRelativeLayout.setLocking(false);
        } else {
            seekBar2.setProgress(seekBar1.getProgress());
            imageView.setBackgroundResource(R.drawable.floatingsetting_locking);
            expandRelativeLayout.setLocking(true);
        }
    }

    /**
     * Steps the association Y bar down, never below 0; with linking on, its listener moves X too.
     */
    private static void decrementSeekBarRightY(SeekBar seekBarRightY, View v) {
        if (seekBarRightY.getProgress() > 0) {
            seekBarRightY.setProgress(seekBarRightY.getProgress() - 1);
        }
    }

    /**
     * Steps the association Y bar up, stopping at max.
     */
    private static void incrementSeekBarRightY(SeekBar seekBarRightY, View v) {
        if (seekBarRightY.getProgress() < seekBarRightY.getMax()) {
            seekBarRightY.setProgress(seekBarRightY.getProgress() + 1);
        }
    }

    /**
     * Steps the association X bar down, never below 0; with linking on, Y follows.
     */
    private static void decrementSeekBarRightX(SeekBar seekBarRightX, View v) {
        if (seekBarRightX.getProgress() > 0) {
            seekBarRightX.setProgress(seekBarRightX.getProgress() - 1);
        }
    }

    /**
     * Steps the association X bar up, stopping at max.
     */
    private static void incrementSeekBarRightX(SeekBar seekBarRightX, View v) {
        if (seekBarRightX.getProgress() < seekBarRightX.getMax()) {
            seekBarRightX.setProgress(seekBarRightX.getProgress() + 1);
        }
    }

    // 勾选时 value_3 为 4，否则为 0
    private void toggleValue3Checkbox(ImageView checkboxResetOppositeDirection, int idLayout, View v) {
        // Bound to checkbox_1 in setupPanelControls. Combined with checkbox_2's value_4, js_link
        // comes out as 0, 2, 4 or 6, with both boxes checked giving 4 + 2 = 6.
        if ((Boolean) checkboxResetOppositeDirection.getTag()) {
            expandLayoutMap.get(idLayout).setValue_3(0);
            checkboxResetOppositeDirection.setTag(false);
            checkboxResetOppositeDirection.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
        } else {
            expandLayoutMap.get(idLayout).setValue_3(4);
            checkboxResetOppositeDirection.setTag(true);
            checkboxResetOppositeDirection.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
        }
    }

    // 勾选时 value_4 为 2，否则为 0
    private void toggleValue4Checkbox(ImageView checkbox_3_image, int idLayout, View v) {
        // Bound to checkbox_2 in setupPanelControls; initData restores it by clicking the box when
        // js_link is 2 or 6.
        if ((Boolean) checkbox_3_image.getTag()) {
            expandLayoutMap.get(idLayout).setValue_4(0);
            checkbox_3_image.setTag(false);
            checkbox_3_image.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
        } else {
            expandLayoutMap.get(idLayout).setValue_4(2);
            checkbox_3_image.setTag(true);
            checkbox_3_image.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
        }
    }

    /**
     * 切换右摇杆映射勾选并显示或隐藏映射滑动条
     *
     * @param checkbox_3_image
     * @param rlRootLayout
     * @param v
     */
    private void toggleJoystickAssociateCheckbox(ImageView checkbox_3_image, ExpandRelativeLayout rlRootLayout, View v) {
        // Always writes value_3 on slot 22, whichever panel owns the box; the try blocks catch the
        // failure when slot 22 has not been built. The bars shown or hidden are those of
        // rlRootLayout, the owning panel.
        if ((Boolean) checkbox_3_image.getTag()) {
            try {
                expandLayoutMap.get(SLOT_22).setValue_3(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkbox_3_image.setTag(false);
            checkbox_3_image.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);

            //关闭滑动
            rlRootLayout.findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.GONE);
        } else {
            try {
                expandLayoutMap.get(SLOT_22).setValue_3(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkbox_3_image.setTag(true);
            checkbox_3_image.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);

            //打开滑动
            rlRootLayout.findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the previous panel, builds the requested one if it is missing, then shows it and
     * remembers it. When createPanel has no case for the id, nothing is shown and currentPanel
     * becomes null.
     */
    private void showPanel(int idLayout) {
        if (currentPanel != null) {
            currentPanel.setVisibility(View.GONE);
        }

        if (expandLayoutMap.get(idLayout) == null) {
            createPanel(idLayout);
        }
        if (expandLayoutMap.get(idLayout) != null) {
            expandLayoutMap.get(idLayout).setVisibility(View.VISIBLE);
        }

        currentPanel = expandLayoutMap.get(idLayout);
    }

    private void fillAdapters() {

        // Loads the first list, group 0 of the second list and the single third entry from the
        // name tables, then applies the panelType changes. Those table edits come after group 0 is
        // loaded and only touch rows 1 and 2, so they take effect on the next first-level click.
        if (advancedMode) {
            for (int i = 0; i < firstLevelNamesAdvanced.length; i++) {
                String string_first = context.getString(firstLevelNamesAdvanced[i]);
                firstItems.add(string_first);
            }

            for (int i = 0; i < secondLevelNamesAdvanced[0].length; i++) {
                String string_second = context.getString(secondLevelNamesAdvanced[0][i]);
                secondItems.add(string_second);
            }

            for (int i = 0; i < thirdLevelNames.length; i++) {
                String string_third = context.getString(thirdLevelNames[0]);
                thirdItems.add(string_third);
            }
        } else {
            for (int i = 0; i < firstLevelNamesNormal.length; i++) {
                String string_first = context.getString(firstLevelNamesNormal[i]);
                firstItems.add(string_first);
            }

            for (int i = 0; i < secondLevelNamesNormal[0].length; i++) {
                String string_second = context.getString(secondLevelNamesNormal[0][i]);
                secondItems.add(string_second);
            }

            for (int i = 0; i < thirdLevelNames.length; i++) {
                String string_third = context.getString(thirdLevelNames[0]);
                thirdItems.add(string_third);
            }
        }

        firstAdapter.notifyDataSetChanged();
        secondAdapter.notifyDataSetChanged();
        thirdAdapter.notifyDataSetChanged();

        // 按面板类型隐藏一级列表项并替换部分二级名称
        if (panelType == 1) {
            // Posted so the hiding runs after the list has its rows. panelType 1 hides first-level
            // row 2 and relabels group 1 position 1 in both tables.
            firstListView.post(() -> hideFirstListItemTwo());
            secondLevelNamesNormal[1][1] = R.string.str_lib_text_354;
            secondLevelNamesAdvanced[1][1] = R.string.str_lib_text_354;
        }
        if (panelType == 2) {
            // panelType 2 hides first-level row 1. In advanced mode it also hides row 4, cursor
            // control, and relabels group 2 positions 3 and 4.
            firstListView.post(() -> hideFirstListItemOne());

            if (advancedMode) {
                firstListView.post(() -> hideFirstListItemFour());
                secondLevelNamesAdvanced[2][3] = R.string.str_lib_text_428;
                secondLevelNamesAdvanced[2][4] = R.string.str_lib_text_429;
            }
        }
    }

    /**
     * Runnable targets for the posts in fillAdapters; the argument is a first-level row position.
     */
    private void hideFirstListItemTwo() {
        firstAdapter.hideItem(2);
    }

    private void hideFirstListItemOne() {
        firstAdapter.hideItem(1);
    }

    private void hideFirstListItemFour() {
        firstAdapter.hideItem(4);
    }

    /*--------------------------界面初始化结束--------------------------*/

    /*--------------------------数据初始化开始--------------------------*/

    //安全形数据
    public void initDataSafely(Object obj, boolean useDefaults) {
        // Public entry for loading a config. Any exception from initData is logged and sent to
        // CrashReport, leaving the panels in whatever state was reached.
        try {
            initData(obj, useDefaults);
        } catch (Exception e) {
            LogHelper.logError(e, "initDataWithTryCatch");
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Resets every built panel and takes the title and key id from obj. Unless useDefaults is set,
     * it restores obj into the matching panel and works out the first-level row (eventTouChFirst)
     * and second-level row (listPos) to click. Those clicks are posted at the end, the second one
     * 300 ms later, so the list logic opens and highlights the restored panel.
     */
    private void initData(Object obj, boolean useDefaults) {
        // 引导页初始化
        initGuide();

        // setupPanelControls hides each panel and restores its default ranges, values and
        // unchecked boxes before any restore below runs.
        for (int i = 0; i < expandLayouts.size(); i++) {
            setupPanelControls(expandLayouts.get(i).getId());
        }

        // Any previous macro is dropped; only a CFGPropertyMacro obj, or later user actions, set
        // it again.
        currentMacro = null;

        if (obj instanceof CFGPropertyKey) {
            CFGPropertyKey pkey = (CFGPropertyKey) obj;
            // The title is the key's name from KeyCodeHelper followed by the str_lib_text_322
            // string.
            titleText.setText(KeyCodeHelper.getKeyName(pkey.key_id) + context.getString(R.string.str_lib_text_322));
            LogHelper.logWithoutTag("flydigitest initData pkey.toString():" + pkey.toString());
            currentKeyId = pkey.key_id;
        }

        if (obj instanceof CFGPropertyMacro) {
            CFGPropertyMacro pkey = (CFGPropertyMacro) obj;
            titleText.setText(KeyCodeHelper.getKeyName(pkey.key_id) + context.getString(R.string.str_lib_text_322));
            currentKeyId = pkey.key_id;
        }

        // 一级列表位置
        int eventTouChFirst = 0;
        // 二级列表位置
        int listPos = 0;
        if (!useDefaults) {
            if (obj instanceof CFGPropertyKey) {
                CFGPropertyKey pkey = (CFGPropertyKey) obj;
                // Set to the opposite of the saved flag because the performClick below flips it.
                // For example, show 1 gives false here, and the click then makes it true with the
                // display icon and text.
                displayVisible = !(pkey.show == 1);
                keyDisplayStateView.performClick();
                // pkey.type picks the panel. Each case builds the panel if it is missing before
                // setting its bars, then chooses the two list positions whose id matches that
                // panel.
                switch (pkey.type) {
                    case 1:
                        // type 1 sub_types map to (group, row) as follows: 0 to (0,0), 1 to (0,1),
                        // 4 to (0,2), 5 to (0,3), 6 to (0,4), and 7 to (0,5), or (0,2) in advanced
                        // mode. Sub_types 2 and 3 land in group 2 at rows 3 and 5.
                        switch (pkey.sub_type) {
                            case 0:
                                eventTouChFirst = 0;
                                listPos = 0;
                                break;
                            case 1:
                                if (expandLayoutMap.get(SLOT_12) == null) {
                                    createPanel(SLOT_12);
                                }
                                SeekBar seekbar_1 = ((SeekBar) expandLayoutMap.get(SLOT_12).findViewById(R.id.seekbar_1));
                                // click_times is restored as raw progress, the same value
                                // submitKey reads back as value_1.
                                seekbar_1.setProgress(pkey.click_times);
                                eventTouChFirst = 0;
                                listPos = 1;
                                break;
                            case 2:
                                eventTouChFirst = 2;
                                listPos = 3;
                                break;
                            case 3:
                                eventTouChFirst = 2;
                                listPos = 5;
                                break;
                            case 4:
                                // duration is stored in fives, so the bar gets duration / 5; for
                                // example, 10 restores progress 2. The same applies to panels 14,
                                // 15 and 41 to 48.
                                if (expandLayoutMap.get(SLOT_13) == null) {
                                    createPanel(SLOT_13);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_13).findViewById(R.id.seekbar_1)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 0;
                                listPos = 2;
                                break;
                            case 5:
                                if (expandLayoutMap.get(SLOT_14) == null) {
                                    createPanel(SLOT_14);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_14).findViewById(R.id.seekbar_1)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 0;
                                listPos = 3;
                                break;
                            case 6:
                                if (expandLayoutMap.get(SLOT_15) == null) {
                                    createPanel(SLOT_15);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_15).findViewById(R.id.seekbar_1)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 0;
                                listPos = 4;
                                break;
                            case 7:
                                if (advancedMode) {
                                    eventTouChFirst = 0;
                                    listPos = 2;
                                } else {
                                    eventTouChFirst = 0;
                                    listPos = 5;
                                }
                                break;
                        }
                        break;
                    case 10:
                        // type 10 restores radius onto panel 23's first bar and selects group 1
                        // row 2.
                        if (expandLayoutMap.get(SLOT_23) == null) {
                            createPanel(SLOT_23);
                        }
                        ((SeekBar) expandLayoutMap.get(SLOT_23).findViewById(R.id.seekbar_1)).setProgress(pkey.radius);
                        eventTouChFirst = 1;
                        listPos = 2;
                        break;
                    case 11:
                        if (expandLayoutMap.get(SLOT_24) == null) {
                            createPanel(SLOT_24);
                        }
                        eventTouChFirst = 1;
                        listPos = 3;
                        break;
                    case 2:
                        // Angles map to group 3 rows: 0 to 0, 180 to 1, 270 to 2, 90 to 3, 315 to
                        // 4, 45 to 5, 225 to 6 and 135 to 7. submitKey uses the same table in
                        // reverse, and each case restores range and duration / 5.
                        switch (pkey.angle) {
                            case 0:
                                if (expandLayoutMap.get(SLOT_41) == null) {
                                    createPanel(SLOT_41);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_41).findViewById(R.id.seekbar_1)).setProgress(pkey.range);
                                ((SeekBar) expandLayoutMap.get(SLOT_41).findViewById(R.id.seekbar_2)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 3;
                                listPos = 0;
                                break;
                            case 45:
                                if (expandLayoutMap.get(SLOT_46) == null) {
                                    createPanel(SLOT_46);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_46).findViewById(R.id.seekbar_1)).setProgress(pkey.range);
                                ((SeekBar) expandLayoutMap.get(SLOT_46).findViewById(R.id.seekbar_2)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 3;
                                listPos = 5;
                                break;
                            case 90:
                                if (expandLayoutMap.get(SLOT_44) == null) {
                                    createPanel(SLOT_44);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_44).findViewById(R.id.seekbar_1)).setProgress(pkey.range);
                                ((SeekBar) expandLayoutMap.get(SLOT_44).findViewById(R.id.seekbar_2)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 3;
                                listPos = 3;
                                break;
                            case 135:
                                if (expandLayoutMap.get(SLOT_48) == null) {
                                    createPanel(SLOT_48);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_48).findViewById(R.id.seekbar_1)).setProgress(pkey.range);
                                ((SeekBar) expandLayoutMap.get(SLOT_48).findViewById(R.id.seekbar_2)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 3;
                                listPos = 7;
                                break;
                            case 180:
                                if (expandLayoutMap.get(SLOT_42) == null) {
                                    createPanel(SLOT_42);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_42).findViewById(R.id.seekbar_1)).setProgress(pkey.range);
                                ((SeekBar) expandLayoutMap.get(SLOT_42).findViewById(R.id.seekbar_2)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 3;
                                listPos = 1;
                                break;
                            case 225:
                                if (expandLayoutMap.get(SLOT_47) == null) {
                                    createPanel(SLOT_47);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_47).findViewById(R.id.seekbar_1)).setProgress(pkey.range);
                                ((SeekBar) expandLayoutMap.get(SLOT_47).findViewById(R.id.seekbar_2)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 3;
                                listPos = 6;
                                break;
                            case 270:
                                if (expandLayoutMap.get(SLOT_43) == null) {
                                    createPanel(SLOT_43);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_43).findViewById(R.id.seekbar_1)).setProgress(pkey.range);
                                ((SeekBar) expandLayoutMap.get(SLOT_43).findViewById(R.id.seekbar_2)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 3;
                                listPos = 2;
                                break;
                            case 315:
                                if (expandLayoutMap.get(SLOT_45) == null) {
                                    createPanel(SLOT_45);
                                }
                                ((SeekBar) expandLayoutMap.get(SLOT_45).findViewById(R.id.seekbar_1)).setProgress(pkey.range);
                                ((SeekBar) expandLayoutMap.get(SLOT_45).findViewById(R.id.seekbar_2)).setProgress(pkey.duration / 5);
                                eventTouChFirst = 3;
                                listPos = 4;
                                break;
                        }
                        break;
                    case 3:
                        if (expandLayoutMap.get(SLOT_21) == null) {
                            createPanel(SLOT_21);
                        }
                        // The lock is set before the bars, so unequal values are not copied
                        // across; equal values end up the same either way.
                        if (pkey.senty_x == pkey.senty_y) {
                            expandLayoutMap.get(SLOT_21).setLocking(true);
                            ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_locking);
                        } else {
                            expandLayoutMap.get(SLOT_21).setLocking(false);
                            ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_notlocking);
                        }

                        ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_1)).setProgress(pkey.senty_x);
                        ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_2)).setProgress(pkey.senty_y);
                        // Advanced restore of the association option. When both saved axes are -1
                        // or lower, value_3 becomes 1 and the bars get 40 and 20. Otherwise
                        // value_3 is 0 and the bars are shown and set from the saved values. The
                        // lock tag is cleared while X and Y are set, so X does not overwrite Y,
                        // and then set again.
                        if (advancedMode) {
                            ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_x)).setText("0");
                            ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_y)).setText("0");
                            ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image)).setTag(true);
                            ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                            if (pkey.senVisualRJsX <= -1 && pkey.senVisualRJsY <= -1) {
                                expandLayoutMap.get(SLOT_21).setValue_3(1);
                                ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(40);
                                ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(40));
                                ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(20);
                                ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_y)).setText(String.valueOf(20));
                            } else {
                                expandLayoutMap.get(SLOT_21).setValue_3(0);
                                expandLayoutMap.get(SLOT_21).findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
                                expandLayoutMap.get(SLOT_21).findViewById(R.id.iv_locking_right_joysticks).setTag(false);

                                if (pkey.senVisualRJsX >= 0) {
                                    ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(pkey.senVisualRJsX);
                                    ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(pkey.senVisualRJsX));
                                } else {
                                    ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(0);
                                }
                                if (pkey.senVisualRJsY >= -1) {
                                    ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(pkey.senVisualRJsY);
                                    ((TextView) expandLayoutMap.get(SLOT_21).findViewById(R.id.value_right_joystick_associate_y)).setText(String.valueOf(pkey.senVisualRJsY));
                                } else {
                                    ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(0);
                                }

                                expandLayoutMap.get(SLOT_21).findViewById(R.id.iv_locking_right_joysticks).setTag(true);
                            }
                        } else if (pkey.sub_type == 1) {
                            // Normal mode restores the box from sub_type: 1 means unchecked, and
                            // any other value leaves it checked with value_3 0.
                            expandLayoutMap.get(SLOT_21).setValue_3(1);
                            ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image)).setTag(false);
                            ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
                        } else {
                            expandLayoutMap.get(SLOT_21).setValue_3(0);
                            ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image)).setTag(true);
                            ((ImageView) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                        }
                        eventTouChFirst = 1;
                        listPos = 0;
                        break;
                    case 4:
                        if (expandLayoutMap.get(SLOT_22) == null) {
                            createPanel(SLOT_22);
                        }
                        if (pkey.senty_x == pkey.senty_y) {
                            expandLayoutMap.get(SLOT_22).setLocking(true);
                            ((ImageView) expandLayoutMap.get(SLOT_22).findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_locking);
                        } else {
                            expandLayoutMap.get(SLOT_22).setLocking(false);
                            ((ImageView) expandLayoutMap.get(SLOT_22).findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_notlocking);
                        }
                        ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_1)).setProgress(pkey.senty_x);
                        ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_2)).setProgress(pkey.senty_y);
                        ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_3)).setProgress(pkey.speedy_gua);
                        // guaValue is set as well because the bar listener only fires on a change,
                        // and submitKey sends the field.
                        guaValue = pkey.speedy_gua;
                        if (advancedMode) {
                            ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_x)).setText("0");
                            ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_y)).setText("0");
                            ((ImageView) expandLayoutMap.get(SLOT_22).findViewById(R.id.checkbox_3_image)).setTag(true);
                            ((ImageView) expandLayoutMap.get(SLOT_22).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);

                            // Same rule as panel 21: both axes at -1 or lower use value_3 1 and 40
                            // and 20. Otherwise the lock tag is cleared while X and Y are set from
                            // sentyRJsX and sentyRJsY.
                            if (pkey.sentyRJsX <= -1 && pkey.sentyRJsY <= -1) {
                                expandLayoutMap.get(SLOT_22).setValue_3(1);
                                ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(40);
                                ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(40));
                                ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(20);
                                ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_y)).setText(String.valueOf(20));
                            } else {
                                expandLayoutMap.get(SLOT_22).findViewById(R.id.iv_locking_right_joysticks).setTag(false);
                                expandLayoutMap.get(SLOT_22).findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
                                expandLayoutMap.get(SLOT_22).setValue_3(0);

                                if (pkey.sentyRJsX >= 0) {
                                    ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(pkey.sentyRJsX);
                                    ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(pkey.sentyRJsX));
                                } else {
                                    ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(0);
                                }

                                if (pkey.sentyRJsY >= -1) {
                                    ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(pkey.sentyRJsY);
                                    ((TextView) expandLayoutMap.get(SLOT_22).findViewById(R.id.value_right_joystick_associate_y)).setText(String.valueOf(pkey.sentyRJsY));
                                } else {
                                    ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(0);
                                }
                                expandLayoutMap.get(SLOT_22).findViewById(R.id.iv_locking_right_joysticks).setTag(true);
                            }
                        }
                        eventTouChFirst = 1;
                        listPos = 1;
                        break;
                    case 34:
                        if (expandLayoutMap.get(SLOT_23) == null) {
                            createPanel(SLOT_23);
                        }
                        if (pkey.senty_x == pkey.senty_y) {
                            expandLayoutMap.get(SLOT_23).setLocking(true);
                            ((ImageView) expandLayoutMap.get(SLOT_23).findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_locking);
                        } else {
                            expandLayoutMap.get(SLOT_23).setLocking(false);
                            ((ImageView) expandLayoutMap.get(SLOT_23).findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_notlocking);
                        }
                        ((SeekBar) expandLayoutMap.get(SLOT_23).findViewById(R.id.seekbar_1)).setProgress(pkey.senty_x);
                        ((SeekBar) expandLayoutMap.get(SLOT_23).findViewById(R.id.seekbar_2)).setProgress(pkey.senty_y);
                        // Advanced panel 23 takes its association X bar from senVisualRJsX and
                        // falls back to 10 when the value is -1 or lower.
                        if (advancedMode) {
                            expandLayoutMap.get(SLOT_23).findViewById(R.id.layout_two_bar_right_joystick_associate).setVisibility(View.VISIBLE);
                            if (pkey.senVisualRJsX > -1) {
                                ((SeekBar) expandLayoutMap.get(SLOT_23).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(pkey.senVisualRJsX);
                                ((TextView) expandLayoutMap.get(SLOT_23).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(pkey.senVisualRJsX));
                            } else {
                                ((SeekBar) expandLayoutMap.get(SLOT_23).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(10);
                                ((TextView) expandLayoutMap.get(SLOT_23).findViewById(R.id.value_right_joystick_associate_x)).setText(String.valueOf(10));
                            }
                        }
                        eventTouChFirst = 1;
                        listPos = 2;
                        break;
                    case 32:
                        // For the cursor panel, the lock is turned off while both speeds are set,
                        // so X does not overwrite Y, then turned back on. The association bars use
                        // their tag the same way. Normal mode ignores type 32 and stays on row
                        // (0,0).
                        if (advancedMode) {
                            if (expandLayoutMap.get(SLOT_51) == null) {
                                createPanel(SLOT_51);
                            }
                            expandLayoutMap.get(SLOT_51).setLocking(false);
                            SeekBar cursorControlSeekBar1 = (SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_1);
                            cursorControlSeekBar1.setMax(127);
                            SeekBar cursorControlSeekBar2 = (SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_2);
                            cursorControlSeekBar2.setMax(127);
                            cursorControlSeekBar1.setProgress(pkey.cursorControlSpeedX);
                            cursorControlSeekBar2.setProgress(pkey.cursorControlSpeedY);
                            expandLayoutMap.get(SLOT_51).setLocking(true);
                            expandLayoutMap.get(SLOT_51).findViewById(R.id.iv_locking_right_joysticks).setTag(false);
                            ((SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_right_joystick_associate_x)).setMax(127);
                            ((SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_right_joystick_associate_y)).setMax(127);
                            ((SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_right_joystick_associate_x)).setProgress(pkey.cursorRJsX);
                            ((SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_right_joystick_associate_y)).setProgress(pkey.cursorRJsY);
                            expandLayoutMap.get(SLOT_51).findViewById(R.id.iv_locking_right_joysticks).setTag(true);
                            eventTouChFirst = 4;
                            listPos = 0;
                        }
                        break;
                    case 5:
                        if (expandLayoutMap.get(SLOT_31) == null) {
                            createPanel(SLOT_31);
                        }
                        SeekBar seekbar_1 = ((SeekBar) expandLayoutMap.get(SLOT_31).findViewById(R.id.seekbar_1));
                        seekbar_1.setProgress(pkey.radius);
                        // 按联动值勾选选择框
                        switch (pkey.js_link) {
                            // js_link restores the boxes by clicking them, which sets both the
                            // tags and value_3 or value_4. 2 clicks checkbox_2, 4 clicks
                            // checkbox_1 and 6 clicks both. Any other value leaves both unchecked
                            // from the reset.
                            case 0:
                                break;
                            case 2:
                                ((ImageView) expandLayoutMap.get(SLOT_31).findViewById(R.id.checkbox_2)).performClick();
                                break;
                            case 4:
                                ((ImageView) expandLayoutMap.get(SLOT_31).findViewById(R.id.checkbox_1)).performClick();
                                break;
                            case 6:
                                ((ImageView) expandLayoutMap.get(SLOT_31).findViewById(R.id.checkbox_1)).performClick();
                                ((ImageView) expandLayoutMap.get(SLOT_31).findViewById(R.id.checkbox_2)).performClick();
                                break;
                        }
                        eventTouChFirst = 2;
                        listPos = 0;
                        break;
                    case 6:
                        if (expandLayoutMap.get(SLOT_32) == null) {
                            createPanel(SLOT_32);
                        }
                        SeekBar seekbar_1_1 = ((SeekBar) expandLayoutMap.get(SLOT_32).findViewById(R.id.seekbar_1));
                        seekbar_1_1.setProgress(pkey.radius);
                        // 按联动值勾选选择框
                        switch (pkey.js_link) {
                            case 0:
                                break;
                            case 2:
                                ((ImageView) expandLayoutMap.get(SLOT_32).findViewById(R.id.checkbox_2)).performClick();
                                break;
                            case 4:
                                ((ImageView) expandLayoutMap.get(SLOT_32).findViewById(R.id.checkbox_1)).performClick();
                                break;
                            case 6:
                                ((ImageView) expandLayoutMap.get(SLOT_32).findViewById(R.id.checkbox_1)).performClick();
                                ((ImageView) expandLayoutMap.get(SLOT_32).findViewById(R.id.checkbox_2)).performClick();
                                break;
                        }
                        eventTouChFirst = 2;
                        listPos = 1;
                        break;
                    case 7:
                        if (expandLayoutMap.get(SLOT_33) == null) {
                            createPanel(SLOT_33);
                        }
                        SeekBar seekbar_1_2 = ((SeekBar) expandLayoutMap.get(SLOT_33).findViewById(R.id.seekbar_1));
                        seekbar_1_2.setProgress(pkey.radius);
                        // 按联动值勾选选择框
                        int assistTriggerJsLink = pkey.js_link - 8;
                        // Type 7 is stored with 8 added, so a saved 14 becomes 6 here and checks
                        // both boxes.
                        switch (assistTriggerJsLink) {
                            case 0:
                                break;
                            case 2:
                                ((ImageView) expandLayoutMap.get(SLOT_33).findViewById(R.id.checkbox_2)).performClick();
                                break;
                            case 4:
                                ((ImageView) expandLayoutMap.get(SLOT_33).findViewById(R.id.checkbox_1)).performClick();
                                break;
                            case 6:
                                ((ImageView) expandLayoutMap.get(SLOT_33).findViewById(R.id.checkbox_1)).performClick();
                                ((ImageView) expandLayoutMap.get(SLOT_33).findViewById(R.id.checkbox_2)).performClick();
                                break;
                        }
                        eventTouChFirst = 2;
                        listPos = 2;
                        break;
                    case 8:
                        if (expandLayoutMap.get(SLOT_35) == null) {
                            createPanel(SLOT_35);
                        }
                        SeekBar seekBar_touch_detector = ((SeekBar) expandLayoutMap.get(SLOT_35).findViewById(R.id.seekbar_1));
                        seekBar_touch_detector.setProgress(pkey.radius);

                        // 17 means the slot 35 box was checked. Any other value is restored as
                        // unchecked with value_3 1, matching what toggleStopKeyCheckbox stores.
                        if (pkey.js_link == 17) {
                            expandLayoutMap.get(SLOT_35).setValue_3(17);
                            ((ImageView) expandLayoutMap.get(SLOT_35).findViewById(R.id.checkbox_3_image)).setTag(true);
                            ((ImageView) expandLayoutMap.get(SLOT_35).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                        } else {
                            expandLayoutMap.get(SLOT_35).setValue_3(1);
                            ((ImageView) expandLayoutMap.get(SLOT_35).findViewById(R.id.checkbox_3_image)).setTag(false);
                            ((ImageView) expandLayoutMap.get(SLOT_35).findViewById(R.id.checkbox_3_image)).setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
                        }
                        eventTouChFirst = 2;
                        listPos = 4;
                        break;
                    case 20:
                        if (expandLayoutMap.get(SLOT_33) == null) {
                            createPanel(SLOT_33);
                        }
                        eventTouChFirst = 2;
                        listPos = 3;
                        break;
                    case 21:
                        // type 21 restores only the radius on panel 35 and selects group 2 row 4,
                        // the row submitKey maps to type 21 in advanced mode with panelType 2.
                        if (expandLayoutMap.get(SLOT_35) == null) {
                            createPanel(SLOT_35);
                        }
                        ((SeekBar) expandLayoutMap.get(SLOT_35).findViewById(R.id.seekbar_1)).setProgress(pkey.radius);
                        eventTouChFirst = 2;
                        listPos = 4;
                        break;

                }
            } else if (obj instanceof CFGPropertyMacro) {
                // Macro restore uses panel 61 and group 5 in advanced mode, and panel 51 and group
                // 4 in normal mode. The macro type, 0 to 2, becomes the second-level row.
                int macroSlot = 51;
                eventTouChFirst = 5;
                if (advancedMode) {
                    macroSlot = 61;
                } else {
                    eventTouChFirst = 4;
                }
                if (expandLayoutMap.get(macroSlot) == null) {
                    createPanel(macroSlot);
                }
                resetMacroUi();
                currentMacro = (CFGPropertyMacro) obj;
                switch (currentMacro.type) {
                    case 0:
                        listPos = 0;
                        break;
                    case 1:
                        listPos = 1;
                        break;
                    case 2:
                        listPos = 2;
                        break;
                }

                // A stop key is shown only when its saved name resolves to a key id for this
                // panelType. Otherwise its label is hidden and the button shows the
                // str_lib_text_319 text.
                int cancelKeyCode = KeyCodeHelper.getKeyId(currentMacro.key_cancel, panelType);
                if (cancelKeyCode != -1) {
                    final TextView keyText = (TextView) expandLayoutMap.get(macroSlot).findViewById(R.id.add_stop_key);
                    keyText.setText(context.getString(R.string.str_lib_text_315));
                    ((TextView) expandLayoutMap.get(macroSlot).findViewById(R.id.value_stop_key)).setVisibility(View.VISIBLE);
                    ((TextView) expandLayoutMap.get(macroSlot).findViewById(R.id.value_stop_key)).setBackgroundResource(KeyCodeHelper.getKeyBackground(cancelKeyCode, deviceName));
                } else {
                    final TextView keyText = (TextView) expandLayoutMap.get(macroSlot).findViewById(R.id.add_stop_key);
                    keyText.setText(context.getString(R.string.str_lib_text_319));
                    ((TextView) expandLayoutMap.get(macroSlot).findViewById(R.id.value_stop_key)).setVisibility(View.GONE);
                }
                // The count label shows the step count, for example 5 steps as '5' followed by the
                // str_lib_text_355 string.
                macroNumber.setText(currentMacro.macro_keys.size() + context.getString(R.string.str_lib_text_355));
            }
        }

        firstAdapter.notifyDataSetChanged();
        secondAdapter.notifyDataSetChanged();

        if (advancedMode) {
            // Advanced first-level rows run 0 to 4, so 5 means the macro menu, and the third list
            // is clicked instead. In normal mode rows run 0 to 3, and 4 means the macro menu.
            if (eventTouChFirst > 4) {
                // 第三级的宏菜单
                thirdListView.post(() -> clickThirdListFirst());
            } else {
                // 第一级的菜单
                int finalEventTouChFirst = eventTouChFirst;
                firstListView.post(() -> clickFirstListAt(finalEventTouChFirst));
            }
            int finalListPos = listPos;
            // Delayed so it runs after the posted first- or third-level click has refilled and
            // adjusted the second list. The position is copied into a final local for the lambda.
            secondListView.postDelayed(() -> clickSecondListAt(finalListPos), 300);
        } else {
            if (eventTouChFirst > 3) {
                // 第三级的宏菜单
                thirdListView.post(() -> clickThirdListFirstDelayed());

                int finalListPos1 = listPos;
                secondListView.postDelayed(() -> clickSecondListAtDelayed(finalListPos1), 300);
            } else {
                int finalEventTouChFirst2 = eventTouChFirst;
                firstListView.post(() -> clickFirstListAtDelayed(finalEventTouChFirst2));

                int finalListPos2 = listPos;
                secondListView.postDelayed(() -> clickSecondListAtLater(finalListPos2), 300);
            }
        }
    }

    /**
     * Clicks the only third-level row, which switches the second list to the macro types and posts
     * its own row-0 click.
     */
    private void clickThirdListFirst() {
        thirdListView.performItemClick(thirdListView.getAdapter().getView(0, null, null), 0, firstListView.getItemIdAtPosition(0));
    }

    /**
     * Replays a first-level click at the restored group; that click rebuilds the second list.
     * Because selectSame is true on the first call, no default second-level click is posted.
     */
    private void clickFirstListAt(int eventTouChFirst) {
        firstListView.performItemClick(firstListView.getAdapter().getView(eventTouChFirst, null, null), eventTouChFirst, firstListView.getItemIdAtPosition(eventTouChFirst));
    }

    /**
     * Replays a second-level click at the listPos passed from initData, which opens the restored
     * panel.
     */
    private void clickSecondListAt(int eventTouChFirst) {
        secondListView.performItemClick(secondListView.getAdapter().getView(eventTouChFirst, null, null), eventTouChFirst, secondListView.getItemIdAtPosition(eventTouChFirst));
    }

    /**
     * Normal-mode counterpart of clickThirdListFirst with the same behaviour.
     */
    private void clickThirdListFirstDelayed() {
        thirdListView.performItemClick(thirdListView.getAdapter().getView(0, null, null), 0, firstListView.getItemIdAtPosition(0));
    }

    /**
     * Normal-mode replay of the restored macro type row.
     */
    private void clickSecondListAtDelayed(int eventTouChFirst) {
        secondListView.performItemClick(secondListView.getAdapter().getView(eventTouChFirst, null, null), eventTouChFirst, secondListView.getItemIdAtPosition(eventTouChFirst));
    }

    /**
     * Normal-mode replay of the restored first-level group.
     */
    private void clickFirstListAtDelayed(int eventTouChFirst) {
        firstListView.performItemClick(firstListView.getAdapter().getView(eventTouChFirst, null, null), eventTouChFirst, firstListView.getItemIdAtPosition(eventTouChFirst));
    }

    /**
     * Normal-mode replay of the restored second-level row for non-macro configs.
     */
    private void clickSecondListAtLater(int listPos) {
        secondListView.performItemClick(secondListView.getAdapter().getView(listPos, null, null), listPos, secondListView.getItemIdAtPosition(listPos));
    }

    /**
     * Shows a zero step count and leaves currentMacro untouched; callers set or replace the macro
     * afterwards.
     */
    private void resetMacroUi() {
        Log.e("tormeren", "resetMacroUI");
        if (macroNumber != null) {
            macroNumber.setText("0" + context.getString(R.string.str_lib_text_355));
        }
    }

    /*--------------------------数据初始化结束--------------------------*/


    @Override
    public void onClick(View v) {
        // cancel hides the window and sends 111 without building a config. ok builds and sends
        // one. The display toggle flips displayVisible along with its icon and text, and the close
        // button hides the notice.
        if (v == cancelText) {
            hideWindow();
            uiHandler.sendEmptyMessage(111);
        } else if (v == okText) {
            // Exceptions from submitKey are logged and reported. Since hideWindow is its last
            // step, a failure leaves the window open.
            try {
                submitKey();
            } catch (Exception e) {
                LogHelper.logError(e, "异常！！！！！");
                CrashReport.postCatchedException(e);
            }
        } else if (v == keyDisplayStateView) {
            if (displayVisible) {
                displayVisible = false;
                keyDisplayStateImage.setBackgroundResource(R.drawable.floatingsetting_notdisplay);
                keyDisplayStateText.setText(context.getString(R.string.str_lib_text_361));
            } else {
                displayVisible = true;
                keyDisplayStateImage.setBackgroundResource(R.drawable.floatingsetting_display);
                keyDisplayStateText.setText(context.getString(R.string.str_lib_text_362));
            }
        } else if (v == questionCloseButton) {
            questionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 按当前选择组装并提交按键配置
     */
    private void submitKey() {
        // Fills a new CFGPropertyKey from selectedFirst, selectedSecond and the matching panel
        // values, or uses currentMacro for the macro groups. It then sends message 101 with the
        // result to uiHandler and hides the window. An empty macro shows a toast and returns
        // without sending or hiding.
        CFGPropertyKey pkey = new CFGPropertyKey();
        pkey.show = displayVisible ? 1 : 0;

        // Each group mirrors the restore table in initData, so a saved config returns to the same
        // rows and values when the overlay is opened on it again.
        switch (selectedFirst) {
            case 0:
                // 高级模式下二级位置映射
                if (advancedMode && selectedSecond == 2) {
                    // Advanced group 0 has three rows, and row 2 is the entry that sits at row 5
                    // in normal mode, so it is moved to 5 before the switch. selectedSecond keeps
                    // the new value afterwards.
                    selectedSecond = 5;
                }
                if (advancedMode && selectedSecond == 3) {
                    selectedSecond = 6;
                }
                switch (selectedSecond) {
                    case 0:
                        pkey.type = 1;
                        pkey.sub_type = 0;
                        break;
                    case 1:
                        pkey.type = 1;
                        pkey.sub_type = 1;

                        pkey.click_times = expandLayoutMap.get(SLOT_12).getValue_1();
                        break;
                    case 2:
                        pkey.type = 1;
                        pkey.sub_type = 4;
                        // duration is value_1 * 5, so 2 gives 10, and initData later restores 10 /
                        // 5 = 2.
                        pkey.duration = expandLayoutMap.get(SLOT_13).getValue_1() * 5;
                        break;
                    case 3:
                        pkey.type = 1;
                        pkey.sub_type = 5;
                        pkey.duration = expandLayoutMap.get(SLOT_14).getValue_1() * 5;
                        break;
                    case 4:
                        pkey.type = 1;
                        pkey.sub_type = 6;
                        pkey.duration = expandLayoutMap.get(SLOT_15).getValue_1() * 5;
                        break;
                    case 5:
                        pkey.type = 1;
                        pkey.sub_type = 7;
                        pkey.duration = 5;
                        break;
                }
                break;
            case 1:
                switch (selectedSecond) {
                    case 0:
                        pkey.type = 3;

                        pkey.senty_x = expandLayoutMap.get(SLOT_21).getValue_1();
                        pkey.senty_y = expandLayoutMap.get(SLOT_21).getValue_2();
                        // sub_type carries value_3, which is 0 when the association box is checked
                        // and 1 when it is not.
                        pkey.sub_type = expandLayoutMap.get(SLOT_21).getValue_3();
                        if (advancedMode) {
                            // 右摇杆映射是否勾选
                            boolean isRDown = (boolean) expandLayoutMap.get(SLOT_21).findViewById(R.id.checkbox_3_image).getTag();

                            // A checked box sends both bars as senVisualRJsX and senVisualRJsY. An
                            // unchecked box leaves those fields at whatever CFGPropertyKey starts
                            // them at.
                            if (isRDown) {
                                int value3X = ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_x)).getProgress();
                                int value3Y = ((SeekBar) expandLayoutMap.get(SLOT_21).findViewById(R.id.seekbar_right_joystick_associate_y)).getProgress();
                                pkey.senVisualRJsX = value3X;
                                pkey.senVisualRJsY = value3Y;
                            }
                        }
                        break;
                    case 1:
                        pkey.type = 4;

                        pkey.senty_x = expandLayoutMap.get(SLOT_22).getValue_1();
                        pkey.senty_y = expandLayoutMap.get(SLOT_22).getValue_2();
                        // speedy_gua comes from the guaValue field, not from the panel.
                        pkey.speedy_gua = guaValue;
                        if (advancedMode) {
                            int value3X = ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_x)).getProgress();
                            int value3Y = ((SeekBar) expandLayoutMap.get(SLOT_22).findViewById(R.id.seekbar_right_joystick_associate_y)).getProgress();
                            pkey.sentyRJsX = value3X;
                            pkey.sentyRJsY = value3Y;
                        }
                        break;
                    case 2:
                        // Advanced row 2 is the assistance-fire panel: type 34 with both bars, and
                        // the single association X bar sent as senVisualRJsX.
                        if (advancedMode) {
                            pkey.type = 34;
                            pkey.senty_x = expandLayoutMap.get(SLOT_23).getValue_1();
                            pkey.senty_y = expandLayoutMap.get(SLOT_23).getValue_2();
                            int value3 = ((SeekBar) expandLayoutMap.get(SLOT_23).findViewById(R.id.seekbar_right_joystick_associate_x)).getProgress();
                            pkey.senVisualRJsX = value3;
                            break;
                        } else {
                            // Normal row 2 is type 10, with radius from panel 23 and js_link fixed
                            // at 5.
                            pkey.type = 10;
                            pkey.radius = expandLayoutMap.get(SLOT_23).getValue_1();
                            pkey.js_link = 5;
                            break;
                        }
                    case 3:
                        pkey.type = 11;
                        break;
                }
                break;
            case 2:

                switch (selectedSecond) {
                    case 0:
                        pkey.type = 5;

                        pkey.radius = expandLayoutMap.get(SLOT_31).getValue_1();
                        // For example, both boxes checked gives 4 + 2 = 6, and only checkbox_2
                        // checked gives 2.
                        int linkJs1 = expandLayoutMap.get(SLOT_31).getValue_3() + expandLayoutMap.get(SLOT_31).getValue_4();
                        pkey.js_link = linkJs1;
                        break;
                    case 1:
                        pkey.type = 6;
                        if (expandLayoutMap != null && expandLayoutMap.get(SLOT_32) != null) {
                            pkey.radius = expandLayoutMap.get(SLOT_32).getValue_1();
                            int linkJs = expandLayoutMap.get(SLOT_32).getValue_3() + expandLayoutMap.get(SLOT_32).getValue_4();
                            pkey.js_link = linkJs;
                        }
                        break;
                    case 2:
                        pkey.type = 7;
                        pkey.radius = expandLayoutMap.get(SLOT_33).getValue_1();
                        // The 8 offset marks type 7 values: both boxes checked sends 4 + 8 + 2 =
                        // 14, and no box sends 8.
                        int linkJsDir = expandLayoutMap.get(SLOT_33).getValue_3() + 8 + expandLayoutMap.get(SLOT_33).getValue_4();
                        pkey.js_link = linkJsDir;
                        break;
                    case 3:
                        // In advanced mode with panelType 2, rows 3 and 4 become types 20 and 21.
                        // Otherwise they become type 1 sub_type 2 and type 8.
                        if (advancedMode && panelType == 2) {
                            pkey.type = 20;
                            break;
                        } else {
                            pkey.type = 1;
                            pkey.sub_type = 2;
                            break;
                        }
                    case 4:
                        if (advancedMode && panelType == 2) {
                            pkey.type = 21;
                            pkey.radius = expandLayoutMap.get(SLOT_35).getValue_1();
                            break;

                        } else {
                            pkey.type = 8;
                            pkey.radius = expandLayoutMap.get(SLOT_35).getValue_1();
                            // js_link is value_3 alone here: 17 when the box is checked and 1
                            // otherwise.
                            int linkTouChDetector = expandLayoutMap.get(SLOT_35).getValue_3();
                            pkey.js_link = linkTouChDetector;
                            break;
                        }
                    case 5:
                        pkey.type = 1;
                        pkey.sub_type = 3;
                        break;

                }
                break;
            case 3:
                // Each direction row sends range, duration in fives and a fixed angle. The
                // row-to-angle table matches the restore in initData.
                switch (selectedSecond) {
                    case 0:
                        pkey.type = 2;

                        if (expandLayoutMap != null && expandLayoutMap.get(SLOT_41) != null) {
                            pkey.range = expandLayoutMap.get(SLOT_41).getValue_1();
                            pkey.duration = expandLayoutMap.get(SLOT_41).getValue_2() * 5;
                            pkey.angle = 0;
                        }
                        break;

                    case 1:
                        pkey.type = 2;

                        pkey.range = expandLayoutMap.get(SLOT_42).getValue_1();
                        pkey.duration = expandLayoutMap.get(SLOT_42).getValue_2() * 5;
                        pkey.angle = 180;
                        break;

                    case 2:
                        pkey.type = 2;

                        pkey.range = expandLayoutMap.get(SLOT_43).getValue_1();
                        pkey.duration = expandLayoutMap.get(SLOT_43).getValue_2() * 5;
                        pkey.angle = 270;
                        break;

                    case 3:
                        pkey.type = 2;

                        pkey.range = expandLayoutMap.get(SLOT_44).getValue_1();
                        pkey.duration = expandLayoutMap.get(SLOT_44).getValue_2() * 5;
                        pkey.angle = 90;
                        break;

                    case 4:
                        pkey.type = 2;

                        pkey.range = expandLayoutMap.get(SLOT_45).getValue_1();
                        pkey.duration = expandLayoutMap.get(SLOT_45).getValue_2() * 5;
                        pkey.angle = 315;
                        break;

                    case 5:
                        pkey.type = 2;

                        pkey.range = expandLayoutMap.get(SLOT_46).getValue_1();
                        pkey.duration = expandLayoutMap.get(SLOT_46).getValue_2() * 5;
                        pkey.angle = 45;
                        break;

                    case 6:
                        pkey.type = 2;

                        pkey.range = expandLayoutMap.get(SLOT_47).getValue_1();
                        pkey.duration = expandLayoutMap.get(SLOT_47).getValue_2() * 5;
                        pkey.angle = 225;
                        break;

                    case 7:
                        pkey.type = 2;

                        pkey.range = expandLayoutMap.get(SLOT_48).getValue_1();
                        pkey.duration = expandLayoutMap.get(SLOT_48).getValue_2() * 5;
                        pkey.angle = 135;
                        break;
                }
                break;
        }
        LogHelper.logWithoutTag("flydigitest deal pkey.toString():" + pkey.toString());

        // Group 4 is cursor control in advanced mode and the macro menu in normal mode, and
        // advanced group 5 is the macro menu. The switch above has no case for these, so pkey is
        // completed or replaced here.
        if (selectedFirst == 4) {
            if (advancedMode) {//光标控制
                // Cursor speeds and association values are read straight from the bars. Nothing is
                // sent if panel 51 was never built, but the window still hides.
                pkey.type = 32;

                if (expandLayoutMap != null && expandLayoutMap.get(SLOT_51) != null) {
                    SeekBar seekBar_touch_detector = ((SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_1));
                    pkey.cursorControlSpeedX = seekBar_touch_detector.getProgress();

                    SeekBar seekBar_touch_detector2 = ((SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_2));
                    pkey.cursorControlSpeedY = seekBar_touch_detector2.getProgress();

                    SeekBar seekBar_touch_detector3 = ((SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_right_joystick_associate_x));
                    pkey.cursorRJsX = seekBar_touch_detector3.getProgress();

                    SeekBar seekBar_touch_detector4 = ((SeekBar) expandLayoutMap.get(SLOT_51).findViewById(R.id.seekbar_right_joystick_associate_y));
                    pkey.cursorRJsY = seekBar_touch_detector4.getProgress();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = pkey;
                    uiHandler.sendMessage(msg);
                }
            } else {//普通模式宏
                // A macro needs at least one step; otherwise a toast is shown and the window stays
                // open.
                if (currentMacro == null || (currentMacro != null && currentMacro.macro_keys.size() == 0)) {
                    Toast.makeText(context, context.getString(R.string.str_lib_text_363), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rows 0 and 1 set types 0 and 1 and give the last step next_vkey 0; row 2 sets
                // type 2 and gives the last step next_vkey 1.
                switch (selectedSecond) {
                    case 0:
                        currentMacro.type = 0;
                        currentMacro.macro_keys.get(currentMacro.macro_keys.size() - 1).next_vkey = 0;
                        break;
                    case 1:
                        currentMacro.type = 1;
                        currentMacro.macro_keys.get(currentMacro.macro_keys.size() - 1).next_vkey = 0;
                        break;
                    case 2:
                        currentMacro.type = 2;
                        currentMacro.macro_keys.get(currentMacro.macro_keys.size() - 1).next_vkey = 1;
                        break;
                }

                Message msg = new Message();
                msg.what = 101;
                msg.obj = currentMacro;
                uiHandler.sendMessage(msg);
            }
        } else if (advancedMode && selectedFirst == 5) {
            // The advanced macro path follows the same rules as the normal-mode macro branch.
            if (currentMacro == null || (currentMacro != null && currentMacro.macro_keys.size() == 0)) {
                Toast.makeText(context, context.getString(R.string.str_lib_text_363), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (selectedSecond) {
                case 0:
                    currentMacro.type = 0;
                    currentMacro.macro_keys.get(currentMacro.macro_keys.size() - 1).next_vkey = 0;
                    break;
                case 1:
                    currentMacro.type = 1;
                    currentMacro.macro_keys.get(currentMacro.macro_keys.size() - 1).next_vkey = 0;
                    break;
                case 2:
                    currentMacro.type = 2;
                    currentMacro.macro_keys.get(currentMacro.macro_keys.size() - 1).next_vkey = 1;
                    break;
            }

            Message msg = new Message();
            msg.what = 101;
            msg.obj = currentMacro;
            uiHandler.sendMessage(msg);
        } else {
            // All other groups send the CFGPropertyKey built above.
            Message msg = new Message();
            msg.what = 101;
            msg.obj = pkey;
            uiHandler.sendMessage(msg);
        }
        // Reached for every path that was not stopped by an empty macro, including the cursor case
        // when nothing was sent.
        hideWindow();
    }

    /*--------------------------显示隐藏区域--------------------------*/

    public void showWindow() {
        // Re-shows the root view and repeats the open notice to CfgValidator. After destroyWindow
        // it only sends the notice, since rootLayout is then null.
        CfgValidator.onFloatWindowOpened(context);
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideWindow() {
        // Notifies CfgValidator first, then hides the root view; the view stays attached to the
        // window manager.
        CfgValidator.onFloatWindowClosed(context);
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the event bus, removes the root view from the window manager, dismisses any macro
     * editor and reports the window closed. The null check keeps a second call from removing the
     * view again.
     */
    public void destroyWindow() {
        //事件取消订阅
        unregisterEventBus();
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
            windowManager.removeView(rootLayout);
            windowManager = null;
            rootLayout = null;
        }
        releaseMacroEditor();
        CfgValidator.onFloatWindowClosed(context);
    }

    private void releaseMacroEditor() {
        // Dismisses the editor and drops the reference. It is called on every editor result and on
        // destroy.
        if (macroEditor != null) {
            macroEditor.dismiss();
            macroEditor = null;
        }
    }


    /*--------------------------显示隐藏区域--------------------------*/

    /*--------------------------数据处理--------------------------*/
    public void handleKeyPacket(byte[] bytes) {
        // Turns one device packet into a stop key for the macro being edited. It acts only during
        // capture, drops packets whose address does not match, and reads bytes 4, 5, 8 and 9, so a
        // packet must hold at least ten bytes. The first key found becomes the stop key unless it
        // equals the configured key.
        if (!waitingForStopKey) return;
        if (!GamepadPacketUtils.isAddressMatch(bytes)) {
            return;
        }
        // & 0xFF turns each signed byte into a value from 0 to 255, so -128 reads as 128, and the
        // bit tests and comparisons below work on unsigned values.
        int d0 = bytes[4] & 0xFF;
        int d1 = bytes[5] & 0xFF;
        int d2 = bytes[8] & 0xFF;
        int d3 = bytes[9] & 0xFF;
        List<Integer> keys = new ArrayList<>();
        // panelType 0 and 2 treat the bytes as bit fields: each set bit adds a fixed key index,
        // and the order of the tests decides which key comes first. For example, byte 4 equal to
        // 0x41 adds 0 and then 6, so 0 is used.
        if (panelType == 0 || panelType == 2) {
            if ((d0 & 0x01) != 0) keys.add(0);
            if ((d0 & 0x02) != 0) keys.add(1);
            if ((d0 & 0x04) != 0) keys.add(2);
            if ((d0 & 0x08) != 0) keys.add(3);
            if ((d0 & 0x10) != 0) keys.add(4);
            if ((d0 & 0x20) != 0) keys.add(5);
            if ((d0 & 0x80) != 0) keys.add(7);
            if ((d1 & 0x01) != 0) keys.add(8);
            if ((d0 & 0x40) != 0) keys.add(6);
            if ((d1 & 0x02) != 0) keys.add(9);
            if ((d1 & 0x04) != 0) keys.add(10);
            if ((d1 & 0x08) != 0) keys.add(11);
            if ((d1 & 0x10) != 0) keys.add(12);
            if ((d1 & 0x20) != 0) keys.add(13);
            if ((d1 & 0x40) != 0) keys.add(14);
            if ((d1 & 0x80) != 0) keys.add(15);
            if ((d2 & 0x10) != 0) keys.add(18);
            if ((d2 & 0x08) != 0) keys.add(19);
            if ((d2 & 0x01) != 0) keys.add(20);
            if ((d3 & 0x01) != 0) keys.add(37);
            if ((d3 & 0x02) != 0) keys.add(38);
            if ((d3 & 0x04) != 0) keys.add(39);
            if ((d3 & 0x08) != 0) keys.add(40);
            if ((d3 & 0x10) != 0) keys.add(41);
            if ((d3 & 0x20) != 0) keys.add(42);

        } else if (panelType == 1) {
            // panelType 1 compares whole byte values instead. This exact combination yields no
            // key, so the packet is dropped without ending the capture.
            if ((d1 == 0x00) && (d2 == 0x00) && (d3 == 0x80)) return;
            // A non-zero byte 5 is used as the key id itself.
            if (d1 != 0x00) {
                keys.add(d1);
            }
            // Integer.parseInt with radix 16 gives plain values, so '10' is 16 and '01' is 1; each
            // test matches one of two values of byte 8.
            if ((d2 == Integer.parseInt("01", 16)) || (d2 == Integer.parseInt("10", 16))) {
                keys.add(109);
            }
            if ((d2 == Integer.parseInt("02", 16)) || (d2 == Integer.parseInt("20", 16))) {
                keys.add(108);
            }
            if ((d2 == Integer.parseInt("04", 16)) || (d2 == Integer.parseInt("40", 16))) {
                keys.add(111);
            }
            if ((d2 == Integer.parseInt("08", 16)) || (d2 == Integer.parseInt("80", 16))) {
                keys.add(110);
            }
            // Byte 9 must equal one exact value for each key, so two flags set together match none
            // of these tests.
            if ((d3 == Integer.parseInt("81", 16))) {
                keys.add(100);
            }
            if ((d3 == Integer.parseInt("82", 16))) {
                keys.add(101);
            }
            if ((d3 == Integer.parseInt("84", 16))) {
                keys.add(102);
            }
            if ((d3 == Integer.parseInt("90", 16))) {
                keys.add(103);
            }
            if ((d3 == Integer.parseInt("88", 16))) {
                keys.add(104);
            }
            if ((d3 == Integer.parseInt("a0", 16))) {
                keys.add(105);
            }
            if ((d3 == Integer.parseInt("c0", 16))) {
                keys.add(106);
            }
        }

        // An empty key list keeps the capture running, and the next packet is tried.
        if (keys.size() != 0) {
            // 停止键不能与当前按键相同
            if (keys.get(0) == currentKeyId) {
                // The capture also continues after this toast, because the flag is cleared only
                // below, so another key can be pressed.
                ToastUtils.show(context.getString(R.string.str_lib_text_364));
                return;
            }

            waitingForStopKey = false;
            waitClickLayout.setVisibility(View.GONE);
            int position = 0;
            // The label is on panel 61 in advanced mode and panel 51 otherwise. That panel exists
            // whenever capture was started from its stop-key button.
            if (advancedMode) {
                position = SLOT_61;
            } else {
                position = SLOT_51;
            }

            final TextView keyText = (TextView) expandLayoutMap.get(position).findViewById(R.id.value_stop_key);
            keyText.setVisibility(View.VISIBLE);
            keyText.setBackgroundResource(KeyCodeHelper.getKeyBackground(keys.get(0), deviceName));
            final TextView addKeyBordText = (TextView) expandLayoutMap.get(position).findViewById(R.id.add_stop_key);
            addKeyBordText.setText(context.getString(R.string.str_lib_text_315));
            if (currentMacro == null) {
                currentMacro = new CFGPropertyMacro();
            }
            // Stores the key id and its name. initData later turns the name back into an id with
            // KeyCodeHelper.getKeyId to show the label.
            currentMacro.key_id_cancel = keys.get(0);
            currentMacro.key_cancel = KeyCodeHelper.getKeyName(keys.get(0));
        }
    }
    /*--------------------------数据处理--------------------------*/
}

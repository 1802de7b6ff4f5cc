/*
 * Runs an on-screen key-mapping test for a connected controller: it lays out key views from a
 * locally stored config, then checks that touching the A view (or the mouse-left view when
 * deviceMode is 1) coincides with a Bluetooth packet reporting that key. Sticky event-bus events
 * supply connection state, device mode, driver state, raw packets and fly-mouse positions; each
 * state event triggers a debounced config load that requests storage permissions, reads the config
 * and applies it on the container's queue. The test goes from waiting for a touch, to timed
 * testing, to a result check that fires 500 ms after the latest touch or packet. A pass leads to a
 * three-finger slide test or a reminder dialog; a miss leads to error dialogs or a rotation step.
 * Every dialog goes through showDialog, which hides the float window and shows it again when the
 * dialog is dismissed.
 */
package com.tormeren.device_manager.ui.mapping_test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.ScreenUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RomUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.data.event.DeviceModeEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.data.event.FlyMouseEvent;
import com.tormeren.device_manager.R;
import com.tormeren.net.SimpleObserver;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Test state lives in plain fields shared by the touch listeners, the event handler and the
 * runnables posted to the two handlers, so the order in which those callbacks fire decides the
 * outcome.
 */
public class KeyMappingTestNewFragment extends BaseToolbarFragment {

    //手柄模式
    private static int deviceMode;
    //    上
    private Button btnUp;
    //    右
    private Button btnRight;
    //    下
    private Button btnDown;
    //    左
    private Button btnLeft;
    //    左扳机
    private Button btnLt;
    //    右扳机
    private Button btnRt;
    //    A
    private Button btnA;
    //    B
    private Button btnB;
    //    X
    private Button btnX;
    //    Y
    private Button btnY;
    //    C
    private Button btnC;
    //    Z
    private Button btnZ;
    //    m1
    private Button btnM1;
    //    m2
    private Button btnM2;
    //    m3
    private Button btnM3;
    //    m4
    private Button btnM4;
    //    start
    private Button btnStart;
    //    select
    private Button btnSelect;
    //    back
    private Button btnBack;
    //    home
    private Button btnHome;
    //    menu
    private Button btnMenu;
    //    lb
    private Button btnLb;
    //    rb
    private Button btnRb;
    //左摇杆按下
    private Button btnL3;
    //    右摇杆按下
    private Button btnR3;
    //    左摇杆
    private Button btnLeftJoystick;
    //    右摇杆
    private Button btnRightJoystick;
    //鼠标左键
    private Button btnMouseLeft;
    //鼠标中键
    private Button btnMouseMiddle;
    //鼠标右键
    private Button btnMouseRight;
    //鼠标向前键
    private Button btnMouseForward;
    //鼠标向后键
    private Button btnMouseBackward;
    //鼠标滚轮向上
    private Button btnMouseWheelUp;
    //鼠标滚轮向下
    private Button btnMouseWheelDown;
    //    Shift
    private Button btnShift;
    //    Ctrl
    private Button btnCtrl;
    //    Win
    private Button btnWin;
    //    Alt
    private Button btnAlt;
    //    体感
    private Button btnMotion;
    /**
     * True from startTestTimer until resetTestState; while false, checkTestTouch ignores touches
     * on any view except the start target, and checkTestResult is not re-posted.
     */
    private boolean testing;
    /**
     * Counts three-view gestures completed during the slide test and cycles 0, 1, 2, then back to
     * 0.
     */
    private int threeKeyPressCount = 0;
    private Button btnScreenshotA;
    private Button btnScreenshotB;
    private Button btnScreenshotC;
    private View leftJoystickPoint;
    private View rightJoystickPoint;
    private Button btnTouchPoint1;
    private Button btnTouchPoint2;
    private Button btnTouchPoint3;
    private Button btnTouchPoint4;
    private Button btnTouchPoint5;
    private RelativeLayout leftJoystickLayout;
    /**
     * Recomputed from every raw packet; when the key-test timeout fires, a true value turns the
     * failure into a joystick error instead of a missing-key error.
     */
    private boolean leftJoystickMoving;
    /**
     * Set while the view registered under key id 240 is held down, and cleared on its release.
     */
    private boolean leftJoystickTouched;
    private RelativeLayout rightJoystickLayout;
    private boolean tMode;
    /**
     * The runnables are kept in fields because removeCallbacks matches by instance, and each
     * method reference creates a new object; a fresh reference could never cancel a pending post.
     */
    private Runnable loadConfigRunnable = this::loadKeyMappingConfig;
    private boolean driverConnected;
    private RelativeLayout containerLayout;
    private TextView noticeText;
    private TextView actionText;
    /**
     * True after the config is applied and before the user touches the start target;
     * startTestTimer clears it.
     */
    private boolean waitingForTouch;
    /**
     * The non-target view touched most recently during testing; together with dataReceived it
     * marks a key mapped to the wrong position.
     */
    private View lastTouchedView;
    private AnimationDrawable animationDrawable;
    /**
     * dataReceived comes from packets and buttonPressed from touches; checkTestResult needs both
     * to report a pass.
     */
    private boolean dataReceived;
    private boolean buttonPressed;
    private BluetoothConnectStateEvent connectState;
    private RxPermissions rxPermissions;
    private CommonDialog dialog;
    /**
     * Number of rotation actions already sent to the driver; see rotateDriverStep.
     */
    private int rotationStep = 0;//旋转位置记录
    private Runnable checkResultRunnable = this::checkTestResult;
    private Runnable slideTestRunnable = this::startThreeKeySlideTest;
    /**
     * Maps config key ids to gamepad views (deviceMode 0 or 2); mouseViewMap maps them to
     * keyboard/mouse views (any other mode).
     */
    private HashMap<Integer, View> keyViewMap = new HashMap<>();
    private HashMap<Integer, View> mouseViewMap = new HashMap<>();
    private float touchX;
    private float touchY;
    /**
     * Pool of five marker views that follow the fingers; acquireTouchPoint hands them out in list
     * order.
     */
    private List<View> touchPointViews = new ArrayList<>();
    private Button btnKmKey1;
    private Button btnKmKey2;
    private Button btnKmKey3;
    private Button btnKmKey4;
    private Button btnKmKey5;
    /**
     * Every view from both maps; used to attach the shared touch listener and to hide all keys
     * before a layout.
     */
    private List<View> allKeyViews = new ArrayList<>();
    private Runnable keyTestTimeoutRunnable = this::showKeyTestFailedDialog;
    private Runnable threeKeyTimeoutRunnable = this::showThreeKeyFailedDialog;
    private LinearLayout commonKeyLayout;
    /**
     * Listener for the three screenshot views: it moves the finger markers, tracks the swipe, and
     * passes releases on to checkTestTouch.
     */
    private View.OnTouchListener threeKeyTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On a release, handleTouch also calls checkTestTouch, so a release reaches the test
            // check through that path as well.
            handleTouch(event, v);
//            只有抬起事件才继续检测测试触摸
            if (!handleThreeKeyTouch(v, event)) {
                return false;
            }
            checkTestTouch(v, event);
            return false;
        }

        /**
         * 处理三指截屏按钮的触摸，抬起时返回 true
         */
        private boolean handleThreeKeyTouch(View v, MotionEvent event) {
            // Masking drops the pointer-index bits; without it ACTION_POINTER_UP for a second
            // finger would not match the constant.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    try {

                        // Each tag is expected to hold a Boolean set by a MOVE; a tag that was
                        // never set makes the unboxing throw, the catch below swallows it, and the
                        // release is ignored.
                        if (((boolean) btnScreenshotA.getTag()) && ((boolean) btnScreenshotB.getTag()) && ((boolean) btnScreenshotC.getTag()
                        )) {
                            // Any full three-view gesture cancels the 4 s slide-test failure
                            // timeout.
                            getUiHandler().removeCallbacks(threeKeyTimeoutRunnable);
                            threeKeyPressCount++;
                            // The first completed gesture matches the injected up-slide and the
                            // second matches the down-slide; after the second, the finish text
                            // appears 1 s later and the count restarts.
                            if (threeKeyPressCount == 1) {
                                actionText.setText(R.string.three_key_up_normal);
                            }
                            if (threeKeyPressCount == 2) {
                                actionText.setText(R.string.three_key_down_normal);
                                getUiHandler().postDelayed(this::onThreeKeyTimeout, 1000);
                                threeKeyPressCount = 0;
                            }
                            // Clearing the flags means the next gesture has to pass over all three
                            // views again.
                            btnScreenshotA.setTag(false);
                            btnScreenshotB.setTag(false);
                            btnScreenshotC.setTag(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every release returns true, even an incomplete gesture, so checkTestTouch
                    // still sees it.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A MOVE marks only the view it was delivered to; a finger sliding across
                    // several views keeps reporting to the view where it went down.
                    if (v == btnScreenshotA) {
                        btnScreenshotA.setTag(true);
                    } else if (v == btnScreenshotB) {
                        btnScreenshotB.setTag(true);
                    } else if (v == btnScreenshotC) {
                        btnScreenshotC.setTag(true);
                    }
                    return false;
                default:
                    return false;
            }
        }

        private void onThreeKeyTimeout() {
            showTestFinishText();

        }
    };
    /**
     * Shared by every view in allKeyViews.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (View v, MotionEvent event) -> handleLeftJoystickTouch(v, event);

    /**
     * 按键视图的触摸处理，并记录左摇杆的按下状态
     */
    private boolean handleLeftJoystickTouch(View v, MotionEvent event) {
        // The finger markers are updated first, then the joystick-hold flag is kept in step with
        // the action.
        handleTouch(event, v);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Down and move both set the flag, so a finger resting on the joystick view keeps
                // it set until release.
                checkLeftJoystickTouch(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                // The flag is cleared before checkTestTouch runs, so this release itself does not
                // read as a held joystick; touching the joystick view still ends the test through
                // the view comparison.
                checkLeftJoystickUp(v);
                checkTestTouch(v, event);

                break;
        }

        // Returning false leaves the event to the button's own touch handling, so its pressed
        // state keeps working.
        return false;
    }

    /**
     * 检测是否左摇杆按下了
     */
    private void checkLeftJoystickTouch(View v) {
        // 240 is the key id under which btnLeftJoystick is registered in onViewCreated.
        if (Objects.equals(v, keyViewMap.get(240))) {
            LogHelper.logWithoutTag("checkLeftJoyStickTouch...JS_LEFT");
            leftJoystickTouched = true;
        }
    }

    /**
     * 检测是否放开左摇杆了
     */
    private void checkLeftJoystickUp(View v) {
        if (Objects.equals(v, keyViewMap.get(240))) {

            LogHelper.logWithoutTag("checkLeftJoyStickUp...JS_LEFT");
            leftJoystickTouched = false;
        }

    }

    public static KeyMappingTestNewFragment newInstance() {
        return new KeyMappingTestNewFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_keymapping_test_new;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built against this fragment so the permission request in loadKeyMappingConfig can run
        // from it.
        rxPermissions = new RxPermissions(this);

        // The loading view is dismissed after 3 s whatever happens; applyConfig may dismiss it
        // earlier.
        showLoading("Loading...", true);
        getHandler().postDelayed(this::dismissLoading, 3000);

        ((ImageButton) findView(R.id.ib_back)).setOnClickListener(this::onBackClick);
        noticeText = findView(R.id.tv_notice);
        actionText = findView(R.id.tv_action);
        findView(R.id.ib_question)
                .setOnClickListener(KeyMappingTestNewFragment::openHelpPage);
        containerLayout = findView(R.id.rl_container);
        btnLt = findView(R.id.btn_lt);
        // The integers are the key ids that config entries carry in key_id; placeKeyView finds
        // views only through these maps, so an id missing here is never shown.
        keyViewMap.put(12, btnLt);
        btnRt = findView(R.id.btn_rt);
        keyViewMap.put(13, btnRt);
        btnLb = findView(R.id.btn_lb);
        keyViewMap.put(10, btnLb);
        btnRb = findView(R.id.btn_rb);
        keyViewMap.put(11, btnRb);
        btnUp = findView(R.id.btn_up);
        keyViewMap.put(0, btnUp);
        btnDown = findView(R.id.btn_down);
        keyViewMap.put(2, btnDown);
        btnLeft = findView(R.id.btn_left);
        keyViewMap.put(3, btnLeft);
        btnRight = findView(R.id.btn_right);
        keyViewMap.put(1, btnRight);
        btnA = findView(R.id.btn_a);
        keyViewMap.put(4, btnA);
        btnB = findView(R.id.btn_b);
        keyViewMap.put(5, btnB);
        btnY = findView(R.id.btn_y);
        keyViewMap.put(8, btnY);
        btnX = findView(R.id.btn_x);
        keyViewMap.put(7, btnX);
        btnC = findView(R.id.btn_c);
        keyViewMap.put(37, btnC);
        btnZ = findView(R.id.btn_z);
        keyViewMap.put(38, btnZ);
        btnM1 = findView(R.id.btn_m1);
        keyViewMap.put(39, btnM1);
        btnM2 = findView(R.id.btn_m2);
        keyViewMap.put(40, btnM2);
        btnM3 = findView(R.id.btn_m3);
        keyViewMap.put(41, btnM3);
        btnM4 = findView(R.id.btn_m4);
        keyViewMap.put(42, btnM4);
        btnSelect = findView(R.id.btn_select);
        keyViewMap.put(6, btnSelect);
        btnBack = findView(R.id.btn_back);
        keyViewMap.put(18, btnBack);
        btnHome = findView(R.id.btn_home);
        keyViewMap.put(19, btnHome);
        btnMenu = findView(R.id.btn_menu);
        keyViewMap.put(20, btnMenu);
        btnStart = findView(R.id.btn_start);
        keyViewMap.put(9, btnStart);
        btnL3 = findView(R.id.btn_l3);
        keyViewMap.put(14, btnL3);
        btnR3 = findView(R.id.btn_r3);
        keyViewMap.put(15, btnR3);
        btnLeftJoystick = findView(R.id.btn_left_joystick);
        keyViewMap.put(240, btnLeftJoystick);
        btnRightJoystick = findView(R.id.btn_right_joystick);
        keyViewMap.put(241, btnRightJoystick);
        leftJoystickLayout = findView(R.id.rl_joystick_left);
        leftJoystickPoint = findView(R.id.view_left_joystick_point);
        rightJoystickLayout = findView(R.id.rl_joystick_right);
        rightJoystickPoint = findView(R.id.view_right_joystick_point);
        // The common-key row is shown only outside deviceMode 0 and 2; updateKmKeyLabels fills its
        // five buttons.
        commonKeyLayout = findView(R.id.ll_km_common_key);
        btnKmKey1 = findView(R.id.btn_km_key1);
        btnKmKey2 = findView(R.id.btn_km_key2);
        btnKmKey3 = findView(R.id.btn_km_key3);
        btnKmKey4 = findView(R.id.btn_km_key4);
        btnKmKey5 = findView(R.id.btn_km_key5);
        btnShift = findView(R.id.btn_shift);
        // Keyboard modifiers and mouse buttons go in mouseViewMap and are used when deviceMode is
        // neither 0 nor 2.
        mouseViewMap.put(108, btnShift);
        btnCtrl = findView(R.id.btn_ctrl);
        mouseViewMap.put(109, btnCtrl);
        btnWin = findView(R.id.btn_win);
        mouseViewMap.put(110, btnWin);
        btnAlt = findView(R.id.btn_alt);
        mouseViewMap.put(111, btnAlt);
        btnMouseLeft = findView(R.id.btn_mouse_left);
        mouseViewMap.put(100, btnMouseLeft);
        btnMouseMiddle = findView(R.id.btn_mouse_middle);
        mouseViewMap.put(102, btnMouseMiddle);
        btnMouseRight = findView(R.id.btn_mouse_right);
        mouseViewMap.put(101, btnMouseRight);
        btnMouseWheelUp = findView(R.id.btn_mouse_wheel_up);
        mouseViewMap.put(105, btnMouseWheelUp);
        btnMouseWheelDown = findView(R.id.btn_mouse_wheel_down);
        mouseViewMap.put(106, btnMouseWheelDown);
        btnMouseForward = findView(R.id.btn_mouse_forward);
        mouseViewMap.put(103, btnMouseForward);
        btnMouseBackward = findView(R.id.btn_mouse_backward);
        mouseViewMap.put(104, btnMouseBackward);

        // Moved by FlyMouseEvent in onEvent; it is not in either key map.
        btnMotion = findView(R.id.btn_motion);
        btnScreenshotB = findView(R.id.btn_screenshot_b);
        btnScreenshotA = findView(R.id.btn_screenshot_a);
        btnScreenshotC = findView(R.id.btn_screenshot_c);
        btnTouchPoint1 = findView(R.id.btn_touch_point1);
        btnTouchPoint2 = findView(R.id.btn_touch_point2);
        btnTouchPoint3 = findView(R.id.btn_touch_point3);
        btnTouchPoint4 = findView(R.id.btn_touch_point4);
        btnTouchPoint5 = findView(R.id.btn_touch_point5);
        // List order decides which marker a new pointer gets.
        touchPointViews.add(btnTouchPoint1);
        touchPointViews.add(btnTouchPoint2);
        touchPointViews.add(btnTouchPoint3);
        touchPointViews.add(btnTouchPoint4);
        touchPointViews.add(btnTouchPoint5);
//        创建一个集合  add keyViews and mouse views
        allKeyViews.addAll(keyViewMap.values());
        allKeyViews.addAll(mouseViewMap.values());
//        通过循环批量设置触摸测试listener
        for (View keyView : allKeyViews) {
            keyView.setOnTouchListener(touchListener);
        }
        // The screenshot views get their own listener so their MOVE events can record the
        // three-finger swipe.
        btnScreenshotA.setOnTouchListener(threeKeyTouchListener);
        btnScreenshotB.setOnTouchListener(threeKeyTouchListener);
        btnScreenshotC.setOnTouchListener(threeKeyTouchListener);

        // Registration comes last because sticky events are delivered as soon as the fragment
        // registers, and their handlers use the views found above.
        registerEventBus();
    }

    private void onBackClick(View view) {
        activity.finish();
    }

    private static void openHelpPage(View view) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://help.gamepad.example/read/726?hideTop=1")
                .navigation();
    }

    @Override
    public void onResume() {
        super.onResume();
        //如果已经获得了连接状态，读取配置
        if (connectState != null) {
            // Loads again only when a connection state is already known; otherwise the next
            // BluetoothConnectStateEvent schedules the load.
            getHandler().postDelayed(this::scheduleConfigLoad, 500);
        }
        LogHelper.logWithoutTag("padtest KeyMappingTestNewFragment onResume");
        // Each resume shows the loading view again with the same 3 s auto-dismiss.
        showLoading("Loading...", true);
        getHandler().postDelayed(this::dismissLoading, 3000);

    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.logWithoutTag("padtest KeyMappingTestNewFragment onPause");
        dismissLoading();
        // The float window is hidden 100 ms after pausing rather than at once.
        getHandler().postDelayed(this::hideFloatWindow, 100);
    }

    private void hideFloatWindow() {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(getActivityContext(), "remote_action_hide_float_window");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops events from reaching views that are being destroyed; the float
        // provider is then told to end the test.
        unregisterEventBus();
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(getActivityContext(), "remote_action_end_test_keymapping");
    }

    /**
     * Finger markers follow pointers while they are down; any release hides every marker and
     * passes the touch to checkTestTouch.
     */
    public void handleTouch(MotionEvent event, View v) {
        int pointCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The view's own position is passed in because MotionEvent coordinates are
                // relative to the touched view, while the markers are placed in container
                // coordinates.
                moveTouchPoints(event, pointCount, v.getX(), v.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Markers are hidden on every pointer release, even when other fingers are still
                // down; the next MOVE claims markers again.
                hideTouchPoints();
                checkTestTouch(v, event);
                break;
        }
    }

    /**
     * 移动touch point 到触摸点
     */
    private void moveTouchPoints(MotionEvent event, int pointCount, float keyViewX, float keyViewY) {
        // Example: a pointer at (30, 40) inside a view at (200, 500) puts the marker's top-left at
        // (230 − p, 540 − p), where p is AutoUtils' scaled width for 20, which shifts the marker
        // up and left.
        for (int i = 0; i < pointCount; i++) {
            int pointerId = event.getPointerId(i);
            // Markers are looked up by pointer id, not index, so a finger keeps its marker while
            // others are added or lifted.
            View touchPoint = acquireTouchPoint(pointerId);
            if (touchPoint != null) {
                float touchPointX = event.getX(i);
                float touchPointY = event.getY(i);
                touchPoint.setX(touchPointX + keyViewX - com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(20));
                touchPoint.setY(touchPointY + keyViewY - com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(20));
            }
        }
    }

    /**
     * 隐藏touch point
     */
    private void hideTouchPoints() {
        //all point gone
        for (int i = 0; i < touchPointViews.size(); i++) {
            touchPointViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取一个空位的TouchPoint
     */
    public View acquireTouchPoint(int pointId) {
        // Scans in list order: a visible marker tagged with this id is reused, a visible marker
        // with another id is skipped, and the first invisible marker is claimed and tagged. Null
        // is returned when all five belong to other ids; a GONE marker matches neither branch and
        // is never claimed.
        for (int i = 0; i < touchPointViews.size(); i++) {
            View touchPoint = touchPointViews.get(i);
            if (touchPoint.getVisibility() == View.VISIBLE) {
                //有显示的
                if (touchPoint.getTag() != null && ((int) touchPoint.getTag() == pointId)) {
                    //是同一个pointerId,返回
                    return touchPoint;
                } else {
                    //不是同一个pointerId,跳过
                    continue;
                }
            } else if (touchPoint.getVisibility() == View.INVISIBLE) {
                //未显示,配置pointerId,显示,返回
                touchPoint.setTag(pointId);
                touchPoint.setVisibility(View.VISIBLE);
                // Selected state is set on every claim; nothing in the file clears it.
                touchPoint.setSelected(true);
                return touchPoint;
            }
        }
        return null;
    }


    /**
     * Sticky, so the latest event of each type is delivered right after registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
//            连接状态及模式
            connectState = (BluetoothConnectStateEvent) event;
            // The T-mode flag is copied from each connection event and decides how
            // handleDeviceOperate reads packets.
            tMode = connectState.isTMode();
//            蓝牙未连接
            if (!connectState.connected) {
                // A disconnected state closes the activity and shows a toast; the load below is
                // still scheduled.
                activity.finish();
                ToastUtils.show(getString(R.string.please_connect_gamePad));
            }
            // All three state events go through scheduleConfigLoad, so a burst of them results in
            // a single load.
            scheduleConfigLoad();
        } else if (event instanceof DeviceModeEvent) {
//            deviceMode 手柄模式
            deviceMode = ((DeviceModeEvent) event).deviceMode;

            scheduleConfigLoad();
        } else if (event instanceof DriverConnectEvent) {
//            驱动连接状态
            driverConnected = ((DriverConnectEvent) event).connectByDriver;
            scheduleConfigLoad();
        } else if (event instanceof BluetoothDeviceOperateEvent) {
            handleDeviceOperate((BluetoothDeviceOperateEvent) event);
        } else if (event instanceof FlyMouseEvent) {
            // Centers the motion view on the reported point; e.g. x = 300 with width 40 puts its
            // left edge at 280.
            if (btnMotion != null) {
                btnMotion.setVisibility(View.VISIBLE);
                FlyMouseEvent fm = (FlyMouseEvent) event;
//            设置左上角xy
                btnMotion.setX(fm.x - (btnMotion.getWidth() / 2));
                btnMotion.setY(fm.y - (btnMotion.getHeight() / 2));
            }
        }
    }

    /**
     * Packet length selects the handling: in T mode only 20-byte packets are used; with the
     * driver, 14-byte packets refresh the labels and every packet goes to handleRawData; otherwise
     * 14-byte packets only update the key highlights and never feed the test.
     */
    private void handleDeviceOperate(BluetoothDeviceOperateEvent event) {
//        T模式
        if (tMode) {
            if (event.value.length == 20 && (deviceMode == 1)) {
                updateKmKeyLabels(event.value);
            }
            if (event.value.length == 20) {
                handleRawData(event.value);
            }
        } else if (driverConnected) {
//            蓝牙模式：蓝牙+驱动
            if (event.value.length == 14) {
                updateKmKeyLabels(event.value);
            }
            handleRawData(event.value);

        } else {
            if (event.value.length == 14) {
                updateButtonStates(event.value);
            }
        }
    }

    /**
     * Sets dataReceived through onDataReceived when the start key (mouse-left in deviceMode 1,
     * otherwise A) is down in the packet, and updates the joystick-moving flag from every packet.
     */
    private void handleRawData(byte[] value) {
        if ((deviceMode) == 1) {
            if (GamepadPacketUtils.isMouseLeftPressed(value)) {
                LogHelper.logWithoutTag("\u68c0\u6d4b\u5230\u9f20\u6807\u5de6\u952e\u84dd\u7259\u6570\u636e\u56de\u8c03\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                onDataReceived();
            }
        } else {
            if (GamepadPacketUtils.isAPressed(value)) {
                LogHelper.logWithoutTag("\u68c0\u6d4b\u5230A\u84dd\u7259\u6570\u636e\u56de\u8c03\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                onDataReceived();
            }
        }
        leftJoystickMoving = !GamepadPacketUtils.isFirstStickCentered(value);
        LogHelper.logWithoutTag("\u68c0\u6d4b\u5230\u5de6\u6447\u6746\u79fb\u52a8:" + leftJoystickMoving);
    }

    /**
     * Debounce: removing any pending load before posting means events that arrive less than 100 ms
     * apart lead to one loadKeyMappingConfig, 100 ms after the last of them.
     */
    private void scheduleConfigLoad() {
        getHandler().removeCallbacks(loadConfigRunnable);
        getHandler().postDelayed(loadConfigRunnable, 100);
    }


    private void loadKeyMappingConfig() {
        // The config cannot be applied without a connection state, because applyConfig and
        // placeKeyView read connectState.
        if (connectState == null) {
            return;
        }
        // The permission result (a Boolean) is mapped to a CFGEntity by readConfig;
        // bindToLifecycle ties the stream to the fragment's lifecycle.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .compose(bindToLifecycle())
                .map((Function<Boolean, CFGEntity>) KeyMappingTestNewFragment::readConfig)
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        onEntityReady((CFGEntity) o);
                    }

                    public void onEntityReady(CFGEntity entity) {
                        super.onNext(entity);
                        // Posting to the container runs applyConfig from the view's queue, where
                        // the measured sizes it reads for placement are taken.
                        containerLayout.post(() -> {
                            applyEntity(entity);
                        });
                    }

                    private void applyEntity(CFGEntity entity) {
                        KeyMappingTestNewFragment.this.applyConfig(entity);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On error the loading view is dismissed and the user is asked to
                        // re-enter.
                        dismissLoading();
                        ToastUtils.show(getString(R.string.error_reenter));
                    }


                });
    }


    /**
     * When permission is denied this returns null; a null from an RxJava 2 map becomes an error,
     * so the observer's onError shows the re-enter toast.
     */
    private static CFGEntity readConfig(Boolean granted) {

        if (granted) {
            LogHelper.logWithoutTag("\u8bfb\u53d6\u914d\u7f6e\u4e2d....");
            // The first entry for the current deviceMode is picked from the config stored under
            // the test name.
            return ConfigManager.getFirstEntity(ConfigManager.loadLocalConfig("test_keymapping"), deviceMode);
        } else {
            LogHelper.logWithoutTag("\u5e94\u7528\u8bfb\u5199\u6743\u9650\u88ab\u62d2\u7edd....");

            return null;
        }
    }

    /**
     * 应用配置：按配置位置显示按键，并开始测试
     */

    private void applyConfig(CFGEntity entity) {
        // Gamepad modes hide the common-key row; any other mode shows it.
        if (deviceMode == 0 || deviceMode == 2) {
            commonKeyLayout.setVisibility(View.GONE);
        } else {
            commonKeyLayout.setVisibility(View.VISIBLE);
        }
        // connectMode 1 takes the T-mode path: the float provider is switched to UART test mode,
        // and the start action is sent 500 ms later.
        if (connectState.connectMode == 1) {
            LogHelper.logWithoutTag("T\u6a21\u5f0f\u6d4b\u8bd5");
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                    .sendAction(this.getActivityContext(), "remote_action_t_mode_uart_test_mode");
            getHandler().postDelayed(this::startTModeTest, 500);
        } else {
            LogHelper.logWithoutTag("\u9a71\u52a8\u6a21\u5f0f\u6d4b\u8bd5");

            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                    .sendAction(this.getActivityContext(), "device_uart_test");
            // In the other path the start action is sent only when a driver is connected.
            if (driverConnected) {
                LogHelper.logWithoutTag("\u9a71\u52a8\u6a21\u5f0f\u6d4b\u8bd5\uff1a\u9a71\u52a8\u5df2\u6fc0\u6d3b");

                getHandler().postDelayed(this::startDriverTest, 500);
            }
        }
        // All keys are hidden first, so only the keys listed in this config end up visible.
        for (View keyView : allKeyViews) {
            keyView.setVisibility(View.INVISIBLE);
        }
        // Measured sizes are used as-is; a container that has not been measured yet gives 0 and
        // places every key around the origin.
        int containerWidth = containerLayout.getMeasuredWidth();
        int containerHeight = containerLayout.getMeasuredHeight();
        // Button entries and joystick entries are placed by the same routine, through the same
        // key-id maps.
        for (CFGPropertyKey entityKey : entity.keyList) {
            placeKeyView(containerWidth, containerHeight, entityKey.key_id, entityKey.x, entityKey.y);
        }
        for (CFGPropertyJS entityJS : entity.jsList) {
            placeKeyView(containerWidth, containerHeight, entityJS.key_id, entityJS.x, entityJS.y);
        }
//        显示测试
        actionText.setText(R.string.key_test);

        getHandler().postDelayed(this::dismissLoading, 1000);

        // The A/mouse-left prompt and its 10 s timeout start only when a packet source exists (T
        // mode or driver) and no test is running.
        if (!testing && (tMode || driverConnected)) {
            waitingForTouch = true;
            showPressPrompt();
            getUiHandler().removeCallbacks(keyTestTimeoutRunnable);
            getUiHandler().postDelayed(keyTestTimeoutRunnable, 10000);

        }
    }

    private void startTModeTest() {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(getActivityContext(), "remote_action_start_test_keymapping");
    }

    private void startDriverTest() {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(getActivityContext(), "remote_action_start_test_keymapping");
    }

    /**
     * 根据位置显示按键
     * place key views in the screen
     */
    private void placeKeyView(int containerWidth, int containerHeight, int keyId, float x, float y) {
        // x and y are fractions of the container, and the view is centered on that point. Example:
        // x = 0.25, container width 1000, view width 80 gives left = 250 − 40 = 210. Ids missing
        // from the map for the current mode are skipped.
        View keyView = null;
        if (deviceMode == 0 || deviceMode == 2) {

            keyView = keyViewMap.get(keyId);
        } else {
            keyView = mouseViewMap.get(keyId);
        }
        if (keyView != null) {
            float keyViewX = x * containerWidth - keyView.getMeasuredWidth() / 2;
            float keyViewY = y * containerHeight - keyView.getMeasuredHeight() / 2;
            keyView.setX(keyViewX);
            keyView.setY(keyViewY);
            keyView.setVisibility(View.VISIBLE);
//            设置禁用不同设备的不同按键
            int deviceType = BluetoothUtils.getDeviceType(connectState.name);
            if (deviceType != 3) {

            if (deviceType == 4 || deviceType == 6 || deviceType == 5) {
                if (!GamepadPacketUtils.isNotKeyboardSpecial(keyId)) {
                    keyView.setEnabled(false);
                }else{
                    if ((deviceType == 5) && !GamepadPacketUtils.isNotGamepadSpecialA(keyId)) {
                        keyView.setEnabled(false);
                    }
                }
            }
            if (deviceType == 2
            ) {
                if (!GamepadPacketUtils.isNotGamepadSpecialB(keyId)) {
                    keyView.setEnabled(false);
                }
            }
            if (deviceType == 0
            ) {
                if (GamepadPacketUtils.isNotGamepadSpecialC(keyId)) {
                    keyView.setEnabled(false);
                }
            }

            }
        }
    }

    /**
     * 开始测试做数据初始化工作
     */
    private void startTestTimer() {
        // Moves from waiting to testing and replaces the 10 s prompt timeout with a 5 s one.
        testing = true;
        waitingForTouch = false;
        getUiHandler().removeCallbacks(keyTestTimeoutRunnable);
        getUiHandler().postDelayed(keyTestTimeoutRunnable, 5000);
    }

    /**
     * 检测a 或 鼠标左键
     */
    private void showPressPrompt() {
//                            提示用户按A
        if (deviceMode == 1) {
            // The drawable is set inside a post and then cast to AnimationDrawable, so these
            // background resources must be animation drawables or the cast throws.
            actionText.setText(R.string.press_mouse_left_and_no_touch);
            btnMouseLeft.post(() -> {
                btnMouseLeft.setBackgroundResource(R.drawable.device_button_mouse_left);
                animationDrawable = (AnimationDrawable) btnMouseLeft.getBackground();
                animationDrawable.start();
            });
        } else {
            actionText.setText(R.string.press_a_and_no_touch_screen);
            btnA.post(() -> {
                btnA.setBackgroundResource(R.drawable.device_button_a);
                animationDrawable = (AnimationDrawable) btnA.getBackground();
                animationDrawable.start();
            });
        }
    }

    /**
     * 重置测试状态到等待开始状态
     */
    private void resetTestState() {
        // Clears only the per-attempt flags; waitingForTouch, rotationStep and any pending
        // timeouts are left as they are.
        testing = false;
        dataReceived = false;
        buttonPressed = false;
        lastTouchedView = null;
    }

    /**
     * Highlights each key view from the packet and moves the two stick markers; it is display only
     * and does not feed the test result.
     */
    private void updateButtonStates(byte[] value) {
        btnLb.setSelected(GamepadPacketUtils.isLbPressed(value));
        btnRb.setSelected(GamepadPacketUtils.isRbPressed(value));
        btnLt.setSelected(GamepadPacketUtils.isLtPressed(value));
        btnRt.setSelected(GamepadPacketUtils.isRtPressed(value));

        btnSelect.setSelected(GamepadPacketUtils.isSelectPressed(value));
        btnBack.setSelected(GamepadPacketUtils.isBackPressed(value));
        btnHome.setSelected(GamepadPacketUtils.isHomePressed(value));
        btnMenu.setSelected(GamepadPacketUtils.isMenuPressed(value));
        btnStart.setSelected(GamepadPacketUtils.isStartPressed(value));
        btnUp.setSelected(GamepadPacketUtils.isUpPressed(value));
        btnLeft.setSelected(GamepadPacketUtils.isLeftPressed(value));
        btnRight.setSelected(GamepadPacketUtils.isRightPressed(value));
        btnDown.setSelected(GamepadPacketUtils.isDownPressed(value));
        btnC.setSelected(GamepadPacketUtils.isCPressed(value));
        btnZ.setSelected(GamepadPacketUtils.isZPressed(value));
        btnM1.setSelected(GamepadPacketUtils.isM1Pressed(value));
        btnM2.setSelected(GamepadPacketUtils.isM2Pressed(value));
        btnM3.setSelected(GamepadPacketUtils.isM3Pressed(value));
        btnM4.setSelected(GamepadPacketUtils.isM4Pressed(value));
        btnX.setSelected(GamepadPacketUtils.isXPressed(value));
        btnY.setSelected(GamepadPacketUtils.isYPressed(value));
        btnA.setSelected(GamepadPacketUtils.isAPressed(value));
        btnB.setSelected(GamepadPacketUtils.isBPressed(value));

        btnL3.setSelected(GamepadPacketUtils.isL3Pressed(value));
        btnR3.setSelected(GamepadPacketUtils.isR3Pressed(value));
        updateKmKeyLabels(value);
        int padding = com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(20);
//        左摇杆
        if (btnLeftJoystick.getVisibility() == View.VISIBLE && acquireTouchPoint(R.id.btn_left_joystick_point) != null) {
            acquireTouchPoint(R.id.btn_left_joystick_point).setX(GamepadPacketUtils.getFirstStickXAxis(value) * (float) btnLeftJoystick.getWidth() / 2 + btnLeftJoystick.getX() + btnLeftJoystick.getWidth() / 2 - padding);
            acquireTouchPoint(R.id.btn_left_joystick_point).setY(GamepadPacketUtils.getFirstStickYAxis(value) * (float) btnLeftJoystick.getWidth() / 2 + btnLeftJoystick.getY() + btnLeftJoystick.getWidth() / 2 - padding);
        }
//        右摇杆
        if (btnRightJoystick.getVisibility() == View.VISIBLE && acquireTouchPoint(R.id.btn_right_joystick_point) != null) {
            acquireTouchPoint(R.id.btn_right_joystick_point).setX(GamepadPacketUtils.getSecondStickXAxis(value) * (float) btnRightJoystick.getWidth() / 2 + btnRightJoystick.getX() + btnRightJoystick.getWidth() / 2 - padding);
            acquireTouchPoint(R.id.btn_right_joystick_point).setY(GamepadPacketUtils.getSecondStickYAxis(value) * (float) btnRightJoystick.getWidth() / 2 + btnRightJoystick.getY() + btnRightJoystick.getHeight() / 2 - padding);
        }

        btnMouseLeft.setSelected(GamepadPacketUtils.isMouseLeftPressed(value));
        btnMouseMiddle.setSelected(GamepadPacketUtils.isMouseMiddlePressed(value));
        btnMouseRight.setSelected(GamepadPacketUtils.isMouseRightPressed(value));
        btnMouseWheelUp.setSelected(GamepadPacketUtils.isMouseWheelUp(value));
        btnMouseWheelDown.setSelected(GamepadPacketUtils.isMouseWheelDown(value));
        btnMouseForward.setSelected(GamepadPacketUtils.isMouseForwardPressed(value));
        btnMouseBackward.setSelected(GamepadPacketUtils.isMouseBackwardPressed(value));
        btnShift.setSelected(GamepadPacketUtils.isShiftPressed(value));
        btnAlt.setSelected(GamepadPacketUtils.isAltPressed(value));
        btnCtrl.setSelected(GamepadPacketUtils.isCtrlPressed(value));
        btnWin.setSelected(GamepadPacketUtils.isWinPressed(value));


    }

    /**
     * 更新键鼠常用按键的标签及状态
     */
    private void updateKmKeyLabels(byte[] value) {
        // Bytes 5 down to 1 fill keys 1 to 5 in that order; & 0xFF reads each byte as unsigned
        // (byte −112 becomes 144), and a zero byte leaves the key unselected.
        btnKmKey1.setText(GamepadPacketUtils.getKeyStringResource(1, Integer.parseInt(String.valueOf(value[5] & 0xFF))));
        btnKmKey1.setSelected((value[5] & 0xFF) != 0);
        btnKmKey2.setText(GamepadPacketUtils.getKeyStringResource(1, Integer.parseInt(String.valueOf(value[4] & 0xFF))));
        btnKmKey2.setSelected((value[4] & 0xFF) != 0);
        btnKmKey3.setText(GamepadPacketUtils.getKeyStringResource(1, Integer.parseInt(String.valueOf(value[3] & 0xFF))));
        btnKmKey3.setSelected((value[3] & 0xFF) != 0);
        btnKmKey4.setText(GamepadPacketUtils.getKeyStringResource(1, Integer.parseInt(String.valueOf(value[2] & 0xFF))));
        btnKmKey4.setSelected((value[2] & 0xFF) != 0);
        btnKmKey5.setText(GamepadPacketUtils.getKeyStringResource(1, Integer.parseInt(String.valueOf(value[1] & 0xFF))));
        btnKmKey5.setSelected((value[1] & 0xFF) != 0);
    }

    /**
     * 检测测试数据
     */
    private void checkTestTouch(View v, MotionEvent event) {
//                直接进入测试A或鼠标左键
        if (waitingForTouch) {
            // Only the mouse-left view (mode 1) or the A view (other modes) can start the test;
            // touches on other views while waiting are ignored.
            if (deviceMode == 1) {
                if (Objects.equals(v, mouseViewMap.get(100))) {
                    startTestTimer();
                }
            } else {
                if (Objects.equals(v, keyViewMap.get(4))) {
                    startTestTimer();
                }
            }
        }
        if (!testing) {
            return;
        }
        View keyView = null;
        if (deviceMode == 1) {
            keyView = mouseViewMap.get(100);
        } else {
            // In gamepad modes a touch on the joystick view, or a joystick still held, ends the
            // test with a joystick error before any key check.
            if (Objects.equals(v, keyViewMap.get(240)) || leftJoystickTouched) {
                endTest();
                return;
            }
            keyView = keyViewMap.get(4);

        }
        // The event may be null; the coordinates are then left from the previous touch.
        if (event != null) {
            touchX = event.getX();
            touchY = event.getY();
        }
        // A touch on the target sets buttonPressed; any other view clears it and is remembered as
        // lastTouchedView.
        if (Objects.equals(v, keyView)) {
//            触发A事件，等待收到数据回调
            LogHelper.logWithoutTag("\u68c0\u6d4b\u5230A\u3001\u9f20\u6807\u5de6\u952e\u6309\u4e0b\u4e8b\u4ef6\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
            buttonPressed = true;
        } else {
            buttonPressed = false;
            lastTouchedView = v;
        }
        // Each touch on a valid view during testing goes through refreshTestView, which re-arms
        // the result check.
        refreshTestView();
    }

    private void endTest() {
        // All three pending test callbacks are cancelled, so a late result check, timeout or slide
        // test cannot run after the test ends.
        getHandler().removeCallbacks(checkResultRunnable);
        getUiHandler().removeCallbacks(keyTestTimeoutRunnable);
        getUiHandler().removeCallbacks(slideTestRunnable);

//                    结束测试
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(getActivityContext(), "remote_action_end_test_keymapping");
        resetTestState();
        showJoystickDialogByMode();


    }

    /**
     * 按连接模式显示摇杆检测异常弹窗
     */
    private void showJoystickDialogByMode() {
        if (tMode) {
            showJoystickTModeErrorDialog();
        } else {
            showLeftJoystickErrorDialog();
        }
    }

    /**
     * 刷新测试状态视图
     */
    private void refreshTestView() {
        // The target view switches to its state drawable once pressed, which replaces the prompt
        // animation background.
        if (buttonPressed) {
            if (deviceMode == 1) {
                btnMouseLeft.setBackgroundResource(R.drawable.device_test_button_state_mouse_left);
            } else {
                btnA.setBackgroundResource(R.drawable.device_test_button_state_circle);
            }
        }
        // The check is cancelled and re-posted, so it fires 500 ms after the latest touch or
        // packet, giving the other signal time to arrive.
        getHandler().removeCallbacks(checkResultRunnable);
        if (testing) {
            getHandler().postDelayed(checkResultRunnable, 500);
        }
    }

    /**
     * 当数据收到时回调
     */
    private void onDataReceived() {
        // Packets are counted even when not testing, but the check is posted only during a test.
        dataReceived = true;
        getHandler().removeCallbacks(checkResultRunnable);
        if (testing) {
            getHandler().postDelayed(checkResultRunnable, 500);
        }
    }


    /**
     * 检测测试结果
     */
    private void checkTestResult() {
        // Three outcomes: both signals mean a pass; a packet together with a touch on another view
        // means the key sits in the wrong place; anything else does nothing and the 5 s timeout
        // stays pending.
        if (dataReceived && buttonPressed) {
            getUiHandler().removeCallbacks(keyTestTimeoutRunnable);
            if (deviceMode == 1) {
                actionText.setText(R.string.mouse_left_is_normal);

            } else {
                actionText.setText(R.string.a_is_normal);
            }
            if (tMode) {
                showThreeKeyCloseDialog();
            } else {
                // Outside T mode a pass leads into the three-finger slide test 1.5 s later; in T
                // mode a reminder dialog is shown instead.
                getUiHandler().postDelayed(slideTestRunnable, 1500);
            }
            resetTestState();
        } else if (dataReceived && lastTouchedView != null) {
            getUiHandler().removeCallbacks(keyTestTimeoutRunnable);
            // In T mode a wrong position shows the position dialog; with the driver the driver is
            // rotated and the test tries again.
            if (tMode) {
//                    显示按键位置异常
                showMappingPositionErrorDialog();

            } else {
//                    重置Driver到下一个位置，继续测试
                rotateDriverStep();
            }
            resetTestState();
        }
    }

    /**
     * 重置Driver到下一个位置
     */
    private void rotateDriverStep() {
        // Each failure sends the current step and then increments it: the first four failures send
        // steps 0, 1, 2 and 3; the fifth shows the mapping-error dialog and resets the counter to
        // 0.
        if (rotationStep >= 4) {
//            所有旋转位置尝试失败，显示按键映射异常弹窗
            showKeyMappingErrorDialog();

            rotationStep = 0;
        } else {
//            通知Driver到下一个旋转位置
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                    .sendAction(getActivityContext(), "remote_action_set_driver_rotation", "driver_insert_rotation", rotationStep);
            rotationStep++;
        }
    }

    /**
     * 开始三指截屏测试
     */
    private void startThreeKeySlideTest() {
        // Timeline after the call: up-slide injected at 500 ms, down-slide at 2000 ms, failure
        // dialog at 4000 ms unless a completed gesture in threeKeyTouchListener cancels it.
        actionText.setText(R.string.start_three_key_slide_test);
        getHandler().postDelayed(this::insertThreeKeyUp, 500);
        getHandler().postDelayed(this::insertThreeKeyDown, 2000);
        getUiHandler().postDelayed(threeKeyTimeoutRunnable, 4000);
    }


    /**
     * 插入三指上划
     */
    private void insertThreeKeyUp() {
        insertThreeKeyAction("remote_action_insert_three_key_up");

    }

    /**
     * 插入三指下划
     */
    private void insertThreeKeyDown() {
        insertThreeKeyAction("remote_action_insert_three_key_down");

    }


    private void insertThreeKeyAction(String action) {

        // Only the container's location is logged; the three targets are the centers of the
        // screenshot views, divided by the screen's long and short sides. Example: a view at
        // screen x 900 with width 100 on a 2000-px long side gives x = 950 / 2000 = 0.475.
        int[] startLocation = new int[2];
//获取在整个屏幕内的绝对坐标
        containerLayout.getLocationOnScreen(startLocation);

        LogHelper.logWithoutTag("StartX:" + startLocation[0] + " startY:" + startLocation[1]);
        int[] endLocation1 = new int[2];
        int[] endLocation2 = new int[2];
        int[] endLocation3 = new int[2];
        btnScreenshotA.getLocationOnScreen(endLocation1);
        btnScreenshotB.getLocationOnScreen(endLocation2);
        btnScreenshotC.getLocationOnScreen(endLocation3);

        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(getActivityContext(), action, "x1", (endLocation1[0] + btnScreenshotA.getWidth() * 1.0f / 2.0f) / ScreenUtils.getLongSide(), "y1", (endLocation1[1] + btnScreenshotA.getHeight() * 1.0f / 2.0f) / ScreenUtils.getShortSide(),
                        "x2", (endLocation2[0] + btnScreenshotB.getWidth() * 1.0f / 2.0f) / ScreenUtils.getLongSide(), "y2", (endLocation2[1] + btnScreenshotB.getHeight() * 1.0f / 2.0f) / ScreenUtils.getShortSide(),
                        "x3", (endLocation3[0] + btnScreenshotC.getWidth() * 1.0f / 2.0f) / ScreenUtils.getLongSide(), "y3", (endLocation3[1] + btnScreenshotC.getHeight() * 1.0f / 2.0f) / ScreenUtils.getShortSide());
    }


    /**
     * 超时未检测到按键A/鼠标左键时的处理
     */
    private void showKeyTestFailedDialog() {
        // This runs from a delayed callback, so it exits when the fragment is no longer added or
        // visible.
        if (!isAdded() || !isVisible()) {
            LogHelper.logWithoutTag("showKeyTestFailedDialog\u5f02\u5e38");
            return;
        }
        // A moving left stick on a gamepad points to joystick drift, so the joystick flow is used
        // instead of the missing-key dialog.
        if (leftJoystickMoving && deviceMode != 1) {
//            左摇杆有偏移，按摇杆异常处理
            endTest();

        } else {
            // The test is reset and ended on the device before the dialog asks the user to retry
            // or to confirm the key was already pressed.
            resetTestState();
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                    .sendAction(getActivityContext(), "remote_action_end_test_keymapping");
            showDialog(new CommonDialog.Builder()
                    .setTitle(getString(R.string.key_mapping_error))
                    .setContent(getString(deviceMode == 1 ? R.string.keyboard_detect_no_a_press_a_confirm : R.string.detect_no_a_press_a_confirm))
                    .setCancelText(getString(R.string.already_press))
                    .setConfirmText(getString(R.string.try_again))
                    .setCancelable(false)
                    .setConfirmListener(this::onKeyTestFailedRetry)
                    .setCancelListener(this::onKeyTestFailedDetail)
                    .build(), "a_test_failed_result");
        }
    }

    /**
     * 重新读取配置并开始测试
     */
    private void onKeyTestFailedRetry(DialogFragment customerDialogFragment) {
        // The config is reloaded directly, without the debounce, which restarts the prompt and the
        // 10 s timeout.
        loadKeyMappingConfig();
        customerDialogFragment.dismiss();
    }

    /**
     * 已按下但未检测到：显示检测异常弹窗
     */
    private void onKeyTestFailedDetail(DialogFragment customerDialogFragment) {
        showDetectErrorDialog();
        customerDialogFragment.dismiss();
    }

    /**
     * 检测异常弹窗，点击前往设置
     */
    private void showDetectErrorDialog() {
        actionText.setText(R.string.detect_error);
        // Device type 0 gets its own notice text; every other type gets the generic one.
        String content = BluetoothUtils.getDeviceType(connectState.name) == 0 ? getString(R.string.detect_error_notice_wasp) : getString(R.string.detect_error_notice);
        showDialog(new CommonDialog.Builder()
                .setTitle(getString(R.string.detect_error))
                .setContent(content)
                .setOkText(getString(R.string.go_to_setting_right_now))
                .setCancelable(false)
                .setOkListener(dialog -> {
                    dialog.dismiss();
                    BluetoothUtils.openBluetoothSettings(activity);
                })
                .build(), "a_test_result");
    }

    /**
     * 按键映射异常弹窗，点击前往设置
     */
    private void showKeyMappingErrorDialog() {
        actionText.setText(R.string.key_mapping_error);
        showDialog(new CommonDialog.Builder()
                .setTitle(getString(R.string.key_mapping_error))
                .setContent(getString(R.string.key_mapping_error_notice_2))
                .setOkText(getString(R.string.go_to_setting_right_now))
                .setCancelable(false)
                .setOkListener(dialog -> {
                    dialog.dismiss();
                    BluetoothUtils.openBluetoothSettings(activity);
                })
                .build(), "mapping_error");
    }

    /**
     * 按键位置异常弹窗，点击后重新测试
     */
    private void showMappingPositionErrorDialog() {
        // The notice text changes on ROMs that RomUtils.isVivoRom detects.
        String msg = getString(R.string.open_fullscreen_notice);
        if (RomUtils.isVivoRom()) {
            msg = getString(R.string.vivo_open_fullscreen_notice);
        }
        showDialog(new CommonDialog.Builder()
                .setTitle(getString(R.string.detect_a_wrong_position))
                .setContent(msg)
                .setOkText(getString(R.string.already_open_fullscreen_try_again))
                .setCancelable(false)
                .setOkListener(this::onMappingPositionRetry)
                .build(), "mapping_position_error");
    }

    private void onMappingPositionRetry(DialogFragment customerDialogFragment) {
        customerDialogFragment.dismiss();
        loadKeyMappingConfig();
    }

    /**
     * 提醒关闭三指截屏的弹窗
     */
    private void showThreeKeyCloseDialog() {
        if (deviceMode == 1) {
            actionText.setText(R.string.mouse_left_is_normal);

        } else {
            actionText.setText(R.string.a_is_normal);
        }
        // Confirming opens system settings; choosing skip dismisses the dialog and shows the
        // finish text.
        showDialog(new CommonDialog.Builder()
                .setTitle(getString(R.string.please_confirm_close_three_key_shoot_screen))
                .setContent(getString(R.string.close_three_key_shoot_screen_notice))
                .setCancelText(getString(R.string.already_close_jump))
                .setConfirmText(getString(R.string.go_to_setting_right_now))
                .setCancelable(false)
                .setConfirmListener(this::onThreeKeyCloseConfirm)
                .setCancelListener(this::onThreeKeyCloseSkip)
                .build(), "three_key_notice");
    }

    private void onThreeKeyCloseConfirm(DialogFragment customerDialogFragment) {
        openSettings();
        customerDialogFragment.dismiss();
    }

    private void onThreeKeyCloseSkip(DialogFragment customerDialogFragment) {
        customerDialogFragment.dismiss();
        showTestFinishText();
    }

    /**
     * 摇杆检测异常弹窗，点击后重新测试
     */
    private void showLeftJoystickErrorDialog() {
        actionText.setText(R.string.joystick_wrong_position_error);
        // The reset instructions come from a resource that BluetoothUtils chooses by the
        // connection name.
        int resId = BluetoothUtils.getJoystickResetNoticeRes(connectState.name);
        showDialog(new CommonDialog.Builder()
                .setTitle(getString(R.string.joy_stick_detect_error))
                .setContent(getString(resId))
                .setOkText(getString(R.string.already_reset_try_again))
                .setCancelable(false)
                .setOkListener(this::onLeftJoystickErrorRetry)
                .build(), "left_joystick");
    }

    /**
     * 重新读取配置并开始测试
     */
    private void onLeftJoystickErrorRetry(DialogFragment customerDialogFragment) {
        customerDialogFragment.dismiss();
        loadKeyMappingConfig();
    }



    private void showJoystickTModeErrorDialog() {
        showDialog(new CommonDialog.Builder()
                .setTitle(getString(R.string.joy_stick_detect_error))
                .setContent(getString(R.string.put_device_horizontal_no_touch))
                .setOkText(getString(R.string.joystick_reset))
                .setCancelable(false)
                .setOkListener(this::onJoystickTModeErrorReset)
                .build(), "left_joystick_t");
    }

    private void onJoystickTModeErrorReset(DialogFragment customerDialogFragment) {
        customerDialogFragment.dismiss();
        resetJoystick();
    }

    /**
     * 重置摇杆
     */
    private void resetJoystick() {
        // Sends the T-mode reset and then waits a fixed 2 s before showing the finish dialog; no
        // reply from the device is awaited.
        showLoading(getString(R.string.reseting_joy_stick), false);
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(this.getActivityContext(), "remote_action_t_mode_reset");
        getHandler().postDelayed(this::onJoystickResetDone, 2000);
    }

    private void onJoystickResetDone() {
        dismissLoading();
        showJoystickResetFinishDialog();
    }

    private void showJoystickResetFinishDialog() {
        showDialog(new CommonDialog.Builder()
                .setTitle(getString(R.string.joystick_reset_finish))
                .setContent(getString(R.string.joystick_reset_finish_restart_test))
                .setOkText(getString(R.string.start_test))
                .setCancelable(false)
                .setOkListener(this::onJoystickResetFinishStart)
                .build(), "left_joystick_t_reset");
    }

    private void onJoystickResetFinishStart(DialogFragment customerDialogFragment) {
        customerDialogFragment.dismiss();
        loadKeyMappingConfig();
    }

    /**
     * 三指滑动检测失败弹窗，点击前往系统设置
     */
    private void showThreeKeyFailedDialog() {
        if (!isAdded() || !isVisible()) {
            return;
        }
        // Failures while showing the dialog are logged rather than propagated, since this runs
        // from a delayed callback.
        try {
            actionText.setText(R.string.three_slide_error);
            showDialog(new CommonDialog.Builder()
                    .setTitle(getString(R.string.mluti_point_detect_error))
                    .setContent(getString(R.string.multi_screen_error_notice))
                    .setOkText(getString(R.string.go_to_setting_right_now))
                    .setCancelable(false)
                    .setOkListener(this::onThreeKeyFailedSettings)
                    .build(), "three_key_failed_notice");
        } catch (Exception e) {
            LogHelper.logError(e, "showThreeKeyTestFailedDialog");
        }
    }

    private void onThreeKeyFailedSettings(DialogFragment customerDialogFragment) {
        customerDialogFragment.dismiss();
        openSettings();

    }







    /**
     * The float window is hidden before any dialog. A previous dialog that is still visible is
     * dismissed so only one shows at a time. The dismiss listener brings the float window back,
     * and exceptions are logged and reported to the crash reporter.
     */
    private void showDialog(CommonDialog commonDialog, String flag) {
        try {
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                    .sendAction(this.getActivityContext(), "remote_action_hide_float_window");
            if (dialog != null && dialog.isVisible()) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = commonDialog;
            dialog.show(getChildFragmentManager(), flag);
            dialog.setDismissListener(this::showFloatWindow);
        } catch (Exception e) {
            LogHelper.logError(e, "Dialog\u663e\u793a\u5f02\u5e38");
            CrashReport.postCatchedException(e, Thread.currentThread());
        }
    }

    /**
     * 弹窗关闭后重新显示悬浮窗
     */
    private void showFloatWindow() {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(this.getActivityContext(), "remote_action_reshow_float_window");
    }


    /**
     * 前往系统设置
     */
    private void openSettings() {
        // Opens the system settings screen through its action string.
        Intent intent = new Intent("android.settings.SETTINGS");
        startActivity(intent);
    }

    /**
     * 显示测试完成
     */
    private void showTestFinishText() {
        // Device types 0, 1 and 2 get the finish text without motion; all other types get the text
        // that mentions motion.
        int deviceType = BluetoothUtils.getDeviceType(connectState.name);
        if (deviceType == 0 || deviceType == 1 || deviceType == 2) {
            actionText.setText(R.string.test_finish_test_free);
        } else {
            actionText.setText(R.string.test_finish_test_free_with_motion);

        }
    }


}

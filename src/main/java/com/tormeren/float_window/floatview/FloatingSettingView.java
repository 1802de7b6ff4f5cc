package com.tormeren.float_window.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motionelf.DeviceProtocol;
import com.tormeren.BluetoothUtils;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.base.util.RxUtils;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.cfg.RemoteReporter;
import com.tormeren.cfg.RootInstaller;
import com.tormeren.cfg.TXConfigCheckThread;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGPropertyMouse;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.float_window.R;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import io.objectbox.Box;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Implements View.OnClickListener so one onClick serves the menu background, tabs, icons,
 * collapse, fly-mapping, listen and root views, told apart by the numeric ids assigned in
 * createMenuLayout, setupButtons and createWindow. Key views do not use this handler; they all
 * share touchListener instead.
 */
public class FloatingSettingView implements View.OnClickListener {
    /**
     * Static, so its value is shared beyond this instance: the total number of macro steps across
     * placed macro keys. Reset to 0 in the constructor, raised by applyConfigList for each saved
     * macro, lowered when a macro key is dropped in the remove zone, and recounted from placed
     * keys when a macro edit result arrives.
     */
    public static int macroKeyCount = 0;
    /**
     * Static guide flag. While true, onClick ignores every click and the touch listener answers
     * only the guide key. Set by showGuide and cleared when the guide is skipped or closed.
     */
    public static boolean guideActive = false;
    /**
     * Tab labels, filled only in mode 0; createMenuLayout reads them only in mode 0, so in other
     * modes the array stays null.
     */
    private String[] tabTitles;
    /**
     * True while a placed type-999 key waits for a device key press; onSettingData returns at once
     * while it is false.
     */
    private boolean listening = false;
    /**
     * Copy of KEYBOARD_KEY_CODES in the same order, so an index found here also indexes
     * KEYBOARD_KEY_X and KEYBOARD_KEY_Y for that key's palette slot.
     */
    private ArrayList<Integer> extraKeyIds = new ArrayList<>();
    /**
     * Menu icons in display order. createMenuLayout gives the button at index i the id i + 111, so
     * these four icons are handled by onClick cases 111 to 114 in the same order.
     */
    private int[] iconResIds = new int[]{R.drawable.device_ic_setting_modify, R.drawable.device_ic_setting_abandon, R.drawable.device_ic_setting_import, R.drawable.device_ic_setting_save_as};
    private Context context;
    /**
     * Pixels per design unit, screenWidth / 1280, set once the root view has been laid out. Every
     * position and size in this class is written in 1280-wide design units and multiplied by it;
     * it is 0 before that layout.
     */
    private float scale;
    /**
     * Taken from the connect event and fixed for this window. When true, the fly-mapping button
     * loses its icon and click handler, some combo keys may be disabled, and the flag is passed to
     * every editor window.
     */
    private final boolean tMode;
    private final String packageName;
    /**
     * Slot index of the config being edited; passed to the save, import and editor windows.
     */
    private final int configIndex;
    private final String deviceName;
    private final BluetoothConnectStateEvent connectEvent;
    private AutoRelativeLayout rootLayout;
    private AutoRelativeLayout settingLayout;
    private AutoRelativeLayout menuLayout;
    private Button collapseButton;
    private Button flyMappingButton;
    private TextView tipText;
    private TextView actionText;
    private View listenView;
    private AutoLinearLayout titleLayout;
    /**
     * Derived from the device name by BluetoothUtils; in mode 0 it decides which function and
     * combo palette keys are usable.
     */
    private int deviceType;
    /**
     * Palette page currently shown, 1 to 3; reapplied by switchPage after a drop or when the menu
     * is expanded.
     */
    private int currentPage = 1;
    /**
     * Set once any key editor has been opened; from then on drag tips use text index 2 instead of
     * 1.
     */
    private boolean macroEditing = false;
    /**
     * Every key view, palette and placed alike. Tag 0 marks a placed key that is part of the
     * layout and gets saved; tags 1 to 3 give the palette page of a key not yet placed.
     */
    private ArrayList<FloatKeyView> buttons = new ArrayList<>();
    /**
     * Tab views for pages 1 to 3, built only in mode 0; switchPage indexes it by page - 1.
     */
    private ArrayList<TextView> tabViews = new ArrayList<>();
    /**
     * Working config: replaced by the loaded entity, updated in place by the mouse result, and
     * refilled by collectButtonConfig before each save.
     */
    private CFGEntity config = new CFGEntity();
    /**
     * Key that last opened an editor by a tap; every key or joystick result in messageHandler is
     * written onto this view.
     */
    private FloatKeyView selectedButton = null;
    /**
     * Key of the current or last touch gesture. Its view id is overwritten with stateDown,
     * stateMove or stateUp so the listener can tell whether that gesture has finished.
     */
    private FloatKeyView pressedButton = null;
    /**
     * Longer and shorter side of the root view in pixels; saved positions are fractions of these
     * two values.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Device mode from DeviceStateManager. Values 0, 1 and 2 choose which palette builder
     * setupButtons calls and change which editor a tapped key opens.
     */
    private int mode = 0;
    /**
     * Child editor windows, at most one of each at a time. Opening one either reuses or replaces
     * the existing instance; the release and cancel helpers dismiss it and null the field.
     */
    private FloatSettingPanel joystickPanel = null;
    private FloatingKeySettingView keySettingView = null;
    private KeyMouseSettingWindow keyMouseWindow = null;
    private FloatingJoystickWindow joystickWindow = null;
    private MouseFloatSettingWindow mouseSettingWindow = null;
    private ConfigImportFloatView configImportView = null;
    private SaveConfigWindow saveConfigWindow = null;
    /**
     * True after the collapse button hid the menu; while set, a key returned to the palette stays
     * hidden and a drop does not bring the menu back.
     */
    private boolean hidden = false;
    /**
     * Key codes 44 to 51; in tMode, on a device DeviceProtocol does not support, combo palette
     * keys with these codes are drawn disabled.
     */
    private final ArrayList<Integer> mouseKeyIds;
    private final int maxGuideStep = 3;
    /**
     * Guide progress: 1 drag the key onto the target, 2 tap it to open the editor, 3 bring it back
     * to its palette slot, 4 the finish panel. Reset to 1 whenever the guide is removed.
     */
    private int guideStep = 0;
    private WindowManager windowManager;
    private View guideView = null;
    private View guideLayoutStep1 = null;
    private View guideLayoutStep2 = null;
    private View guideLayoutStep3 = null;
    private View guideLayoutStep4 = null;
    private View guideFinishView = null;
    private TextView guideText1 = null;
    private TextView guideText2 = null;
    private TextView guideText3 = null;
    private TextView guideText4 = null;
    private View guideHandPoint2 = null;
    private View guideHandClick2 = null;
    private View guideLine1 = null;
    private View guideLine2 = null;
    private View guideLine3 = null;
    private View guideLine4 = null;
    private View guideTarget1 = null;
    /**
     * Centre in pixels where the guide key was dropped on the target in step 1; later steps snap
     * the key and hints back to this point.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Set by the step-2 tap that opens the editor, so that same release skips the step-3 checks;
     * cleared again at the end of that release.
     */
    private boolean guideKeyBound = false;
    /**
     * Extra key view made only for the guide. It is not in buttons, so collectButtonConfig never
     * saves it.
     */
    private FloatKeyView guideKeyView = null;
    /**
     * Values written into pressedButton's view id to record the touch phase; the listener blocks
     * other keys until the id equals stateUp.
     */
    private int stateDown = 1;
    private int stateMove = 2;
    private int stateUp = 3;
    /**
     * Crosslines through the dragged key's centre, created in createMenuLayout and shown only once
     * a drag has moved more than 5 units.
     */
    private View guideLineHorizontal;
    private View guideLineVertical;
    /**
     * View ids matched by the literal cases in onClick: 98 menu background, 99 listen overlay, 100
     * root, 101 collapse button, 105 guide link text, 106 fly-mapping button.
     */
    private int idBackground = 98;
    private int idListen = 99;
    private int idRoot = 100;
    private int idCollapse = 101;
    private int idActionText = 105;
    private int idMouse = 106;
    /**
     * Time of ACTION_DOWN; a release within 500 ms of it can count as a tap.
     */
    private long pressTime = 0;
    /**
     * Screen position of ACTION_DOWN, the origin for the 5-unit tap and crossline thresholds and
     * the 20-unit placement threshold.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    /**
     * Distance from the key's top-left corner to the finger at ACTION_DOWN, kept so the key does
     * not jump under the finger while dragged.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Armed state of the remove zone: set on entering the inner zone, kept while inside the outer
     * zone, cleared on leaving it and after every release.
     */
    private boolean inRemoveZone = false;
    /**
     * Inner (1) and outer (2) remove zones in pixels. They are computed on the first touch because
     * scale is only known after layout; a zoneMinX1 of 0 means not yet computed.
     */
    private float zoneMinX1 = 0.0f;
    private float zoneMaxX1 = 0.0f;
    private float zoneMinY1 = 0.0f;
    private float zoneMaxY1 = 0.0f;
    private float zoneMinX2 = 0.0f;
    private float zoneMaxX2 = 0.0f;
    private float zoneMinY2 = 0.0f;
    private float zoneMaxY2 = 0.0f;
    /**
     * Shared by every key view, including the guide key and keys created from the saved config.
     */
    View.OnTouchListener touchListener;
    /**
     * Main-thread handler passed to each editor window; its handleMessage switch lists the codes
     * it acts on.
     */
    Handler messageHandler;
    /**
     * Main-thread handler for save results: what 0 is success and what 1 is failure.
     */
    Handler resultHandler;

    /**
     * Builds the touch listener and both handlers first, then copies the arguments and device
     * state into fields, creates the overlay, tells TXConfigCheckThread the config window is open
     * and registers for device events. The palette and config load happen later, once the root
     * view has been laid out.
     */
    public FloatingSettingView(Context ctx, boolean startHidden, String packageName, BluetoothConnectStateEvent btConnect, int configIndex, String deviceName) {
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Zones are design units times scale. settingLayout is 700 wide and centred in
                // 1280, so its left edge is 290; the collapse button sits 25 in from that and 25
                // below the 50-unit top margin, so the inner zone 315–365 by 75–125 is exactly its
                // 50×50 bounds. The outer zone adds a 25-unit band on every side.
                if (zoneMinX1 == 0.0f) {
                    zoneMinX1 = 315.0f * scale;
                    zoneMaxX1 = 365.0f * scale;
                    zoneMinY1 = 75.0f * scale;
                    zoneMaxY1 = 125.0f * scale;
                    zoneMinX2 = 290.0f * scale;
                    zoneMaxX2 = 390.0f * scale;
                    zoneMinY2 = 50.0f * scale;
                    zoneMaxY2 = 150.0f * scale;
                }

                // While another key's gesture is still at stateDown or stateMove, touches on any
                // other key are ignored. Once that key has reached stateUp, or the touch is on the
                // same key, the event is handled.
                if (pressedButton != null && (pressedButton == null || pressedButton != (FloatKeyView) view) && (pressedButton == null || pressedButton.getId() != stateUp))
                    return false;

                FloatKeyView btnView = (FloatKeyView) view;
                // In the guide only the guide key reacts, and it stops reacting in step 4 while
                // the finish panel is shown.
                if (guideActive) {
                    if (btnView != guideKeyView || guideStep == 4) {
                        return false;
                    }
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A different key takes over: the previous one shrinks back and loses its
                        // scale flag, so it again needs two taps before its editor opens.
                        if (pressedButton != null && pressedButton != btnView) {
                            pressedButton.setScale(false);
                            pressedButton.setScaleX(1);
                            pressedButton.setScaleY(1);
                            pressedButton = null;
                        }
                        pressedButton = btnView;
                        if (pressedButton != null) {
                            pressedButton.setId(stateDown);
                        }
                        // Enlarge the pressed key: joysticks and type 116 to 2×, every other key
                        // to 2.5×.
                        pressTime = System.currentTimeMillis();
                        if (btnView.getJoystick()) {
                            btnView.setScaleX(2);
                            btnView.setScaleY(2);
                        } else {
                            if (btnView.type == 116) {
                                btnView.setScaleX(2);
                                btnView.setScaleY(2);
                            } else {
                                btnView.setScaleX(2.5f);
                                btnView.setScaleY(2.5f);
                            }
                        }
                        // Example: a key at x 300 touched at rawX 320 gives offsetX 20, so during
                        // the move the key's left edge stays 20 px left of the finger.
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        offsetX = event.getRawX() - view.getX();
                        offsetY = event.getRawY() - view.getY();
                        // Align the still hidden crosslines with the key's centre now, so they are
                        // already in place when the drag passes the 5-unit threshold.
                        guideLineHorizontal.setY(event.getRawY() - offsetY + view.getHeight() / 2);
                        guideLineVertical.setX(event.getRawX() - offsetX + view.getWidth() / 2);
                        // Touching the guide key hides the hints of its current step; the release
                        // branch decides whether to show them again.
                        if (guideActive && guideStep == 1) {
                            guideLayoutStep1.setVisibility(View.INVISIBLE);
                            guideLine1.setVisibility(View.INVISIBLE);
                            guideLine2.setVisibility(View.INVISIBLE);
                        }
                        if (guideActive && guideStep == 2) {
                            guideLayoutStep2.setVisibility(View.INVISIBLE);
                        }
                        if (guideActive && guideStep == 3) {
                            guideLayoutStep2.setVisibility(View.INVISIBLE);
                            guideLayoutStep3.setVisibility(View.INVISIBLE);
                            guideLine3.setVisibility(View.INVISIBLE);
                            guideLine4.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Mark the gesture as moving so other keys stay blocked until the release.
                        if (pressedButton != null) {
                            pressedButton.setId(stateMove);
                        }
                        // Crosslines appear only after the finger leaves a 5-unit square around
                        // the touch-down point, so a tap does not flash them.
                        if (Math.abs(event.getRawX() - downRawX) > 5 * scale || Math.abs(event.getRawY() - downRawY) > 5 * scale) {
                            guideLineHorizontal.setVisibility(View.VISIBLE);
                            guideLineVertical.setVisibility(View.VISIBLE);
                        }
                        // While dragging, the menu and fly-mapping button are hidden, the collapse
                        // button shows the recycle icon, and only the dragged key and placed keys
                        // remain visible.
                        flyMappingButton.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.GONE);
                        collapseButton.setBackgroundResource(R.drawable.float_ic_recycle);
                        updateButtonVisibility(view);
                        if (macroEditing) {
                            updateTipText(2);
                        } else {
                            updateTipText(1);
                        }
                        // The key moves only while its centre stays strictly inside the screen;
                        // otherwise it stays at the last allowed spot, while the remove-zone test
                        // below still follows the finger.
                        float maxX = screenWidth;
                        float maxY = screenHeight;
                        float left = event.getRawX() - offsetX + view.getWidth() / 2;
                        float top = event.getRawY() - offsetY + view.getHeight() / 2;
                        if (0 < left && left < maxX && 0 < top && top < maxY) {
                            view.setX(event.getRawX() - offsetX);
                            view.setY(event.getRawY() - offsetY);
                            guideLineHorizontal.setY(event.getRawY() - offsetY + view.getHeight() / 2);
                            guideLineVertical.setX(event.getRawX() - offsetX + view.getWidth() / 2);
                            Log.e("mydatatest", "X:" + event.getRawX());
                            Log.e("mydatatest", "Y:" + event.getRawY());

                        }
                        // Remove-zone test on the finger-derived centre. Example at scale 1.5: the
                        // outer zone is 435–585 by 75–225 px and the inner one 472.5–547.5 by
                        // 112.5–187.5 px, so a centre at (500, 150) arms removal.
                        float removeLeft2 = event.getRawX() - offsetX + view.getWidth() / 2;
                        float removeTop2 = event.getRawY() - offsetY + view.getHeight() / 2;
                        if (zoneMinX2 < removeLeft2 && removeLeft2 < zoneMaxX2 && zoneMinY2 < removeTop2 && removeTop2 < zoneMaxY2) {
                            // once active, the larger zone keeps the remove state; entering needs the inner zone
                            if (inRemoveZone || (zoneMinX1 < removeLeft2 && removeLeft2 < zoneMaxX1 && zoneMinY1 < removeTop2 && removeTop2 < zoneMaxY1)) {
                                // Arming doubles the recycle icon, marks the key for removal and
                                // shows tip 3.
                                inRemoveZone = true;
                                collapseButton.setBackgroundResource(R.drawable.device_ic_recycle_active);
                                collapseButton.setScaleX(2);
                                collapseButton.setScaleY(2);
                                btnView.setRemove(true);
                                updateTipText(3);
                            }
                        } else {
                            // Outside the outer zone the arm is dropped, the recycle icon returns
                            // to normal and the drag tip comes back.
                            inRemoveZone = false;
                            collapseButton.setBackgroundResource(R.drawable.float_ic_recycle);
                            collapseButton.setScaleX(1);
                            collapseButton.setScaleY(1);
                            btnView.setRemove(false);
                            if (macroEditing) {
                                updateTipText(2);
                            } else {
                                updateTipText(1);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release ends the gesture; with the id at stateUp other keys accept
                        // touches again.
                        if (pressedButton != null) {
                            pressedButton.setId(stateUp);
                        }
                        guideLineHorizontal.setVisibility(View.INVISIBLE);
                        guideLineVertical.setVisibility(View.INVISIBLE);
                        long releaseTime = System.currentTimeMillis();
                        // A tap counts only on a placed key (tag 0) that moved less than 5 units
                        // in each direction and was held under 500 ms.
                        if ((Integer) view.getTag() == 0 && Math.abs(event.getRawX() - downRawX) < 5 * scale && Math.abs(event.getRawY() - downRawY) < 5 * scale && (releaseTime - pressTime) < 500) {
                            selectedButton = btnView;
                            // The scale flag is set at the end of every release and cleared when
                            // another key is pressed or the root is clicked, so the first tap on a
                            // key only selects it and a second tap opens its editor.
                            if (btnView.getScale()) {
                                // In the guide a tap opens the editor only in step 2, which then
                                // moves the guide to step 3.
                                if (guideActive) {
                                    if (guideStep == 2) {
                                        handleButtonRelease(btnView);
                                        guideKeyBound = true;
                                        guideStep = 3;
                                    }
                                } else
                                    handleButtonRelease(btnView);
                            }
                        }
                        // A palette key becomes placed only when dragged more than 20 units in
                        // some direction; a shorter drag puts it back in its palette slot at
                        // normal size.
                        if ((Integer) view.getTag() != 0) {
                            if (Math.abs(event.getRawX() - downRawX) > 20 * scale || Math.abs(event.getRawY() - downRawY) > 20 * scale) {
                                btnView.setTag(0);
                                if (btnView.getJoystick()) {
                                    // A joystick newly placed from the palette gets default
                                    // radius 64. In mode 1 it also gets four direction keys
                                    // with key_id 26/4/22/7 labelled W/A/S/D and sub_type 0/3/2/1.
                                    btnView.radius = 64;
                                    // A new joystick starts with non-default settings, so its
                                    // editor opens as an existing key rather than a new one.
                                    btnView.setReset(false);
                                    if (mode == 1) {
                                        btnView.keyType = 1;
                                        CFGSubPropertyKey kW = new CFGSubPropertyKey();
                                        kW.key_id = 26;
                                        kW.key = "W";
                                        kW.sub_type = 0;
                                        btnView.keys.add(kW);
                                        CFGSubPropertyKey kA = new CFGSubPropertyKey();
                                        kA.key_id = 4;
                                        kA.key = "A";
                                        kA.sub_type = 3;
                                        btnView.keys.add(kA);
                                        CFGSubPropertyKey kS = new CFGSubPropertyKey();
                                        kS.key_id = 22;
                                        kS.key = "S";
                                        kS.sub_type = 2;
                                        btnView.keys.add(kS);
                                        CFGSubPropertyKey kD = new CFGSubPropertyKey();
                                        kD.key_id = 7;
                                        kD.key = "D";
                                        kD.sub_type = 1;
                                        btnView.keys.add(kD);
                                    }
                                }
                                // Type 116 newly placed gets fixed defaults: keyType 3, show 0,
                                // sentyX 50 and sentyY 25.
                                if (btnView.type == 116) {
                                    btnView.keyType = 3;
                                    btnView.show = 0;
                                    btnView.sentyX = 50;
                                    btnView.sentyY = 25;
                                    btnView.setReset(false);
                                }
                                // Placing the type-999 key brings the listen overlay to the front
                                // and starts listening; the next usable device packet in
                                // onSettingData gives this key its type.
                                if (btnView.type == 999) {
                                    rootLayout.removeView(listenView);
                                    rootLayout.addView(listenView);
                                    listening = true;
                                    listenView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                btnView.setX(btnView.getX0());
                                btnView.setY(btnView.getY0());
                                btnView.setScaleX(1);
                                btnView.setScaleY(1);
                            }
                        }
                        float left2 = event.getRawX() - offsetX + view.getWidth() / 2;
                        float top2 = event.getRawY() - offsetY + view.getHeight() / 2;
                        // Dropping while armed either deletes the key or returns it to the
                        // palette. In mode 1, keys whose type is not in KEYBOARD_KEY_CODES were created
                        // from the saved config and have no palette slot, so they are removed for
                        // good.
                        if (inRemoveZone && zoneMinX2 < left2 && left2 < zoneMaxX2 && zoneMinY2 < top2 && top2 < zoneMaxY2) {
                            // Removed for good means the view leaves both the root and buttons, so
                            // it is neither shown nor collected again.
                            if (mode == 1 && !extraKeyIds.contains(btnView.type)) {
                                Log.e("padmapper", "removeView  kb");
                                rootLayout.removeView(btnView);
                                buttons.remove(btnView);
                            } else {
                                // Extra keys in mode 1 get their home slot from the keyboard tables,
                                // using the index of their type in extraKeyIds. This index lines
                                // up with KEYBOARD_KEY_CODES, KEYBOARD_KEY_X and KEYBOARD_KEY_Y.
                                if (mode == 1 && extraKeyIds.contains(btnView.type)) {
                                    for (int i1 = 0; i1 < extraKeyIds.size(); i1++) {
                                        if (extraKeyIds.get(i1) == btnView.type) {
                                            btnView.setX0(GamepadPacketUtils.KEYBOARD_KEY_X[i1] * scale);
                                            btnView.setY0(GamepadPacketUtils.KEYBOARD_KEY_Y[i1] * scale);
                                        }
                                    }
                                }
                                // The count is reduced using this key's own macro steps before the
                                // key is reset.
                                if (btnView.getMacro()) {
                                    macroKeyCount = macroKeyCount - btnView.macroKeys.size();
                                }
                                // Back to the palette: home slot, normal size, tag set back to its
                                // page so it counts as unplaced, properties reset, and re-added so
                                // it draws above the menu.
                                btnView.setX(btnView.getX0());
                                btnView.setY(btnView.getY0());
                                btnView.setScaleX(1);
                                btnView.setScaleY(1);
                                btnView.setTag(btnView.getPage());
                                btnView.resetProperties();
                                btnView.setReset(true);
                                btnView.setMacro(false);
                                btnView.setRemove(false);
                                btnView.setScale(false);
                                rootLayout.removeView(btnView);
                                rootLayout.addView(btnView);
                                // Returning the listening key ends capture and hides the overlay.
                                if (btnView.type == 999) {
                                    listening = false;
                                    listenView.setVisibility(View.GONE);
                                }
                                // With the menu collapsed, a returned key stays hidden like the
                                // other palette keys.
                                if (hidden) {
                                    btnView.setVisibility(View.GONE);
                                }
                                // During guide steps 1 and 2 the returned key stays drawn at 2.5×.
                                if (guideActive && guideStep < 3) {
                                    btnView.setScaleX(2.5f);
                                    btnView.setScaleY(2.5f);
                                }
                            }
                        }
                        // Unless collapsed, bring back the menu, the fly-mapping button outside
                        // mode 2, and the current page's key visibility.
                        if (!hidden) {
                            if (mode != 2)
                                flyMappingButton.setVisibility(View.VISIBLE);
                            menuLayout.setVisibility(View.VISIBLE);
                            collapseButton.setBackgroundResource(R.drawable.device_ic_shrink);
                            switchPage(currentPage);
                        } else {
                            collapseButton.setBackgroundResource(R.drawable.device_ic_expand);
                        }
                        // Tip returns to the idle text; setScale(true) records this key as the
                        // last released one for the two-tap rule.
                        updateTipText(0);
                        btnView.setScale(true);
                        inRemoveZone = false;
                        collapseButton.setScaleX(1);
                        collapseButton.setScaleY(1);
                        if (guideActive && guideStep == 1) {
                            float targetMinX1 = guideTarget1.getX();
                            float targetMaxX1 = guideTarget1.getX() + guideTarget1.getWidth();
                            float targetMinY1 = guideTarget1.getY();
                            float targetMaxY1 = guideTarget1.getY() + guideTarget1.getHeight();
                            if (btnView.getX() > targetMinX1 && btnView.getX() < targetMaxX1 && btnView.getY() > targetMinY1 && btnView.getY() < targetMaxY1) {
                                rootLayout.removeView(btnView);
                                rootLayout.addView(btnView);
                                guideLayoutStep1.setVisibility(View.INVISIBLE);
                                guideText1.setVisibility(View.INVISIBLE);
                                guideTarget1.setVisibility(View.INVISIBLE);
                                guideLine1.setVisibility(View.INVISIBLE);
                                guideLine2.setVisibility(View.INVISIBLE);
                                lastX = left2;
                                lastY = top2;
                                guideLayoutStep2.setX(left2 - 200 * scale);
                                guideLayoutStep2.setY(top2 - 200 * scale);
                                guideLayoutStep2.setVisibility(View.VISIBLE);
                                guideText2.setVisibility(View.VISIBLE);
                                guideLine3.setX(0);
                                guideLine3.setY(top2);
                                guideLine4.setX(left2);
                                guideLine4.setY(0);
                                guideStep = 2;
                            } else {
                                btnView.setX(btnView.getX0());
                                btnView.setY(btnView.getY0());
                                btnView.setScaleX(1);
                                btnView.setScaleY(1);
                                btnView.setTag(btnView.getPage());
                                btnView.resetProperties();
                                btnView.setReset(true);
                                btnView.setMacro(false);
                                btnView.setRemove(false);
                                btnView.setScale(false);
                                rootLayout.removeView(btnView);
                                rootLayout.addView(btnView);
                                guideLayoutStep1.setVisibility(View.VISIBLE);
                                guideLine1.setVisibility(View.VISIBLE);
                                guideLine2.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                        // Step 2 before the tap: any drag snaps the key back to the centre saved
                        // in step 1 and shows the step-2 hint there again.
                        if (guideActive && guideStep == 2 && !guideKeyBound) {
                            btnView.setX(lastX - btnView.getWidth() / 2);
                            btnView.setY(lastY - btnView.getWidth() / 2);
                            rootLayout.removeView(btnView);
                            rootLayout.addView(btnView);
                            guideLayoutStep2.setX(lastX - 200 * scale);
                            guideLayoutStep2.setY(lastY - 200 * scale);
                            guideLayoutStep2.setVisibility(View.VISIBLE);
                            guideText2.setVisibility(View.VISIBLE);
                        }
                        // Step 3 expects the key back in its palette slot, which a drop in the
                        // remove zone does by setting x and y to x0 and y0. Then the finish panel
                        // of step 4 shows and the guide view moves to the front; any other
                        // position snaps the key back to the saved centre and re-shows the step-3
                        // hints.
                        if (guideActive && guideStep == 3 && !guideKeyBound) {
                            if (guideActive && guideStep == 3 && btnView.getX() == btnView.getX0() && btnView.getY() == btnView.getY0()) {
                                guideLayoutStep2.setVisibility(View.INVISIBLE);
                                guideLayoutStep3.setVisibility(View.INVISIBLE);
                                guideLine3.setVisibility(View.INVISIBLE);
                                guideLine4.setVisibility(View.INVISIBLE);
                                guideText3.setVisibility(View.INVISIBLE);
                                guideLayoutStep4.setVisibility(View.VISIBLE);
                                guideText4.setVisibility(View.VISIBLE);
                                guideStep = 4;
                                guideFinishView.setY(500 * scale);
                                // Re-adding puts the guide overlay above every key, so the finish
                                // panel is on top.
                                rootLayout.removeView(guideView);
                                rootLayout.addView(guideView);
                            }
                            if (guideActive && guideStep == 3 && (btnView.getX() != btnView.getX0() || btnView.getY() != btnView.getY0())) {
                                guideLayoutStep2.setVisibility(View.VISIBLE);
                                guideLayoutStep3.setVisibility(View.VISIBLE);
                                guideLine3.setVisibility(View.VISIBLE);
                                guideLine4.setVisibility(View.VISIBLE);
                                btnView.setX(lastX - btnView.getWidth() / 2);
                                btnView.setY(lastY - btnView.getHeight() / 2);
                                rootLayout.removeView(btnView);
                                rootLayout.addView(btnView);
                            }
                        }
                        // Clears the flag set by the opening tap in this same release, so later
                        // releases run the step-3 checks.
                        if (guideActive && guideStep == 3 && guideKeyBound)
                            guideKeyBound = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        // On what 0: show the success toast, tell TXConfigCheckThread the window closed, ask
        // DeviceProtocol for a config refresh, make sure a GameBean row exists for packageName and
        // close everything. On what 1 only the failure toast is shown and the window stays open.
        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(context, context.getString(R.string.str_lib_text_310), Toast.LENGTH_SHORT).show();
                        TXConfigCheckThread.onConfigWindowClose(context);
                        DeviceProtocol.sendRefreshGameConfig(context);
                        // Looks the app up by packageName in the ObjectBox store; a row is
                        // inserted only when none exists, marked installed, titled with the app
                        // name and stamped with the current time.
                        Box gameBeanBox = DBManager.getInstance().getBoxStore().boxFor(GameBean.class);
                        GameBean gameBean2 = (GameBean) gameBeanBox.query().equal(GameBean_.packageName, packageName)
                                .build().findFirst();
                        if (gameBean2 == null) {
                            gameBean2 = new GameBean();
                            gameBean2.installed = true;
                            gameBean2.packageName = packageName;
                            gameBean2.title = com.blankj.utilcode.util.AppUtils.getAppName(packageName);
                            gameBean2.lastOperateTime = System.currentTimeMillis();
                            gameBeanBox.put(gameBean2);

                        }
                        releaseAll();
                        break;
                    case 1:
                        Toast.makeText(context, context.getString(R.string.str_lib_text_311), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        // Results from the editor windows. Codes 101, 102, 104 and 106 overwrite selectedButton's
        // properties; 103 stores the mouse setting on config; 105, 107 and 108 only close a
        // window; 110 and 111 hide and show the overlay. refreshLock runs after every code except
        // the early return inside 101.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        Log.e("padmapper", "555 stepTeachGuide:" + guideStep);
                        // Outside the guide, any guide views still attached are removed and the
                        // step goes back to 1.
                        if (!guideActive) {
                            rootLayout.removeView(guideKeyView);
                            rootLayout.removeView(guideView);
                            guideActive = false;
                            guideStep = 1;
                        }
                        // In guide step 3 the editor result is dropped: the step-2 and step-3
                        // hints show, the key goes back to the saved centre with reset properties,
                        // and handling stops before refreshLock.
                        if (guideActive && guideStep == 3) {
                            guideLayoutStep2.setVisibility(View.VISIBLE);
                            guideText2.setVisibility(View.INVISIBLE);
                            guideHandPoint2.setVisibility(View.INVISIBLE);
                            guideHandClick2.setVisibility(View.INVISIBLE);
                            guideLayoutStep3.setVisibility(View.VISIBLE);
                            guideText3.setVisibility(View.VISIBLE);
                            guideLine3.setVisibility(View.VISIBLE);
                            guideLine4.setVisibility(View.VISIBLE);
                            selectedButton.setX(lastX - selectedButton.getWidth() / 2);
                            selectedButton.setY(lastY - selectedButton.getWidth() / 2);
                            selectedButton.resetProperties();
                            selectedButton.setMacro(false);
                            selectedButton.setRemove(false);
                            selectedButton.setScale(false);
                            return;
                        }
                        // Plain key result: properties are reset, then copied field by field,
                        // including the right-joystick and cursor pairs, and the key is marked as
                        // no longer default.
                        if (msg.obj instanceof CFGPropertyKey) {
                            CFGPropertyKey cfgkWheel = (CFGPropertyKey) msg.obj;
                            selectedButton.resetProperties();
                            selectedButton.setMacro(false);
                            selectedButton.keyType = cfgkWheel.type;
                            selectedButton.subType = cfgkWheel.sub_type;
                            selectedButton.show = cfgkWheel.show;
                            selectedButton.sentyX = cfgkWheel.senty_x;
                            selectedButton.sentyY = cfgkWheel.senty_y;
                            selectedButton.speedyGua = cfgkWheel.speedy_gua;
                            selectedButton.clickTimes = cfgkWheel.click_times;
                            selectedButton.angle = cfgkWheel.angle;
                            selectedButton.range = cfgkWheel.range;
                            selectedButton.duration = cfgkWheel.duration;
                            selectedButton.jsLink = cfgkWheel.js_link;
                            selectedButton.radius = cfgkWheel.radius;
                            selectedButton.sentyRJsX = cfgkWheel.sentyRJsX;
                            selectedButton.sentyRJsY = cfgkWheel.sentyRJsY;
                            selectedButton.senVisualRJsX = cfgkWheel.senVisualRJsX;
                            selectedButton.senVisualRJsY = cfgkWheel.senVisualRJsY;
                            selectedButton.cursorControlSpeedX = cfgkWheel.cursorControlSpeedX;
                            selectedButton.cursorControlSpeedY = cfgkWheel.cursorControlSpeedY;
                            selectedButton.cursorRJsX = cfgkWheel.cursorRJsX;
                            selectedButton.cursorRJsY = cfgkWheel.cursorRJsY;
                            selectedButton.setReset(false);
                        }
                        // Macro result: the key is marked as a macro, takes the cancel key and
                        // steps, and is moved to its first step's position.
                        if (msg.obj instanceof CFGPropertyMacro) {
                            CFGPropertyMacro cfgpMacro = (CFGPropertyMacro) msg.obj;
                            selectedButton.resetProperties();
                            selectedButton.setMacro(true);
                            selectedButton.keyType = cfgpMacro.type;
                            selectedButton.setMacroId(cfgpMacro.key_id_cancel);
                            selectedButton.keyCancel = cfgpMacro.key_cancel;
                            selectedButton.macroKeys.addAll(cfgpMacro.macro_keys);
                            // First step x and y are fractions of the screen. Example: x 0.25 on a
                            // 1920-px screen with a 67-px key gives 480 - 33 = 447.
                            selectedButton.setX(screenWidth * cfgpMacro.macro_keys.get(0).x - selectedButton.getLayoutParams().width / 2);
                            selectedButton.setY(screenHeight * cfgpMacro.macro_keys.get(0).y - selectedButton.getLayoutParams().height / 2);
                            selectedButton.setReset(false);
                            // Recounted from all placed macro keys rather than adjusted, so the
                            // total already includes the steps just added.
                            macroKeyCount = 0;
                            for (int i = 0; i < buttons.size(); i++) {
                                if ((Integer) buttons.get(i).getTag() == 0 && buttons.get(i).getMacro()) {
                                    macroKeyCount = macroKeyCount + buttons.get(i).macroKeys.size();
                                }
                            }
                        }
                        break;
                    // Codes 102 and 106 both apply a joystick result. rLinkKeys is cleared before
                    // the copy so links are replaced, not appended.
                    case 102:
                        // Joystick result copied onto the selected key; rLinkKeys is emptied
                        // before the new links are added.
                        CFGPropertyJS cfgJs = (CFGPropertyJS) msg.obj;
                        selectedButton.resetProperties();
                        selectedButton.keyType = cfgJs.type;
                        selectedButton.show = cfgJs.show;
                        selectedButton.sentyX = cfgJs.senty_x;
                        selectedButton.sentyY = cfgJs.senty_y;
                        selectedButton.radius = cfgJs.radius;
                        selectedButton.ban = cfgJs.ban;
                        selectedButton.edgeDropframe = cfgJs.edge_dropframe;
                        selectedButton.jsMode = cfgJs.js_mode;
                        selectedButton.startDelay = cfgJs.start_delay;
                        selectedButton.shieldKey = cfgJs.shield_key;
                        selectedButton.rLinkKeys.clear();
                        selectedButton.rLinkKeys.addAll(cfgJs.r_link_keys);
                        selectedButton.setReset(false);
                        break;
                    case 103:
                        cancelMouse();
                        // Mouse result replaces config.flyMouseSetting, and arg1 carries
                        // screen_edge_reset; no key view is changed.
                        config.flyMouseSetting = (CFGPropertyMouse) msg.obj;
                        config.screen_edge_reset = msg.arg1;
                        break;
                    case 104:
                        // Key-mouse result from the mode-1 window for key 116: the window is
                        // closed, then the key's properties are reset and copied.
                        cancelKeyMouseWindow();
                        CFGPropertyKey cfgpKey = (CFGPropertyKey) msg.obj;
                        selectedButton.resetProperties();
                        selectedButton.setMacro(false);
                        selectedButton.keyType = cfgpKey.type;
                        selectedButton.subType = cfgpKey.sub_type;
                        selectedButton.show = cfgpKey.show;
                        selectedButton.sentyX = cfgpKey.senty_x;
                        selectedButton.sentyY = cfgpKey.senty_y;
                        selectedButton.clickTimes = cfgpKey.click_times;
                        selectedButton.angle = cfgpKey.angle;
                        selectedButton.range = cfgpKey.range;
                        selectedButton.duration = cfgpKey.duration;
                        selectedButton.jsLink = cfgpKey.js_link;
                        selectedButton.radius = cfgpKey.radius;
                        selectedButton.setReset(false);
                        break;
                    case 105:
                        cancelKeyMouseWindow();
                        break;
                    case 106:
                        // Same copy as code 102, after closing the mode-1 joystick window.
                        cancelJoystickWindow();
                        CFGPropertyJS cfgpJs = (CFGPropertyJS) msg.obj;
                        selectedButton.resetProperties();
                        selectedButton.keyType = cfgpJs.type;
                        selectedButton.show = cfgpJs.show;
                        selectedButton.sentyX = cfgpJs.senty_x;
                        selectedButton.sentyY = cfgpJs.senty_y;
                        selectedButton.radius = cfgpJs.radius;
                        selectedButton.ban = cfgpJs.ban;
                        selectedButton.edgeDropframe = cfgpJs.edge_dropframe;
                        selectedButton.jsMode = cfgpJs.js_mode;
                        selectedButton.startDelay = cfgpJs.start_delay;
                        selectedButton.shieldKey = cfgpJs.shield_key;
                        selectedButton.rLinkKeys.clear();
                        selectedButton.rLinkKeys.addAll(cfgpJs.r_link_keys);
                        selectedButton.setReset(false);
                        break;
                    case 107:
                        cancelJoystickWindow();
                        break;
                    case 108:
                        cancelMouse();
                        break;
                    case 110:
                        hideWindow();
                        break;
                    // Shows the overlay again and restores guide state: outside the guide the
                    // guide views are dropped, in step 3 its hints return, and in any active step
                    // the selected key goes back to the saved centre with reset properties.
                    case 111:
                        showWindow();
                        if (!guideActive) {
                            rootLayout.removeView(guideKeyView);
                            rootLayout.removeView(guideView);
                            guideActive = false;
                            guideStep = 1;
                        }
                        if (guideActive && guideStep == 3) {
                            guideLayoutStep2.setVisibility(View.VISIBLE);
                            guideText2.setVisibility(View.INVISIBLE);
                            guideHandPoint2.setVisibility(View.INVISIBLE);
                            guideHandClick2.setVisibility(View.INVISIBLE);
                            guideLayoutStep3.setVisibility(View.VISIBLE);
                            guideText3.setVisibility(View.VISIBLE);
                            guideLine3.setVisibility(View.VISIBLE);
                            guideLine4.setVisibility(View.VISIBLE);
                        }
                        if (guideActive) {
                            selectedButton.setX(lastX - selectedButton.getWidth() / 2);
                            selectedButton.setY(lastY - selectedButton.getWidth() / 2);
                            selectedButton.resetProperties();
                            selectedButton.setMacro(false);
                            selectedButton.setRemove(false);
                            selectedButton.setScale(false);
                        }
                        break;
                    default:
                        break;
                }
                // Re-applies the key-mouse lock in mode 1 after each handled message.
                refreshLock();
            }
        };
        // Field setup happens after both handlers and the listener are created. createWindow must
        // run last, because its posted layout callback uses mode, deviceType and deviceName.
        context = ctx;
        // Fixed per window from the connect event; later mode changes of the device do not affect
        // it.
        tMode = btConnect.isTMode();
        this.packageName = packageName;
        this.configIndex = configIndex;
        this.deviceName = deviceName;
        connectEvent = btConnect;
        // The static count starts over for each new window before any config is loaded.
        macroKeyCount = 0;
        mode = DeviceStateManager.getInstance().getDeviceMode();
        // deviceType comes from DeviceStateManager's current device name, not from the deviceName
        // argument, which only picks key icons.
        deviceType = BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().getDeviceName());
        mouseKeyIds = Lists.newArrayList(44, 45, 46, 47, 48, 49, 50, 51);
        // createWindow only posts the palette build; setupButtons runs after the first layout on
        // the main thread.
        createWindow(startHidden);
        TXConfigCheckThread.onConfigWindowOpen(ctx);
        // Registration comes last, so onSettingData cannot run before the window exists.
        registerEventBus();
    }

    /**
     * Checks isRegistered first, so a second call does not register this object twice.
     */
    protected void registerEventBus() {
        if (!HermesEventBus.getDefault().isRegistered(this)) {
            HermesEventBus.getDefault().register(this);
        }
    }

    /**
     * Called from releaseAll; afterwards onEvent no longer receives device packets.
     */
    protected void unregisterEventBus() {
        HermesEventBus.getDefault().unregister(this);

    }

    /**
     * Runs on the main thread; only BluetoothDeviceOperateEvent is handled, and its raw value
     * bytes go to onSettingData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent deviceEvent) {
        if (deviceEvent instanceof BluetoothDeviceOperateEvent) {
            BluetoothDeviceOperateEvent operateEvent = (BluetoothDeviceOperateEvent) deviceEvent;
            onSettingData(operateEvent.value);
        }
    }

    /**
     * Runs once after the first layout, when scale is known. Each palette builder is called three
     * times, giving three stacked copies of every ordinary key at the same slot so one key can be
     * placed up to three times; the large joystick slots are added only on the first call because
     * of the buttons.size() check inside the builders.
     */
    private void setupButtons() {
        // tabTitles must be set before createMenuLayout, which builds one tab per title in mode 0.
        if (mode == 0) {
            tabTitles = new String[]{context.getString(R.string.str_lib_text_95), context.getString(R.string.str_lib_text_96), context.getString(R.string.str_lib_text_306)};
            createMenuLayout();
            for (int i = 0; i < 3; i++) {
                addGamepadButtons();
            }
        } else if (mode == 1) {
            createMenuLayout();
            for (int i = 0; i < 3; i++) {
                addKeyboardButtons();
            }
        } else if (mode == 2) {
            createMenuLayout();
            // Mode 2 has no fly-mapping button.
            flyMappingButton.setVisibility(View.GONE);
            for (int i = 0; i < 3; i++) {
                addBasicButtons();
            }
        }
        // extraKeyIds mirrors KEYBOARD_KEY_CODES. Its index is used to look up the keyboard slot tables.
        for (int i = 0; i < GamepadPacketUtils.KEYBOARD_KEY_CODES.length; i++) {
            extraKeyIds.add(GamepadPacketUtils.KEYBOARD_KEY_CODES[i]);
        }
        // The listen overlay is added hidden; the touch listener raises and shows it when the
        // type-999 key is placed.
        listenView = View.inflate(context, R.layout.layout_floatingsetting_config_listen, null);
        TextView tvListen = (TextView) listenView.findViewById(R.id.wait_click_text);
        tvListen.setText(KeyCodeHelper.getWaitClickText(context));
        listenView.setId(idListen);
        listenView.setOnClickListener(this);
        listenView.setVisibility(View.GONE);
        rootLayout.addView(listenView);
        // 设置layoutParams用于初始化视图
        rootLayout.updateViewLayout(listenView, listenView.getLayoutParams());
        // Config loading needs the palette keys already in buttons to match saved entries against;
        // the guide then goes above them.
        loadConfigAndDisplay();
        // Passing true starts the guide only if the stored flag is still 0.
        showGuide(true);
    }

    /**
     * The int is_finish_settingconfig_guide in sp_main is 0 before the guide was ever closed, 1
     * after the finish panel was used and 2 after skipping. With skipIfFinished false, as from the
     * link text, the guide runs regardless. Builds the overlay, a guide key copied from one
     * palette slot, the four step texts and the finish and skip handlers.
     */
    private void showGuide(boolean skipIfFinished) {
        // Cleared first so that an early return leaves the guide off.
        guideActive = false;
        SharedPreferences sp = context.getSharedPreferences("sp_main", Context.MODE_PRIVATE);
        int isFinishGuide = sp.getInt("is_finish_settingconfig_guide", 0);
        if (skipIfFinished && isFinishGuide != 0)
            return;
        // The newguidetotal report is sent only while the guide has never been closed.
        if (isFinishGuide == 0) {
            RemoteReporter.reportGuide("newguidetotal");
        }
        guideActive = true;
        guideStep = 1;
        guideView = View.inflate(context, R.layout.service_floating_config_guide, null);
        guideLayoutStep1 = guideView.findViewById(R.id.layout_guide_step_1);
        guideLayoutStep2 = guideView.findViewById(R.id.layout_guide_step_2);
        guideLayoutStep3 = guideView.findViewById(R.id.layout_guide_step_3);
        guideLayoutStep4 = guideView.findViewById(R.id.layout_guide_step_4);

        guideText1 = (TextView) guideView.findViewById(R.id.layout_guide_step_1_tv);
        guideText2 = (TextView) guideView.findViewById(R.id.layout_guide_step_2_tv);
        guideText3 = (TextView) guideView.findViewById(R.id.layout_guide_step_3_tv);
        guideText4 = (TextView) guideView.findViewById(R.id.layout_guide_step_4_tv);
        guideTarget1 = guideView.findViewById(R.id.layout_guide_step_1_target);
        guideHandPoint2 = guideView.findViewById(R.id.layout_guide_step_2_hand_point);
        guideHandClick2 = guideView.findViewById(R.id.layout_guide_step_2_hand_click);
        guideLine1 = guideView.findViewById(R.id.layout_guide_line_1);
        guideLine2 = guideView.findViewById(R.id.layout_guide_line_2);
        guideLine3 = guideView.findViewById(R.id.layout_guide_line_3);
        guideLine4 = guideView.findViewById(R.id.layout_guide_line_4);
        guideLine1.setVisibility(View.VISIBLE);
        guideLine2.setVisibility(View.VISIBLE);
        // The overlay fills the whole root view.
        RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(-1, -1);
        guideView.setLayoutParams(guideParams);
        rootLayout.addView(guideView);
        rootLayout.removeView(guideView);
        rootLayout.addView(guideView);
        // The guide key gets page 1, tag 1 and the shared touch listener, so it behaves like an
        // unplaced palette key.
        guideKeyView = new FloatKeyView(context);
        // The guide key copies the palette slot, icon and type of one key per mode: index 2 of
        // page 1 in mode 0, index 2 of KEYBOARD_KEY_CODES in mode 1, and index 1 of BASIC_KEY_CODES in mode
        // 2. 22.5 is half of the 45-unit key size, so the crosslines pass through the key's
        // centre.
        if (mode == 0) {
            guideKeyView.setX0(GamepadPacketUtils.GAMEPAD_KEY_X[2] * scale);
            guideKeyView.setY0(GamepadPacketUtils.GAMEPAD_KEY_Y[2] * scale);
            guideKeyView.setX(GamepadPacketUtils.GAMEPAD_KEY_X[2] * scale);
            guideKeyView.setY(GamepadPacketUtils.GAMEPAD_KEY_Y[2] * scale);
            guideKeyView.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.GAMEPAD_KEY_CODES[2], deviceName));
            guideKeyView.type = GamepadPacketUtils.GAMEPAD_KEY_CODES[2];
            guideKeyView.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.GAMEPAD_KEY_CODES[2]);
            guideLine1.setX(0);
            guideLine1.setY((GamepadPacketUtils.GAMEPAD_KEY_Y[2] + 22.5f) * scale);
            guideLine2.setX((GamepadPacketUtils.GAMEPAD_KEY_X[2] + 22.5f) * scale);
            guideLine2.setY(0);
            guideTarget1.setBackgroundResource(R.drawable.floating_guide_circle_targer_a);
            guideLayoutStep1.setX((GamepadPacketUtils.GAMEPAD_KEY_X[2] + 22.5f) * scale - com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(200));
            guideLayoutStep1.setY((GamepadPacketUtils.GAMEPAD_KEY_Y[2] + 22.5f) * scale - com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(200));
            // Step-1 target at design point (680, 460) in modes 0 and 1, and (850, 460) in mode 2.
            guideTarget1.setX(680 * scale);
            guideTarget1.setY(460 * scale);
        } else if (mode == 1) {
            guideKeyView.setX0(GamepadPacketUtils.KEYBOARD_KEY_X[2] * scale);
            guideKeyView.setY0(GamepadPacketUtils.KEYBOARD_KEY_Y[2] * scale);
            guideKeyView.setX(GamepadPacketUtils.KEYBOARD_KEY_X[2] * scale);
            guideKeyView.setY(GamepadPacketUtils.KEYBOARD_KEY_Y[2] * scale);
            guideKeyView.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.KEYBOARD_KEY_CODES[2], deviceName));
            guideKeyView.type = GamepadPacketUtils.KEYBOARD_KEY_CODES[2];
            guideKeyView.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.KEYBOARD_KEY_CODES[2]);
            guideLine1.setX(0);
            guideLine1.setY((GamepadPacketUtils.KEYBOARD_KEY_Y[2] + 22.5f) * scale);
            guideLine2.setX((GamepadPacketUtils.KEYBOARD_KEY_X[2] + 22.5f) * scale);
            guideLine2.setY(0);
            guideTarget1.setBackgroundResource(R.drawable.floating_guide_circle_targer_mouseleft);
            guideLayoutStep1.setX((GamepadPacketUtils.KEYBOARD_KEY_X[2] + 22.5f - 200) * scale);
            guideLayoutStep1.setY((GamepadPacketUtils.KEYBOARD_KEY_Y[2] + 22.5f - 200) * scale);
            guideTarget1.setX(680 * scale);
            guideTarget1.setY(460 * scale);
        } else if (mode == 2) {
            guideKeyView.setX0(GamepadPacketUtils.BASIC_KEY_X[1] * scale);
            guideKeyView.setY0(GamepadPacketUtils.BASIC_KEY_Y[1] * scale);
            guideKeyView.setX(GamepadPacketUtils.BASIC_KEY_X[1] * scale);
            guideKeyView.setY(GamepadPacketUtils.BASIC_KEY_Y[1] * scale);
            guideKeyView.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.BASIC_KEY_CODES[1], deviceName));
            guideKeyView.type = GamepadPacketUtils.BASIC_KEY_CODES[1];
            guideKeyView.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.BASIC_KEY_CODES[1]);
            guideLine1.setX(0);
            guideLine1.setY((GamepadPacketUtils.BASIC_KEY_Y[1] + 22.5f) * scale);
            guideLine2.setX((GamepadPacketUtils.BASIC_KEY_X[1] + 22.5f) * scale);
            guideLine2.setY(0);
            guideTarget1.setBackgroundResource(R.drawable.floating_guide_circle_targer_a);
            guideLayoutStep1.setX((GamepadPacketUtils.BASIC_KEY_X[1] + 22.5f - 200) * scale);
            guideLayoutStep1.setY((GamepadPacketUtils.BASIC_KEY_Y[1] + 22.5f - 200) * scale);
            guideTarget1.setX(850 * scale);
            guideTarget1.setY(460 * scale);
        }
        // Step-3 and step-4 hints sit at fixed design positions whatever the mode.
        guideLayoutStep3.setX(140 * scale);
        guideLayoutStep3.setY(-100 * scale);
        guideLayoutStep4.setX(680 * scale);
        guideLayoutStep4.setY(-56 * scale);
        guideKeyView.setPage(1);
        guideKeyView.setTag(1);
        guideKeyView.setReset(true);
        guideKeyView.setClickable(true);
        guideKeyView.setOnTouchListener(touchListener);
        // 45 by 45 design units, the size of an ordinary key.
        RelativeLayout.LayoutParams guideBtnLayoutParams = new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale));
        guideKeyView.setJoystick(false);
        guideKeyView.setLayoutParams(guideBtnLayoutParams);
        rootLayout.addView(guideKeyView);
        // Each step text joins two strings and colours the second with lib_color_8. Example: parts
        // of length 6 and 10 colour characters 6 to 16.
        String str0 = context.getString(R.string.str_lib_text_408);
        String str1 = context.getString(R.string.str_lib_text_409);
        SpannableStringBuilder builder = new SpannableStringBuilder(str0 + str1);
        ForegroundColorSpan fcsWhite = new ForegroundColorSpan(context.getResources().getColor(R.color.lib_color_8));
        builder.setSpan(fcsWhite, str0.length(), (str0 + str1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guideText1.setText(builder);

        String str2 = context.getString(R.string.str_lib_text_410);
        String str3 = context.getString(R.string.str_lib_text_411);
        SpannableStringBuilder builder1 = new SpannableStringBuilder(str2 + str3);
        ForegroundColorSpan fcsWhite2 = new ForegroundColorSpan(context.getResources().getColor(R.color.lib_color_8));
        builder1.setSpan(fcsWhite2, str2.length(), (str2 + str3).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guideText2.setText(builder1);

        String str4 = context.getString(R.string.str_lib_text_412);
        String str5 = context.getString(R.string.str_lib_text_413);
        SpannableStringBuilder builder2 = new SpannableStringBuilder(str4 + str5);
        ForegroundColorSpan fcsWhite3 = new ForegroundColorSpan(context.getResources().getColor(R.color.lib_color_8));
        builder2.setSpan(fcsWhite3, str4.length(), (str4 + str5).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guideText3.setText(builder2);

        String str6 = context.getString(R.string.str_lib_text_414);
        String str7 = context.getString(R.string.str_lib_text_415);
        SpannableStringBuilder builder3 = new SpannableStringBuilder(str6 + str7);
        ForegroundColorSpan fcsWhite4 = new ForegroundColorSpan(context.getResources().getColor(R.color.lib_color_8));
        builder3.setSpan(fcsWhite4, str6.length(), (str6 + str7).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guideText4.setText(builder3);

        // Feedback view shown after finishing; both answers send a report, refresh the device
        // config and close everything without saving the layout.
        View guideFeedbackView = View.inflate(context, R.layout.service_floating_config_guide_feedback, null);
        View guideFeedbackNo = guideFeedbackView.findViewById(R.id.layout_guide_feedback_button_no);
        View guideFeedbackYes = guideFeedbackView.findViewById(R.id.layout_guide_feedback_button_yes);
        guideFeedbackNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteReporter.reportGuide("unuseful");
                DeviceProtocol.sendRefreshGameConfig(context);
                releaseAll();
            }
        });
        guideFeedbackYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteReporter.reportGuide("useful");
                DeviceProtocol.sendRefreshGameConfig(context);
                releaseAll();
            }
        });
        RelativeLayout.LayoutParams layoutParamsFeedback = new RelativeLayout.LayoutParams(-1, -1);
        guideFeedbackView.setLayoutParams(layoutParamsFeedback);
        // Step-4 centre: if the flag is already non-zero the guide is just removed; otherwise 1 is
        // stored, every view in the root is replaced by the feedback view and finish is reported.
        guideLayoutStep4.findViewById(R.id.layout_guide_step_4_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = context.getSharedPreferences("sp_main", Context.MODE_PRIVATE);
                if (sp.getInt("is_finish_settingconfig_guide", 0) != 0) {
                    rootLayout.removeView(guideKeyView);
                    rootLayout.removeView(guideView);
                    guideActive = false;
                    guideStep = 1;
                } else {
                    sp.edit().putInt("is_finish_settingconfig_guide", 1).commit();
                    rootLayout.removeAllViews();
                    rootLayout.addView(guideFeedbackView);
                    RemoteReporter.reportGuide("finish");
                }
            }
        });
        // Skip button: on a first run (flag 0) it reports the step, with step 3 reported as skip4
        // and step 4 not reported, then stores 2 and removes the guide while the layout stays
        // open.
        guideFinishView = guideView.findViewById(R.id.layout_guide_finish);
        guideFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = context.getSharedPreferences("sp_main", Context.MODE_PRIVATE);
                if (sp.getInt("is_finish_settingconfig_guide", 0) == 0) {
                    switch (guideStep) {
                        case 1:
                            RemoteReporter.reportGuide("skip1");
                            break;
                        case 2:
                            RemoteReporter.reportGuide("skip2");
                            break;
                        case 3:
                            RemoteReporter.reportGuide("skip4");
                            break;
                        default:
                            break;
                    }
                }
                sp.edit().putInt("is_finish_settingconfig_guide", 2).commit();
                rootLayout.removeView(guideKeyView);
                rootLayout.removeView(guideView);
                guideActive = false;
                guideStep = 1;
            }
        });
    }

    /**
     * Builds the centred settings panel, 700 by 460 at a 50-unit top margin, with the translucent
     * 600 by 360 menu inside, the tip bar above, tabs in mode 0, the four-icon column on the
     * right, the collapse and fly-mapping buttons at its top left, and the two crosslines. Sizes
     * are design units times scale, so scale must already be set.
     */
    private void createMenuLayout() {
        settingLayout = new AutoRelativeLayout(context);
        RelativeLayout.LayoutParams settingLayoutParams = new RelativeLayout.LayoutParams((int) (700 * scale), (int) (460 * scale));
        settingLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        settingLayoutParams.topMargin = (int) (50 * scale);
        settingLayout.setLayoutParams(settingLayoutParams);
        menuLayout = new AutoRelativeLayout(context);
        menuLayout.setBackgroundResource(R.color.lib_color_18);
        menuLayout.getBackground().setAlpha(200);
        // Its own click id 98 makes taps on the menu background land in an empty case instead of
        // reaching the root's id-100 handler.
        menuLayout.setId(idBackground);
        menuLayout.setOnClickListener(this);
        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams((int) (600 * scale), (int) (360 * scale));
        menuLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuLayout.setLayoutParams(menuLayoutParams);
        titleLayout = new AutoLinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setBackgroundColor(context.getResources().getColor(R.color.lib_color_18));
        tipText = new TextView(context);
        tipText.setText(context.getString(R.string.str_lib_text_307));
        tipText.setTextColor(context.getResources().getColor(R.color.lib_color_11));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
        actionText = new TextView(context);
        actionText.setText(context.getString(R.string.str_lib_text_418));
        actionText.setTextColor(context.getResources().getColor(R.color.lib_color_8));
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
        actionText.setId(idActionText);
        actionText.setOnClickListener(this);
        LinearLayout.LayoutParams tipTextLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        tipTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tipTextLayoutParams.leftMargin = (int) (20 * scale);
        tipText.setLayoutParams(tipTextLayoutParams);
        LinearLayout.LayoutParams actionTextLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        actionTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        actionTextLayoutParams.rightMargin = (int) (20 * scale);
        actionText.setLayoutParams(actionTextLayoutParams);
        titleLayout.addView(tipText);
        titleLayout.addView(actionText);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(-2, (int) (50 * scale));
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayoutParams.topMargin = (int) (20 * scale);
        titleLayout.setLayoutParams(titleLayoutParams);

        // The tip bar sits directly in the root, 20 units from the top; updateTipText rewrites
        // tipText and actionText during drags.
        rootLayout.addView(titleLayout);
        if (mode == 0) {
            AutoLinearLayout tabLayout = new AutoLinearLayout(context);
            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabLayout.setGravity(Gravity.CENTER_VERTICAL);
            for (int i = 0; i < tabTitles.length; i++) {
                TextView tabButton = new TextView(context);
                tabButton.setText(tabTitles[i]);
                tabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
                tabButton.setTextColor(Color.parseColor("#ffffff"));
                tabButton.setGravity(Gravity.CENTER);
                tabButton.setBackgroundResource(R.color.lib_color_19);
                tabButton.getBackground().setAlpha(200);
                // Tab ids 102 to 104 map to pages 1 to 3 in onClick; a 2-unit divider follows only
                // the first two tabs.
                tabButton.setId(i + 102);
                tabButton.setOnClickListener(this);
                tabViews.add(tabButton);
                LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(0, -1);
                tabLayoutParams.weight = 1;
                tabButton.setLayoutParams(tabLayoutParams);
                tabLayout.addView(tabButton);
                View view = new View(context);
                view.setBackgroundResource(R.color.lib_color_18);
                LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams((int) (2 * scale), -1);
                view.setLayoutParams(viewLayoutParams);
                if (i < 2) {
                    tabLayout.addView(view);
                }
            }
            RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams((int) (480 * scale), (int) (56 * scale));
            tabParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tabLayout.setLayoutParams(tabParams);
            menuLayout.addView(tabLayout);
        }
        AutoLinearLayout iconLayout = new AutoLinearLayout(context);
        iconLayout.setBackgroundResource(R.color.lib_color_19);
        iconLayout.getBackground().setAlpha(200);
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < iconResIds.length; i++) {
            AutoRelativeLayout itemLayout = new AutoRelativeLayout(context);
            Button iconButton = new Button(context);
            iconButton.setBackgroundResource(iconResIds[i]);
            // Icon ids 111 to 114 match onClick's save, discard, import and save-as cases.
            iconButton.setId(i + 111);
            iconButton.setOnClickListener(this);
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams((int) (70 * scale), (int) (70 * scale));
            iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            iconButton.setLayoutParams(iconLayoutParams);
            itemLayout.addView(iconButton);
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(-1, 0);
            itemLayoutParams.weight = 1;
            itemLayout.setLayoutParams(itemLayoutParams);
            iconLayout.addView(itemLayout);
            View view = new View(context);
            view.setBackgroundResource(R.color.lib_color_18);
            LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams((int) (120 * scale), (int) (2 * scale));
            view.setLayoutParams(viewLayoutParams);
            // Dividers go only between the four icons.
            if (i < 3) {
                iconLayout.addView(view);
            }
        }
        RelativeLayout.LayoutParams iconListLayoutParams = new RelativeLayout.LayoutParams((int) (120 * scale), (int) (360 * scale));
        iconListLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconListLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayout.setLayoutParams(iconListLayoutParams);
        menuLayout.addView(iconLayout);
        settingLayout.addView(menuLayout);
        // Collapse button at (25, 25) inside settingLayout; its bounds are the inner remove zone
        // used by the touch listener.
        RelativeLayout.LayoutParams collapseParams = new RelativeLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));
        collapseParams.leftMargin = (int) (25 * scale);
        collapseParams.topMargin = (int) (25 * scale);
        collapseButton = new Button(context);
        collapseButton.setBackgroundResource(R.drawable.device_ic_shrink);
        collapseButton.setLayoutParams(collapseParams);
        collapseButton.setId(idCollapse);
        collapseButton.setOnClickListener(this);
        settingLayout.addView(collapseButton);
        RelativeLayout.LayoutParams mouseParams = new RelativeLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));
        mouseParams.topMargin = (int) (90 * scale);
        mouseParams.leftMargin = (int) (25 * scale);
        flyMappingButton = new Button(context);
        flyMappingButton.setBackgroundResource(R.drawable.device_ic_flymapping_setting);
        flyMappingButton.setLayoutParams(mouseParams);
        flyMappingButton.setId(idMouse);
        flyMappingButton.setOnClickListener(this);
        settingLayout.addView(flyMappingButton);
        // In tMode the fly-mapping button stays in the layout but has no icon and no click
        // handler.
        if (tMode) {
            flyMappingButton.setBackground(null);
            flyMappingButton.setOnClickListener(null);
        }
        rootLayout.addView(settingLayout);
        // The crosslines span the root; the listener positions them with setX and setY, which set
        // absolute positions, so the 90-unit margins matter only before the first touch.
        RelativeLayout.LayoutParams guideLineHorizontalParams = new RelativeLayout.LayoutParams(-1, (int) (1 * scale));
        guideLineHorizontalParams.topMargin = (int) (90 * scale);
        guideLineHorizontal = new View(context);
        guideLineHorizontal.setBackgroundColor(context.getResources().getColor(R.color.lib_color_8));
        guideLineHorizontal.setLayoutParams(guideLineHorizontalParams);
        guideLineHorizontal.setTag(121);
        guideLineHorizontal.setVisibility(View.INVISIBLE);
        rootLayout.addView(guideLineHorizontal);
        RelativeLayout.LayoutParams guideLineVerticalParams = new RelativeLayout.LayoutParams((int) (1 * scale), -1);
        guideLineVerticalParams.leftMargin = (int) (90 * scale);
        guideLineVertical = new View(context);
        guideLineVertical.setBackgroundColor(context.getResources().getColor(R.color.lib_color_8));
        guideLineVertical.setLayoutParams(guideLineVerticalParams);
        guideLineVertical.setTag(122);
        guideLineVertical.setVisibility(View.INVISIBLE);
        rootLayout.addView(guideLineVertical);
    }

    /**
     * Returns every key to its palette slot, shows page 1, then reads the local config for
     * packageName on an IO thread and applies it on the main thread. When no config exists nothing
     * is emitted, so the keys stay in the palette and config keeps its current value.
     */
    public void loadConfigAndDisplay() {
        if (mode == 1)
            TXConfigCheckThread.refreshKeyMouseLock(context);
        resetButtonPositions();
        switchPage(1);
        Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> loadConfigSourceAsync(emitter))
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object value) {
                        onConfigLoaded((CFGEntityList) value);
                    }

                    public void onConfigLoaded(CFGEntityList result) {
                        applyConfigList(result);
                    }
                });
    }

    /**
     * Emits the loaded list only when it is non-null, then completes.
     */
    private void loadConfigSourceAsync(io.reactivex.ObservableEmitter emitter) {
        CFGEntityList result = ConfigManager.loadLocalConfig(packageName);
        if (result != null)
            emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Takes the first entity for the current mode and places palette keys to match it: plain keys,
     * then joysticks, then macros. Each saved entry is consumed by the first unplaced key of the
     * same type, so a key saved three times fills the three stacked copies. In mode 1, leftover
     * key and macro entries whose id has no keyboard slot get new placed views. Ends by re-showing
     * the current page.
     */
    private void applyConfigList(CFGEntityList result) {
        if (result != null) {
            // A list without an entity for this mode leaves an empty CFGEntity.
            config = ConfigManager.getFirstEntity(result, mode);
            if (config == null)
                config = new CFGEntity();
            // Entries are copied into a separate list and removed once used, so one saved entry
            // never places two keys.
            CopyOnWriteArrayList<CFGPropertyKey> tempKeyList = new CopyOnWriteArrayList();
            tempKeyList.addAll(config.keyList);
            for (int btnIdx = 0; btnIdx < buttons.size(); btnIdx++) {
                for (int cfgIdx = 0; cfgIdx < tempKeyList.size(); cfgIdx++) {
                    // Only unplaced keys are candidates; once matched the tag becomes 0 and the
                    // key is skipped by later entries.
                    if (buttons.get(btnIdx).type == tempKeyList.get(cfgIdx).key_id && (Integer) buttons.get(btnIdx).getTag() != 0) {
                        buttons.get(btnIdx).setReset(false);
                        buttons.get(btnIdx).setTag(0);
                        // Saved x and y are the key centre as a fraction of the screen. Example: x
                        // 0.5 on a 1920-px screen at scale 1.5 gives width (int) 67.5 = 67, so
                        // setX gets 960 - 67/2 = 960 - 33 = 927.
                        buttons.get(btnIdx).setX(screenWidth * tempKeyList.get(cfgIdx).x - buttons.get(btnIdx).getLayoutParams().width / 2);
                        buttons.get(btnIdx).setY(screenHeight * tempKeyList.get(cfgIdx).y - buttons.get(btnIdx).getLayoutParams().height / 2);
                        buttons.get(btnIdx).type = tempKeyList.get(cfgIdx).key_id;
                        buttons.get(btnIdx).label = tempKeyList.get(cfgIdx).key;
                        buttons.get(btnIdx).keyType = tempKeyList.get(cfgIdx).type;
                        buttons.get(btnIdx).subType = tempKeyList.get(cfgIdx).sub_type;
                        buttons.get(btnIdx).show = tempKeyList.get(cfgIdx).show;
                        buttons.get(btnIdx).sentyX = tempKeyList.get(cfgIdx).senty_x;
                        buttons.get(btnIdx).sentyY = tempKeyList.get(cfgIdx).senty_y;
                        buttons.get(btnIdx).speedyGua = tempKeyList.get(cfgIdx).speedy_gua;
                        buttons.get(btnIdx).clickTimes = tempKeyList.get(cfgIdx).click_times;
                        buttons.get(btnIdx).angle = tempKeyList.get(cfgIdx).angle;
                        buttons.get(btnIdx).range = tempKeyList.get(cfgIdx).range;
                        buttons.get(btnIdx).duration = tempKeyList.get(cfgIdx).duration;
                        buttons.get(btnIdx).jsLink = tempKeyList.get(cfgIdx).js_link;
                        buttons.get(btnIdx).radius = tempKeyList.get(cfgIdx).radius;
                        // Each optional right-joystick or cursor pair is copied only when at least
                        // one value is 0 or more; otherwise the key keeps its own values.
                        if (tempKeyList.get(cfgIdx).sentyRJsX >= 0 || tempKeyList.get(cfgIdx).sentyRJsY >= 0) {
                            buttons.get(btnIdx).sentyRJsX = tempKeyList.get(cfgIdx).sentyRJsX;
                            buttons.get(btnIdx).sentyRJsY = tempKeyList.get(cfgIdx).sentyRJsY;
                        }
                        if (tempKeyList.get(cfgIdx).senVisualRJsX >= 0 || tempKeyList.get(cfgIdx).senVisualRJsY >= 0) {
                            buttons.get(btnIdx).senVisualRJsX = tempKeyList.get(cfgIdx).senVisualRJsX;
                            buttons.get(btnIdx).senVisualRJsY = tempKeyList.get(cfgIdx).senVisualRJsY;
                        }
                        if (tempKeyList.get(cfgIdx).cursorControlSpeedX >= 0 || tempKeyList.get(cfgIdx).cursorControlSpeedY >= 0) {
                            buttons.get(btnIdx).cursorControlSpeedX = tempKeyList.get(cfgIdx).cursorControlSpeedX;
                            buttons.get(btnIdx).cursorControlSpeedY = tempKeyList.get(cfgIdx).cursorControlSpeedY;
                        }
                        if (tempKeyList.get(cfgIdx).cursorRJsX >= 0 || tempKeyList.get(cfgIdx).cursorRJsY >= 0) {
                            buttons.get(btnIdx).cursorRJsX = tempKeyList.get(cfgIdx).cursorRJsX;
                            buttons.get(btnIdx).cursorRJsY = tempKeyList.get(cfgIdx).cursorRJsY;
                        }
                        // Remove the used entry and stop; the outer loop moves on to the next key.
                        tempKeyList.remove(cfgIdx);
                        break;
                    }
                }
            }
            // Keyboard slot codes; in mode 1 only entries whose id is not among them get a new
            // view.
            ArrayList<Integer> pageKeyIds1 = new ArrayList<>();
            for (int i = 0; i < GamepadPacketUtils.KEYBOARD_KEY_CODES.length; i++) {
                pageKeyIds1.add(GamepadPacketUtils.KEYBOARD_KEY_CODES[i]);
            }
            // Mode 1 only: leftover entries without a keyboard slot become new 45 by 45 placed
            // keys on page 1. Leftovers in other modes, or with a slot code whose copies are all
            // used, are not shown.
            if (mode == 1) {
                for (int i = 0; i < tempKeyList.size(); i++) {
                    if (!pageKeyIds1.contains(tempKeyList.get(i).key_id)) {
                        FloatKeyView floatButton = new FloatKeyView(context);
                        floatButton.setLayoutParams(new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale)));
                        floatButton.setReset(false);
                        floatButton.setX(screenWidth * tempKeyList.get(i).x - floatButton.getLayoutParams().width / 2);
                        floatButton.setY(screenHeight * tempKeyList.get(i).y - floatButton.getLayoutParams().height / 2);
                        floatButton.type = tempKeyList.get(i).key_id;
                        floatButton.label = tempKeyList.get(i).key;
                        floatButton.keyType = tempKeyList.get(i).type;
                        floatButton.subType = tempKeyList.get(i).sub_type;
                        floatButton.show = tempKeyList.get(i).show;
                        floatButton.sentyX = tempKeyList.get(i).senty_x;
                        floatButton.sentyY = tempKeyList.get(i).senty_y;
                        floatButton.speedyGua = tempKeyList.get(i).speedy_gua;
                        floatButton.clickTimes = tempKeyList.get(i).click_times;
                        floatButton.angle = tempKeyList.get(i).angle;
                        floatButton.range = tempKeyList.get(i).range;
                        floatButton.duration = tempKeyList.get(i).duration;
                        floatButton.jsLink = tempKeyList.get(i).js_link;
                        floatButton.radius = tempKeyList.get(i).radius;
                        if (tempKeyList.get(i).sentyRJsX >= 0 || tempKeyList.get(i).sentyRJsY >= 0) {
                            floatButton.sentyRJsX = tempKeyList.get(i).sentyRJsX;
                            floatButton.sentyRJsY = tempKeyList.get(i).sentyRJsY;
                        }
                        if (tempKeyList.get(i).senVisualRJsX >= 0 || tempKeyList.get(i).senVisualRJsY >= 0) {
                            floatButton.senVisualRJsX = tempKeyList.get(i).senVisualRJsX;
                            floatButton.senVisualRJsY = tempKeyList.get(i).senVisualRJsY;
                        }
                        if (tempKeyList.get(i).cursorControlSpeedX >= 0 || tempKeyList.get(i).cursorControlSpeedY >= 0) {
                            floatButton.cursorControlSpeedX = tempKeyList.get(i).cursorControlSpeedX;
                            floatButton.cursorControlSpeedY = tempKeyList.get(i).cursorControlSpeedY;
                        }
                        if (tempKeyList.get(i).cursorRJsX >= 0 || tempKeyList.get(i).cursorRJsY >= 0) {
                            floatButton.cursorRJsX = tempKeyList.get(i).cursorRJsX;
                            floatButton.cursorRJsY = tempKeyList.get(i).cursorRJsY;
                        }
                        // Page 1 with tag 0: a placed key that switchPage always shows.
                        floatButton.setPage(1);
                        floatButton.setVisibility(View.VISIBLE);
                        floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(floatButton.type, deviceName));
                        floatButton.setClickable(true);
                        floatButton.setOnTouchListener(touchListener);
                        floatButton.setJoystick(false);
                        floatButton.setTag(0);
                        rootLayout.addView(floatButton);
                        buttons.add(floatButton);
                    }
                }
            }
            // Joystick entries use the same matching; their r_link_keys are appended to the key's
            // rLinkKeys.
            CopyOnWriteArrayList<CFGPropertyJS> tempJSList = new CopyOnWriteArrayList();
            tempJSList.addAll(config.jsList);
            for (int btnIdx = 0; btnIdx < buttons.size(); btnIdx++) {
                for (int cfgIdx = 0; cfgIdx < tempJSList.size(); cfgIdx++) {
                    if (buttons.get(btnIdx).type == tempJSList.get(cfgIdx).key_id && (Integer) buttons.get(btnIdx).getTag() != 0) {
                        buttons.get(btnIdx).setReset(false);
                        buttons.get(btnIdx).setTag(0);
                        buttons.get(btnIdx).setX(screenWidth * tempJSList.get(cfgIdx).x - buttons.get(btnIdx).getLayoutParams().width / 2);
                        buttons.get(btnIdx).setY(screenHeight * tempJSList.get(cfgIdx).y - buttons.get(btnIdx).getLayoutParams().height / 2);
                        buttons.get(btnIdx).type = tempJSList.get(cfgIdx).key_id;
                        buttons.get(btnIdx).label = tempJSList.get(cfgIdx).key;
                        buttons.get(btnIdx).keyType = tempJSList.get(cfgIdx).type;
                        buttons.get(btnIdx).show = tempJSList.get(cfgIdx).show;
                        buttons.get(btnIdx).radius = tempJSList.get(cfgIdx).radius;
                        buttons.get(btnIdx).sentyX = tempJSList.get(cfgIdx).senty_x;
                        buttons.get(btnIdx).sentyY = tempJSList.get(cfgIdx).senty_y;
                        buttons.get(btnIdx).ban = tempJSList.get(cfgIdx).ban;
                        buttons.get(btnIdx).jsMode = tempJSList.get(cfgIdx).js_mode;
                        buttons.get(btnIdx).edgeDropframe = tempJSList.get(cfgIdx).edge_dropframe;
                        buttons.get(btnIdx).startDelay = tempJSList.get(cfgIdx).start_delay;
                        buttons.get(btnIdx).shieldKey = tempJSList.get(cfgIdx).shield_key;
                        buttons.get(btnIdx).rLinkKeys.addAll(tempJSList.get(cfgIdx).r_link_keys);
                        tempJSList.remove(cfgIdx);
                        break;
                    }
                }
            }
            // macroKeyCount grows by the step count of every saved macro, including any that end
            // up with no key view.
            CopyOnWriteArrayList<CFGPropertyMacro> tempMacroList = new CopyOnWriteArrayList();
            tempMacroList.addAll(config.marcoList);
            for (int i = 0; i < tempMacroList.size(); i++) {
                macroKeyCount += tempMacroList.get(i).macro_keys.size();
            }
            // Macro entries are placed at their first step's position; each match removes its
            // entry from the temporary list.
            for (int m = 0; m < buttons.size(); m++) {
                for (int n = 0; n < tempMacroList.size(); n++) {
                    if (buttons.get(m).type == tempMacroList.get(n).key_id && (Integer) buttons.get(m).getTag() != 0) {
                        buttons.get(m).setReset(false);
                        buttons.get(m).setMacro(true);
                        buttons.get(m).setTag(0);
                        buttons.get(m).setX(screenWidth * tempMacroList.get(n).macro_keys.get(0).x - buttons.get(m).getLayoutParams().width / 2);
                        buttons.get(m).setY(screenHeight * tempMacroList.get(n).macro_keys.get(0).y - buttons.get(m).getLayoutParams().height / 2);
                        buttons.get(m).type = tempMacroList.get(n).key_id;
                        buttons.get(m).label = tempMacroList.get(n).key;
                        buttons.get(m).keyType = tempMacroList.get(n).type;
                        buttons.get(m).setMacroId(tempMacroList.get(n).key_id_cancel);
                        buttons.get(m).keyCancel = tempMacroList.get(n).key_cancel;
                        buttons.get(m).macroKeys.addAll(tempMacroList.get(n).macro_keys);
                        tempMacroList.remove(n);
                    }
                }
            }
            // Mode 1 only: leftover macros without a keyboard slot become new placed macro keys on
            // page 1.
            if (mode == 1) {
                for (int i = 0; i < tempMacroList.size(); i++) {
                    if (!pageKeyIds1.contains(tempMacroList.get(i).key_id)) {
                        FloatKeyView floatButton = new FloatKeyView(context);
                        floatButton.setLayoutParams(new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale)));
                        floatButton.setReset(false);
                        floatButton.setX(screenWidth * tempMacroList.get(i).macro_keys.get(0).x - floatButton.getLayoutParams().width / 2);
                        floatButton.setY(screenHeight * tempMacroList.get(i).macro_keys.get(0).y - floatButton.getLayoutParams().height / 2);
                        floatButton.type = tempMacroList.get(i).key_id;
                        floatButton.label = tempMacroList.get(i).key;
                        floatButton.keyType = tempMacroList.get(i).type;
                        floatButton.setMacroId(tempMacroList.get(i).key_id_cancel);
                        floatButton.keyCancel = tempMacroList.get(i).key_cancel;
                        floatButton.macroKeys.addAll(tempMacroList.get(i).macro_keys);
                        floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(floatButton.type, deviceName));
                        floatButton.setTag(0);
                        floatButton.setMacro(true);
                        floatButton.setPage(1);
                        floatButton.setVisibility(View.VISIBLE);
                        floatButton.setClickable(true);
                        floatButton.setOnTouchListener(touchListener);
                        floatButton.setJoystick(false);
                        rootLayout.addView(floatButton);
                        buttons.add(floatButton);
                    }
                }
            }
        } else {
            config = new CFGEntity();
        }
        // Reapplies page visibility and moves placed keys beneath the menu and palette.
        switchPage(currentPage);
    }

    /**
     * Turns every key back into an unplaced palette key at its home slot with reset properties;
     * removing and re-adding draws each above the menu.
     */
    private void resetButtonPositions() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setX(buttons.get(i).getX0());
            buttons.get(i).setY(buttons.get(i).getY0());
            buttons.get(i).setScaleX(1);
            buttons.get(i).setScaleY(1);
            buttons.get(i).setTag(buttons.get(i).getPage());
            buttons.get(i).resetProperties();
            buttons.get(i).setReset(true);
            buttons.get(i).setMacro(false);
            buttons.get(i).setRemove(false);
            buttons.get(i).setScale(false);
            rootLayout.removeView(buttons.get(i));
            rootLayout.addView(buttons.get(i));
        }
    }

    /**
     * Mode 0 palette: page 1 holds the gamepad keys, the first two being 100 by 100 joysticks,
     * page 2 the function keys and page 3 the combo keys, all others 45 by 45. Each position is
     * stored both as the current position and as the home slot x0, y0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addGamepadButtons() {
        for (int i = 0; i < GamepadPacketUtils.GAMEPAD_KEY_CODES.length; i++) {
            FloatKeyView floatButton = new FloatKeyView(context);
            floatButton.setX0(GamepadPacketUtils.GAMEPAD_KEY_X[i] * scale);
            floatButton.setY0(GamepadPacketUtils.GAMEPAD_KEY_Y[i] * scale);
            floatButton.setX(GamepadPacketUtils.GAMEPAD_KEY_X[i] * scale);
            floatButton.setY(GamepadPacketUtils.GAMEPAD_KEY_Y[i] * scale);
            floatButton.setPage(1);
            floatButton.setTag(1);
            floatButton.setReset(true);
            floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.GAMEPAD_KEY_CODES[i], deviceName));
            floatButton.setClickable(true);
            floatButton.setOnTouchListener(touchListener);
            floatButton.type = GamepadPacketUtils.GAMEPAD_KEY_CODES[i];
            floatButton.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.GAMEPAD_KEY_CODES[i]);
            RelativeLayout.LayoutParams layoutParams;
            if (i < 2) {
                floatButton.setJoystick(true);
                layoutParams = new RelativeLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
            } else {
                floatButton.setJoystick(false);
                layoutParams = new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale));
            }
            floatButton.setLayoutParams(layoutParams);
            // The two joystick slots are added only while buttons has at most 2 entries, which
            // holds only during the first of the three calls.
            if (i >= 2 || buttons.size() <= 2) {
                rootLayout.addView(floatButton);
                buttons.add(floatButton);
            }
        }
        for (int i = 0; i < GamepadPacketUtils.FUNCTION_KEY_CODES.length; i++) {
            FloatKeyView floatButton = new FloatKeyView(context);
            floatButton.setX0(GamepadPacketUtils.FUNCTION_KEY_X[i] * scale);
            floatButton.setY0(GamepadPacketUtils.FUNCTION_KEY_Y[i] * scale);
            floatButton.setX(GamepadPacketUtils.FUNCTION_KEY_X[i] * scale);
            floatButton.setY(GamepadPacketUtils.FUNCTION_KEY_Y[i] * scale);
            floatButton.setPage(2);
            floatButton.setTag(2);
            floatButton.setReset(true);
            // Function keys: rooted devices and deviceType 3 get every key. Otherwise indexes 7 to
            // 10 are disabled, indexes above 10 work only for deviceType 2, and indexes 0, 1, 2
            // and 6 are disabled for deviceType 5 and 2. Disabled keys get a black icon and no
            // touch listener, so they cannot be dragged.
            if (RootInstaller.isRooted()) {
                floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.FUNCTION_KEY_CODES[i], deviceName));
                floatButton.setClickable(true);
                floatButton.setOnTouchListener(touchListener);
            } else if (deviceType == 3) {
                floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.FUNCTION_KEY_CODES[i], deviceName));
                floatButton.setClickable(true);
                floatButton.setOnTouchListener(touchListener);
            } else {
                if (i > 6) {
                    if (i > 10 && deviceType == 2) {
                        floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.FUNCTION_KEY_CODES[i], deviceName));
                        floatButton.setClickable(true);
                        floatButton.setOnTouchListener(touchListener);
                    } else {
                        floatButton.setIconBlack(true);
                        floatButton.setBackgroundResource(KeyCodeHelper.getDisabledIconRes(GamepadPacketUtils.FUNCTION_KEY_CODES[i]));
                    }
                } else if ((i == 0 || i == 1 || i == 2 || i == 6) && (deviceType == 5 || deviceType == 2)) {
                    floatButton.setIconBlack(true);
                    floatButton.setBackgroundResource(KeyCodeHelper.getDisabledIconRes(GamepadPacketUtils.FUNCTION_KEY_CODES[i]));
                } else {
                    floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.FUNCTION_KEY_CODES[i], deviceName));
                    floatButton.setClickable(true);
                    floatButton.setOnTouchListener(touchListener);
                }
            }
            floatButton.type = GamepadPacketUtils.FUNCTION_KEY_CODES[i];
            floatButton.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.FUNCTION_KEY_CODES[i]);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale));
            floatButton.setLayoutParams(layoutParams);
            rootLayout.addView(floatButton);
            buttons.add(floatButton);
        }
        // Combo keys: rooted devices get every key. Otherwise indexes outside 4, 5, 10, 11 and 16
        // to 23, or any index for deviceType 3, are enabled unless tMode is on, the code is in
        // mouseKeyIds and DeviceProtocol reports the device unsupported. The listed indexes are
        // disabled for deviceType 4, 5, 6 and 2, except 18 to 21 for deviceType 2; for any other
        // device type they get neither a background nor a touch listener.
        for (int i = 0; i < GamepadPacketUtils.COMBO_KEY_CODES.length; i++) {
            FloatKeyView floatButton = new FloatKeyView(context);
            floatButton.setX0(GamepadPacketUtils.COMBO_KEY_X[i] * scale);
            floatButton.setY0(GamepadPacketUtils.COMBO_KEY_Y[i] * scale);
            floatButton.setX(GamepadPacketUtils.COMBO_KEY_X[i] * scale);
            floatButton.setY(GamepadPacketUtils.COMBO_KEY_Y[i] * scale);
            floatButton.setPage(3);
            floatButton.setTag(3);
            floatButton.setReset(true);
            if (RootInstaller.isRooted()) {
                floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.COMBO_KEY_CODES[i], deviceName));
                floatButton.setClickable(true);
                floatButton.setOnTouchListener(touchListener);
            } else if (deviceType == 3 || !(i == 4 || i == 5 || i == 10 || i == 11 || i == 16 || i == 17 || i == 22 || i == 23
                    || i == 18 || i == 19 || i == 20 || i == 21)) {
                if (tMode && mouseKeyIds.contains(GamepadPacketUtils.COMBO_KEY_CODES[i]) && !DeviceProtocol.isSupportedDevice(connectEvent)) {
                    floatButton.setIconBlack(true);
                    floatButton.setBackgroundResource(KeyCodeHelper.getDisabledIconRes(GamepadPacketUtils.COMBO_KEY_CODES[i]));
                } else {
                    floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.COMBO_KEY_CODES[i], deviceName));
                    floatButton.setClickable(true);
                    floatButton.setOnTouchListener(touchListener);
                }
            } else {
                if (deviceType == 4 || deviceType == 6 || deviceType == 5 || deviceType == 2) {
                    if (deviceType == 2 && (i == 18 || i == 19 || i == 20 || i == 21)) {
                        floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.COMBO_KEY_CODES[i], deviceName));
                        floatButton.setClickable(true);
                        floatButton.setOnTouchListener(touchListener);
                    } else {
                        floatButton.setIconBlack(true);
                        floatButton.setBackgroundResource(KeyCodeHelper.getDisabledIconRes(GamepadPacketUtils.COMBO_KEY_CODES[i]));
                    }
                }
            }
            floatButton.type = GamepadPacketUtils.COMBO_KEY_CODES[i];
            floatButton.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.COMBO_KEY_CODES[i]);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale));
            floatButton.setLayoutParams(layoutParams);
            rootLayout.addView(floatButton);
            buttons.add(floatButton);
        }
    }

    /**
     * Mode 1 palette, all on page 1: index 0 is a 100 by 100 joystick, index 1 is also 100 by 100
     * but setJoystick is not called for it, and the rest are 45 by 45. The type-999 key gets the
     * question icon.
     */
    private void addKeyboardButtons() {
        for (int i = 0; i < GamepadPacketUtils.KEYBOARD_KEY_CODES.length; i++) {
            FloatKeyView floatButton = new FloatKeyView(context);
            floatButton.setX0(GamepadPacketUtils.KEYBOARD_KEY_X[i] * scale);
            floatButton.setY0(GamepadPacketUtils.KEYBOARD_KEY_Y[i] * scale);
            floatButton.setX(GamepadPacketUtils.KEYBOARD_KEY_X[i] * scale);
            floatButton.setY(GamepadPacketUtils.KEYBOARD_KEY_Y[i] * scale);
            floatButton.setPage(1);
            floatButton.setTag(1);
            floatButton.setReset(true);
            floatButton.setVisibility(View.VISIBLE);
            floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.KEYBOARD_KEY_CODES[i], deviceName));
            floatButton.setClickable(true);
            floatButton.setOnTouchListener(touchListener);
            floatButton.type = GamepadPacketUtils.KEYBOARD_KEY_CODES[i];
            floatButton.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.KEYBOARD_KEY_CODES[i]);
            RelativeLayout.LayoutParams layoutParams;
            if (i < 2) {
                if (i == 0) {
                    floatButton.setJoystick(true);
                    layoutParams = new RelativeLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
                }
            } else {
                floatButton.setJoystick(false);
                layoutParams = new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale));
            }
            if (floatButton.type == 999) {
                floatButton.setBackgroundResource(R.drawable.float_ic_floatingsetting_icon_question);
            }
            floatButton.setLayoutParams(layoutParams);
            // As in the gamepad builder, the two large slots are added only on the first of the
            // three calls.
            if (i >= 2 || buttons.size() <= 2) {
                buttons.add(floatButton);
                rootLayout.addView(floatButton);
            }
        }
    }

    /**
     * Mode 2 palette on page 1: index 0 is the joystick, added once; the other keys are stacked
     * three deep.
     */
    private void addBasicButtons() {
        for (int i = 0; i < GamepadPacketUtils.BASIC_KEY_CODES.length; i++) {
            FloatKeyView floatButton = new FloatKeyView(context);
            floatButton.setX0(GamepadPacketUtils.BASIC_KEY_X[i] * scale);
            floatButton.setY0(GamepadPacketUtils.BASIC_KEY_Y[i] * scale);
            floatButton.setX(GamepadPacketUtils.BASIC_KEY_X[i] * scale);
            floatButton.setY(GamepadPacketUtils.BASIC_KEY_Y[i] * scale);
            floatButton.setPage(1);
            floatButton.setTag(1);
            floatButton.setReset(true);
            floatButton.setVisibility(View.VISIBLE);
            floatButton.setBackgroundResource(KeyCodeHelper.getKeyBackground(GamepadPacketUtils.BASIC_KEY_CODES[i], deviceName));
            floatButton.setClickable(true);
            floatButton.setOnTouchListener(touchListener);
            floatButton.type = GamepadPacketUtils.BASIC_KEY_CODES[i];
            floatButton.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.BASIC_KEY_CODES[i]);
            RelativeLayout.LayoutParams layoutParams;
            if (i < 1) {
                floatButton.setJoystick(true);
                layoutParams = new RelativeLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
            } else {
                floatButton.setJoystick(false);
                layoutParams = new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale));
            }
            floatButton.setLayoutParams(layoutParams);
            if (i >= 1 || buttons.size() <= 1) {
                buttons.add(floatButton);
                rootLayout.addView(floatButton);
            }
        }
    }

    /**
     * Adds a full-screen root view to the WindowManager with parameters from
     * FloatWindowParamManager. The view's size is unknown until layout, so the palette build is
     * posted to run after the first layout pass.
     */
    private void createWindow(boolean hidden) {
        rootLayout = new AutoRelativeLayout(context);
        rootLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        rootLayout.setBackgroundResource(R.color.transparent_black);
        rootLayout.setId(idRoot);
        rootLayout.setOnClickListener(this);
        rootLayout.setLayoutParams(layoutParams);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(rootLayout, FloatWindowParamManager.getFloatLayoutParam(true, true));
        rootLayout.post(() -> onWindowLaidOut());
    }

    private void onWindowLaidOut() {
        if (rootLayout != null) {
            // The longer side is always taken as width, so positions are computed for landscape.
            // Example: a 1080 by 2400 measurement gives screenWidth 2400, screenHeight 1080 and
            // scale 2400 / 1280 = 1.875.
            screenWidth = Math.max(rootLayout.getMeasuredHeight(), rootLayout.getMeasuredWidth());
            screenHeight = Math.min(rootLayout.getMeasuredHeight(), rootLayout.getMeasuredWidth());
            int[] location = new int[2];
            rootLayout.getLocationOnScreen(location);
            scale = screenWidth * 1.0f / 1280.0f;
            // Everything that depends on scale is built from here on.
            setupButtons();
        }
    }

    /**
     * Returns every placed type-999 key to palette page 1 with reset properties; used when capture
     * is cancelled or a captured key is rejected.
     */
    private void resetAltButton() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).type == 999 && (Integer) buttons.get(i).getTag() == 0) {
                buttons.get(i).setX(buttons.get(i).getX0());
                buttons.get(i).setY(buttons.get(i).getY0());
                buttons.get(i).setScaleX(1);
                buttons.get(i).setScaleY(1);
                buttons.get(i).setTag(1);
                buttons.get(i).resetProperties();
                buttons.get(i).setReset(true);
                buttons.get(i).setMacro(false);
                buttons.get(i).setRemove(false);
                buttons.get(i).setScale(false);
                rootLayout.removeView(buttons.get(i));
                rootLayout.addView(buttons.get(i));
            }
        }
    }

    /**
     * Removes the first unplaced page-1 key of this type that is also a keyboard slot code, from
     * both the root and buttons; at most one view is removed.
     */
    private void removeExtraKey(int key_id) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).type == key_id && extraKeyIds.contains(buttons.get(i).type) && (Integer) buttons.get(i).getTag() == 1) {
                rootLayout.removeView(buttons.get(i));
                buttons.remove(i);
                break;
            }
        }
    }

    /**
     * All clicks are ignored while the guide runs. Each case is the literal id set on a menu view.
     */
    @Override
    public void onClick(View v) {
        if (guideActive)
            return;
        switch (v.getId()) {
            case 98:
                break;
            // Tapping the listen overlay cancels capture and returns the type-999 key to the
            // palette.
            case 99:
                listening = false;
                listenView.setVisibility(View.GONE);
                resetAltButton();
                break;
            // Tapping empty root space shrinks the last pressed key and clears its scale flag, so
            // its next tap only selects it again.
            case 100:
                if (pressedButton != null) {
                    pressedButton.setScale(false);
                    pressedButton.setScaleX(1);
                    pressedButton.setScaleY(1);
                    pressedButton = null;
                }
                break;
            // Collapse toggles on the menu's visibility. Expanding restores the menu, the
            // fly-mapping button outside mode 2 and the page's keys; collapsing hides them and
            // every palette key, leaving placed keys visible.
            case 101:
                if (menuLayout.getVisibility() == View.GONE) {
                    hidden = false;
                    if (mode != 2)
                        flyMappingButton.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.VISIBLE);
                    collapseButton.setBackgroundResource(R.drawable.device_ic_shrink);
                    switchPage(currentPage);
                } else {
                    hidden = true;
                    flyMappingButton.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.GONE);
                    collapseButton.setBackgroundResource(R.drawable.device_ic_expand);
                    hideNonBaseButtons();
                }
                break;
            case 102:
                switchPage(1);
                break;
            case 103:
                switchPage(2);
                break;
            case 104:
                switchPage(3);
                break;
            // The link text restarts the guide even if it was already closed, and reports
            // guidetotal.
            case 105:
                showGuide(false);
                RemoteReporter.reportGuide("guidetotal");
                break;
            // A new mouse window is opened with the current config values, after dismissing any
            // open one.
            case 106:
                if (mouseSettingWindow != null)
                    mouseSettingWindow.dismiss();
                mouseSettingWindow = new MouseFloatSettingWindow(context, messageHandler, config.flyMouseSetting, config.screen_edge_reset, deviceName);
                break;
            // Save: collect placed keys into config, give it a default title of app name plus
            // suffix when it has none, and save asynchronously. On success the device config is
            // refreshed, a GameBean row is ensured and everything closes; on a false result or an
            // error only a failure toast shows and the window stays open.
            case 111:
                collectButtonConfig();
                if (Strings.isNullOrEmpty(config.title))
                    config.title = com.blankj.utilcode.util.AppUtils.getAppName(packageName) + context.getString(R.string._config);
                ConfigManager.saveEntityAsync(config, packageName, configIndex)
                        .subscribe(new SimpleObserver() {
                            @Override
                            public void onNext(Object value) {
                                onSaveResult((Boolean) value);
                            }

                            public void onSaveResult(Boolean success) {
                                if (success) {
                                    ToastUtils.show(context.getString(R.string.str_lib_text_310));
                                    TXConfigCheckThread.onConfigWindowClose(context);
                                    DeviceProtocol.sendRefreshGameConfig(context);
                                    Box gameBeanBox = DBManager.getInstance().getBoxStore().boxFor(GameBean.class);
                                    GameBean gameBean2 = (GameBean) gameBeanBox.query().equal(GameBean_.packageName, packageName)
                                            .build().findFirst();
                                    if (gameBean2 == null) {
                                        gameBean2 = new GameBean();
                                        gameBean2.installed = true;
                                        gameBean2.packageName = packageName;
                                        gameBean2.title = com.blankj.utilcode.util.AppUtils.getAppName(packageName);
                                        gameBean2.lastOperateTime = System.currentTimeMillis();
                                        gameBeanBox.put(gameBean2);

                                    }
                                    releaseAll();
                                } else {
                                    ToastUtils.show(context.getString(R.string.str_lib_text_311));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                ToastUtils.show(context.getString(R.string.str_lib_text_311));
                            }
                        });
                break;
            // Discard: refresh the device config and close without saving.
            case 112:
                DeviceProtocol.sendRefreshGameConfig(context);
                releaseAll();
                break;
            // Import: reload the local config. If it exists with modify equal to 1, a
            // SaveConfigWindow with flag 1 opens over the current config; otherwise, including
            // when none exists, the import view opens.
            case 113:
                Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> loadConfigSource(emitter))
                        .compose(RxUtils.applyIo2MainSchedulers())
                        .subscribe(new SimpleObserver() {
                            // Tells onComplete whether onNext ran, so an empty load still reaches
                            // onImportCheck with null.
                            private boolean received = false;

                            @Override
                            public void onNext(Object value) {
                                received = true;
                                onImportCheck((CFGEntityList) value);
                            }

                            public void onImportCheck(CFGEntityList result) {
                                super.onNext(result);
                                if (result != null && result.modify == 1) {
                                    if (saveConfigWindow != null)
                                        saveConfigWindow.dismiss();
                                    saveConfigWindow = new SaveConfigWindow(context, packageName, configIndex, config, 1);
                                } else {
                                    if (configImportView != null)
                                        configImportView.dismiss();
                                    configImportView = new ConfigImportFloatView(context, packageName, configIndex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                if (!received)
                                    onImportCheck(null);
                            }
                        });
                break;
            // Save as: collect placed keys into config and open the save window with flag 0.
            case 114:
                collectButtonConfig();
                if (saveConfigWindow != null)
                    saveConfigWindow.dismiss();
                saveConfigWindow = new SaveConfigWindow(context, packageName, configIndex, config, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Emits the loaded list only when it is non-null, then completes, so an absent config yields
     * only onComplete.
     */
    private void loadConfigSource(io.reactivex.ObservableEmitter emitter) {
        CFGEntityList result = ConfigManager.loadLocalConfig(packageName);
        if (result != null)
            emitter.onNext(result);

        emitter.onComplete();
    }

    /**
     * Sets the current page and, in mode 0, highlights its tab. Keys tagged with the page show and
     * other palette keys hide; placed keys show and move to child index 0, so they draw beneath
     * the menu and palette. Placed keys with a black icon stay hidden.
     */
    private void switchPage(int page) {
        currentPage = page;
        if (mode == 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).setBackgroundResource(R.color.lib_color_19);
            }
            // In mode 0 the page must be 1 to 3 because tabViews is indexed by page - 1.
            tabViews.get(page - 1).setBackgroundResource(R.color.lib_color_18);
        }
        for (int i = 0; i < buttons.size(); i++) {
            if ((Integer) buttons.get(i).getTag() == page) {
                buttons.get(i).setVisibility(View.VISIBLE);
            } else if ((Integer) buttons.get(i).getTag() == 0) {
                buttons.get(i).setVisibility(View.VISIBLE);
                rootLayout.removeView(buttons.get(i));
                rootLayout.addView(buttons.get(i), 0);
            } else {
                buttons.get(i).setVisibility(View.GONE);
            }
            if ((Integer) buttons.get(i).getTag() == 0 && buttons.get(i).getIconBlack()) {
                buttons.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides palette keys only; placed keys stay visible while the menu is collapsed.
     */
    private void hideNonBaseButtons() {
        for (int i = 0; i < buttons.size(); i++) {
            if ((Integer) buttons.get(i).getTag() != 0) {
                buttons.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * During a drag only the dragged key and placed keys are shown; placed keys with a black icon
     * are hidden.
     */
    private void updateButtonVisibility(View selectedView) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i) == selectedView || (Integer) buttons.get(i).getTag() == 0) {
                buttons.get(i).setVisibility(View.VISIBLE);
            } else {
                buttons.get(i).setVisibility(View.GONE);
            }
            if ((Integer) buttons.get(i).getTag() == 0 && buttons.get(i).getIconBlack()) {
                buttons.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The state index 0 to 3 picks the idle text, one of two drag texts or the remove text; inside
     * this method the parameter hides the mode field. Types 6 and 14 replace any drag or remove
     * text with a warning, with a separate text for type 14 when deviceType is 5. pressedButton is
     * read, which the touch listener sets on ACTION_DOWN before any call here.
     */
    private void updateTipText(int mode) {
        String[] tips = new String[]{context.getString(R.string.str_lib_text_307), context.getString(R.string.str_selfdefine_tips2),
                context.getString(R.string.str_selfdefine_tips3), context.getString(R.string.str_selfdefine_tips4)};
        if (tipText != null) {
            tipText.setText(tips[mode]);
            if (pressedButton.type == 6 && (mode == 1 || mode == 2 || mode == 3)) {
                tipText.setText(context.getString(R.string.str_warning_select));
            }
            if (pressedButton.type == 14 && (mode == 1 || mode == 2 || mode == 3)) {
                tipText.setText(context.getString(R.string.str_warning_thumbl));
                if (deviceType == 5)
                    tipText.setText(context.getString(R.string.str_warning_thumbl_wee));
            }
        }
        // The guide link text is shown only in the idle state.
        if (actionText != null) {
            if (mode == 0) {
                actionText.setText(context.getString(R.string.str_lib_text_418));
            } else {
                actionText.setText("");
            }
        }
    }

    /**
     * Copies the tapped key's properties into a fresh config object and opens the matching editor.
     * Joystick keys use FloatSettingPanel in modes 0 and 2 and a new FloatingJoystickWindow in
     * mode 1; macro keys and plain keys use FloatingKeySettingView, except a mode-1 key with id
     * 116, which opens KeyMouseSettingWindow. getReset is passed on as the editor's isNew flag.
     */
    private void handleButtonRelease(FloatKeyView floatButton) {
        // From now on drag tips use the second drag text.
        macroEditing = true;
        if (floatButton.getJoystick()) {
            CFGPropertyJS cfgpJs = new CFGPropertyJS();
            cfgpJs.key_id = floatButton.type;
            cfgpJs.type = floatButton.keyType;
            cfgpJs.show = floatButton.show;
            cfgpJs.senty_x = floatButton.sentyX;
            cfgpJs.senty_y = floatButton.sentyY;
            cfgpJs.radius = floatButton.radius;
            cfgpJs.ban = floatButton.ban;
            cfgpJs.js_mode = floatButton.jsMode;
            cfgpJs.edge_dropframe = floatButton.edgeDropframe;
            cfgpJs.start_delay = floatButton.startDelay;
            cfgpJs.shield_key = floatButton.shieldKey;
            cfgpJs.r_link_keys.addAll(floatButton.rLinkKeys);
            if (mode == 0 || mode == 2) {
                openJoystickPanel(cfgpJs, floatButton.getReset());
            } else if (mode == 1) {
                if (joystickWindow != null)
                    joystickWindow.dismiss();
                joystickWindow = new FloatingJoystickWindow(context, messageHandler, cfgpJs, floatButton.getReset(), tMode, configIndex, deviceName);
            }
        } else if (floatButton.getMacro()) {
            CFGPropertyMacro cfgpMacro = new CFGPropertyMacro();
            cfgpMacro.key_id = floatButton.type;
            cfgpMacro.type = floatButton.keyType;
            cfgpMacro.key_id_cancel = floatButton.getMacroId();
            cfgpMacro.key_cancel = floatButton.keyCancel;
            cfgpMacro.macro_keys.addAll(floatButton.macroKeys);
            openKeySettingView(cfgpMacro, floatButton.getReset());
        } else {
            CFGPropertyKey cfgpKey = new CFGPropertyKey();
            cfgpKey.key_id = floatButton.type;
            cfgpKey.type = floatButton.keyType;
            cfgpKey.sub_type = floatButton.subType;
            cfgpKey.show = floatButton.show;
            cfgpKey.senty_x = floatButton.sentyX;
            cfgpKey.senty_y = floatButton.sentyY;
            cfgpKey.speedy_gua = floatButton.speedyGua;
            cfgpKey.click_times = floatButton.clickTimes;
            cfgpKey.angle = floatButton.angle;
            cfgpKey.range = floatButton.range;
            cfgpKey.duration = floatButton.duration;
            cfgpKey.js_link = floatButton.jsLink;
            cfgpKey.radius = floatButton.radius;
            cfgpKey.sentyRJsX = floatButton.sentyRJsX;
            cfgpKey.sentyRJsY = floatButton.sentyRJsY;
            cfgpKey.senVisualRJsX = floatButton.senVisualRJsX;
            cfgpKey.senVisualRJsY = floatButton.senVisualRJsY;
            cfgpKey.cursorControlSpeedX = floatButton.cursorControlSpeedX;
            cfgpKey.cursorControlSpeedY = floatButton.cursorControlSpeedY;
            cfgpKey.cursorRJsX = floatButton.cursorRJsX;
            cfgpKey.cursorRJsY = floatButton.cursorRJsY;
            if (mode == 1 && cfgpKey.key_id == 116) {
                if (keyMouseWindow != null)
                    keyMouseWindow.dismiss();
                keyMouseWindow = new KeyMouseSettingWindow(context, messageHandler, cfgpKey, floatButton.getReset());
            } else {
                openKeySettingView(cfgpKey, floatButton.getReset());
            }
        }
    }

    /**
     * Only mode 1 uses the key-mouse lock in TXConfigCheckThread.
     */
    public void refreshLock() {
        if (mode == 1) {
            TXConfigCheckThread.refreshKeyMouseLock(context);
        }
    }

    /**
     * Rebuilds config's key, joystick and macro lists from placed keys only. Positions are stored
     * as the key centre over the screen size, the inverse of applyConfigList: a key at x 927 with
     * width 67 on a 1920-px screen gives (927 + 33) / 1920 = 0.5. Macro entries carry no x or y of
     * their own; their positions live in macroKeys.
     */
    private void collectButtonConfig() {
        config.keyList.clear();
        config.jsList.clear();
        config.marcoList.clear();
        for (int i = 0; i < buttons.size(); i++) {
            if ((Integer) buttons.get(i).getTag() == 0) {
                if (buttons.get(i).getJoystick()) {
                    CFGPropertyJS cfgpJs = new CFGPropertyJS();
                    cfgpJs.key_id = buttons.get(i).type;
                    cfgpJs.key = buttons.get(i).label;
                    cfgpJs.x = (buttons.get(i).getX() + buttons.get(i).getWidth() / 2) / screenWidth;
                    cfgpJs.y = (buttons.get(i).getY() + buttons.get(i).getHeight() / 2) / screenHeight;
                    cfgpJs.type = buttons.get(i).keyType;
                    cfgpJs.show = buttons.get(i).show;
                    cfgpJs.radius = buttons.get(i).radius;
                    cfgpJs.senty_x = buttons.get(i).sentyX;
                    cfgpJs.senty_y = buttons.get(i).sentyY;
                    cfgpJs.ban = buttons.get(i).ban;
                    cfgpJs.js_mode = buttons.get(i).jsMode;
                    cfgpJs.edge_dropframe = buttons.get(i).edgeDropframe;
                    cfgpJs.start_delay = buttons.get(i).startDelay;
                    cfgpJs.shield_key = buttons.get(i).shieldKey;
                    cfgpJs.r_link_keys.addAll(buttons.get(i).rLinkKeys);
                    config.jsList.add(cfgpJs);
                } else if (buttons.get(i).getMacro()) {
                    CFGPropertyMacro cfgpMacro = new CFGPropertyMacro();
                    cfgpMacro.key_id = buttons.get(i).type;
                    cfgpMacro.key = buttons.get(i).label;
                    cfgpMacro.type = buttons.get(i).keyType;
                    cfgpMacro.key_id_cancel = buttons.get(i).getMacroId();
                    cfgpMacro.key_cancel = buttons.get(i).keyCancel;
                    cfgpMacro.macro_keys.addAll(buttons.get(i).macroKeys);
                    config.marcoList.add(cfgpMacro);
                } else {
                    CFGPropertyKey cfgpKey = new CFGPropertyKey();
                    cfgpKey.key_id = buttons.get(i).type;
                    cfgpKey.key = buttons.get(i).label;
                    cfgpKey.x = (buttons.get(i).getX() + buttons.get(i).getWidth() / 2) / screenWidth;
                    cfgpKey.y = (buttons.get(i).getY() + buttons.get(i).getHeight() / 2) / screenHeight;
                    cfgpKey.type = buttons.get(i).keyType;
                    cfgpKey.sub_type = buttons.get(i).subType;
                    cfgpKey.show = buttons.get(i).show;
                    cfgpKey.senty_x = buttons.get(i).sentyX;
                    cfgpKey.senty_y = buttons.get(i).sentyY;
                    cfgpKey.speedy_gua = buttons.get(i).speedyGua;
                    cfgpKey.click_times = buttons.get(i).clickTimes;
                    cfgpKey.angle = buttons.get(i).angle;
                    cfgpKey.range = buttons.get(i).range;
                    cfgpKey.duration = buttons.get(i).duration;
                    cfgpKey.js_link = buttons.get(i).jsLink;
                    cfgpKey.radius = buttons.get(i).radius;
                    cfgpKey.sentyRJsX = buttons.get(i).sentyRJsX;
                    cfgpKey.sentyRJsY = buttons.get(i).sentyRJsY;
                    cfgpKey.senVisualRJsX = buttons.get(i).senVisualRJsX;
                    cfgpKey.senVisualRJsY = buttons.get(i).senVisualRJsY;
                    cfgpKey.cursorControlSpeedX = buttons.get(i).cursorControlSpeedX;
                    cfgpKey.cursorControlSpeedY = buttons.get(i).cursorControlSpeedY;
                    cfgpKey.cursorRJsX = buttons.get(i).cursorRJsX;
                    cfgpKey.cursorRJsY = buttons.get(i).cursorRJsY;
                    config.keyList.add(cfgpKey);
                }
            }
        }
    }

    /**
     * Each release or cancel helper closes its window if one is open and nulls the field, so the
     * next open builds a new instance.
     */
    private void releaseJoystickPanel() {
        if (joystickPanel != null) {
            joystickPanel.destroyFloat();
            joystickPanel = null;
        }
    }

    /**
     * The joystick panel is reused: an existing one is shown again and loaded with the new data
     * instead of being rebuilt.
     */
    private void openJoystickPanel(CFGPropertyJS cfgpJs, boolean isNew) {
        if (joystickPanel != null) {
            joystickPanel.showFloat();
            joystickPanel.applyProperty(cfgpJs, isNew);
        } else {
            joystickPanel = new FloatSettingPanel(context, messageHandler, cfgpJs, isNew, tMode, deviceName);
        }
    }

    private void releaseKeySettingView() {
        if (keySettingView != null) {
            keySettingView.destroyWindow();
            keySettingView = null;
        }
    }

    private void cancelMouse() {
        if (mouseSettingWindow != null) {
            mouseSettingWindow.dismiss();
            mouseSettingWindow = null;
        }
    }

    private void cancelKeyMouseWindow() {
        if (keyMouseWindow != null) {
            keyMouseWindow.dismiss();
            keyMouseWindow = null;
        }
    }

    private void cancelJoystickWindow() {
        if (joystickWindow != null) {
            joystickWindow.dismiss();
            joystickWindow = null;
        }
    }

    /**
     * Same reuse as the joystick panel; dataObj is a CFGPropertyKey or a CFGPropertyMacro built by
     * handleButtonRelease.
     */
    private void openKeySettingView(Object dataObj, boolean isNew) {
        if (keySettingView != null) {
            keySettingView.showWindow();
            keySettingView.initDataSafely(dataObj, isNew);
        } else {
            keySettingView = new FloatingKeySettingView(context, messageHandler, dataObj, isNew, tMode, configIndex, packageName, deviceName);
        }
    }

    private void releaseConfigImportView() {
        if (configImportView != null) {
            configImportView.dismiss();
            configImportView = null;
        }
    }

    private void releaseSaveConfigWindow() {
        if (saveConfigWindow != null) {
            saveConfigWindow.dismiss();
            saveConfigWindow = null;
        }
    }

    /**
     * Only changes visibility; after releaseAll rootLayout is null and this does nothing.
     */
    public void showWindow() {
        if (rootLayout != null)
            rootLayout.setVisibility(View.VISIBLE);
    }

    public void hideWindow() {
        if (rootLayout != null)
            rootLayout.setVisibility(View.GONE);
    }

    /**
     * Final teardown: unregister from the event bus, remove the overlay from the WindowManager,
     * tell TXConfigCheckThread the window closed, release the key-mouse lock in mode 1, then close
     * every child window. rootLayout and windowManager are nulled, so a second call skips the
     * window removal.
     */
    public void releaseAll() {
        unregisterEventBus();
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
            rootLayout.removeAllViews();
            windowManager.removeView(rootLayout);
            windowManager = null;
            rootLayout = null;
        }
        TXConfigCheckThread.onConfigWindowClose(context);
        if (mode == 1)
            TXConfigCheckThread.releaseKeyMouseLock(context);
        releaseJoystickPanel();
        releaseKeySettingView();
        cancelMouse();
        releaseConfigImportView();
        releaseSaveConfigWindow();
        cancelKeyMouseWindow();
        cancelJoystickWindow();
    }

    /**
     * Handles raw device packets while a type-999 key is listening, reading indexes 5, 8 and 9. A
     * non-zero byte 5 is itself a key id; byte 8 equal to 1, 2, 4 or 8 gives 109, 108, 111 or 110,
     * and 16 to 128 only show a toast; byte 9 equal to 0x81, 0x82, 0x84, 0x90, 0x88, 0xa0 or 0xc0
     * gives 100 to 106. Only the first id found is used: byte 5 = 4 with byte 8 = 2 gives [4,
     * 108], so 4 is applied.
     */
    public void onSettingData(byte[] bytes) {
        if (!listening)
            return;
        Log.d("TAG", "setttingconfig data:" + CfgValidator.bytesToHex(bytes));
        if (!GamepadPacketUtils.isAddressMatch(bytes))
            return;
        byte data5 = bytes[5];
        int keyId5 = data5 & 0xff;
        byte data8 = bytes[8];
        int keyId8 = data8 & 0xFF;
        byte data9 = bytes[9];
        int keyId9 = data9 & 0xff;
        // A packet with byte 5 = 0, byte 8 = 0 and byte 9 = 0x80 is skipped and listening
        // continues.
        if (keyId5 == 0 && keyId8 == 0 && (keyId9 & 0xFF) == 0x80)
            return;
        ArrayList<Integer> foundKeyIds = new ArrayList<>();
        if (keyId5 != 0)
            foundKeyIds.add(keyId5);
        // Byte 8 is compared by exact value, so a value with two bits set adds no id.
        if (keyId8 == 1) {
            foundKeyIds.add(109);
        }
        if (keyId8 == 2) {
            foundKeyIds.add(108);
        }
        if (keyId8 == 4)
            foundKeyIds.add(111);
        if (keyId8 == 8)
            foundKeyIds.add(110);
        if (keyId8 == 16)
            ToastUtils.show(context.getString(R.string.str_lib_text_312));
        if (keyId8 == 32)
            ToastUtils.show(context.getString(R.string.str_lib_text_312));
        if (keyId8 == 64)
            ToastUtils.show(context.getString(R.string.str_lib_text_312));
        if (keyId8 == 128)
            ToastUtils.show(context.getString(R.string.str_lib_text_312));
        if (keyId9 == 0x81)
            foundKeyIds.add(100);
        if (keyId9 == 0x82)
            foundKeyIds.add(101);
        if (keyId9 == 0x84)
            foundKeyIds.add(102);
        if (keyId9 == 0x90)
            foundKeyIds.add(103);
        if (keyId9 == 0x88)
            foundKeyIds.add(104);
        if (keyId9 == 0xa0)
            foundKeyIds.add(105);
        if (keyId9 == 0xc0)
            foundKeyIds.add(106);
        // With no id found the packet is ignored and listening continues.
        int findSize = foundKeyIds.size();
        if (findSize == 0)
            return;
        // A usable id ends listening even if a limit below then rejects it.
        listening = false;
        listenView.setVisibility(View.GONE);
        int firstCount = 0;
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).type == foundKeyIds.get(0) && (Integer) buttons.get(i).getTag() == 0) {
                firstCount++;
            }
        }
        // At most 3 placed keys may share one id. Example: with three placed keys of id 4,
        // capturing 4 again returns the 999 key to the palette and shows the limit toast with 3.
        if (firstCount >= 3) {
            resetAltButton();
            ToastUtils.show(String.format(context.getString(R.string.str_lib_text_313), 3));
            return;
        }
        // Whole-layout limit: more than 60 placed keys, the 999 key included, is rejected the same
        // way.
        int totalCount = 0;
        for (int i = 0; i < buttons.size(); i++) {
            if ((Integer) buttons.get(i).getTag() == 0) {
                totalCount++;
            }
        }
        if (totalCount > 60) {
            resetAltButton();
            ToastUtils.show(context.getString(R.string.str_lib_text_314));
            return;
        }
        // Every placed type-999 key takes the captured id, label and icon. If the id is a keyboard
        // slot code, the key's home slot moves to that slot and one unplaced palette copy of that
        // key is removed, so this key takes that copy's place when later returned to the palette.
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).type == 999 && (Integer) buttons.get(i).getTag() == 0) {
                buttons.get(i).type = foundKeyIds.get(0);
                buttons.get(i).label = KeyCodeHelper.getKeyName(foundKeyIds.get(0));
                buttons.get(i).setBackgroundResource(KeyCodeHelper.getKeyBackground(foundKeyIds.get(0), deviceName));
                buttons.get(i).setTag(0);
                if (extraKeyIds.contains(foundKeyIds.get(0))) {
                    for (int j = 0; j < extraKeyIds.size(); j++) {
                        if (extraKeyIds.get(j) == foundKeyIds.get(0)) {
                            buttons.get(i).setX0(GamepadPacketUtils.KEYBOARD_KEY_X[j] * scale);
                            buttons.get(i).setY0(GamepadPacketUtils.KEYBOARD_KEY_Y[j] * scale);
                            removeExtraKey(buttons.get(i).type);
                            break;
                        }
                    }
                }
            }
        }
        // Replenishes the palette with a new page-1 key built from the last KEYBOARD_KEY_CODES
        // entry and its slot, drawn with the question icon, so another key can be captured.
        FloatKeyView floatButton = new FloatKeyView(context);
        floatButton.type = GamepadPacketUtils.KEYBOARD_KEY_CODES[GamepadPacketUtils.KEYBOARD_KEY_CODES.length - 1];
        floatButton.label = KeyCodeHelper.getKeyName(GamepadPacketUtils.KEYBOARD_KEY_CODES[GamepadPacketUtils.KEYBOARD_KEY_CODES.length - 1]);
        floatButton.setX0(GamepadPacketUtils.KEYBOARD_KEY_X[GamepadPacketUtils.KEYBOARD_KEY_CODES.length - 1] * scale);
        floatButton.setY0(GamepadPacketUtils.KEYBOARD_KEY_Y[GamepadPacketUtils.KEYBOARD_KEY_CODES.length - 1] * scale);
        floatButton.setX(GamepadPacketUtils.KEYBOARD_KEY_X[GamepadPacketUtils.KEYBOARD_KEY_CODES.length - 1] * scale);
        floatButton.setY(GamepadPacketUtils.KEYBOARD_KEY_Y[GamepadPacketUtils.KEYBOARD_KEY_CODES.length - 1] * scale);
        floatButton.setBackgroundResource(R.drawable.float_ic_floatingsetting_icon_question);
        floatButton.setPage(1);
        floatButton.setTag(1);
        floatButton.setReset(true);
        floatButton.setJoystick(false);
        floatButton.setVisibility(View.VISIBLE);
        floatButton.setClickable(true);
        floatButton.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams((int) (45 * scale), (int) (45 * scale));
        floatButton.setLayoutParams(fbParams);
        rootLayout.addView(floatButton);
        buttons.add(floatButton);
    }
}

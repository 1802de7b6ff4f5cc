/*
 * Builds a full-screen overlay for editing one macro's sequence of up to 40 key buttons, and
 * returns the result as a config object. The constructor runs a fixed order: it creates the
 * overlay and toolbar, then the 40 hidden FloatKeyView buttons, then shows and places one button
 * per stored macro_keys entry. The toolbar's minus and plus hide or show buttons, and the confirm
 * button writes the visible buttons back into macro.macro_keys and posts the macro to the caller's
 * Handler. Buttons are dragged through onTouchListener, and a quick tap opens
 * FloatMacroSettingView, whose edits come back through the inner handler into selectBtn.
 */
package com.tormeren.float_window.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motionelf.DeviceProtocol;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGSubPropertyMacro;
import com.tormeren.float_window.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as click listener on the overlay root and toolbar views, and tells them apart by the
 * Integer tag each was given in createFullMacroView.
 */
public class MacroFloatWindow implements View.OnClickListener{
    private WindowManager wm;
    private Context context;
    private AutoRelativeLayout rootLayout;
    private AutoRelativeLayout menuLayout;
    private AutoRelativeLayout toolbarLayout;
    private Button showTooLayout;
    private TextView countText;
    private View hLine;
    private View vLine;
    private Handler resultHandler;
    /**
     * Size factor from DeviceProtocol for the current screen width; every default position and
     * layout size in this class is multiplied by it.
     */
    private float scale;
    /**
     * 40 slots forming 4 rows of 10 columns, 85 units apart; index i pairs with yPos[i], so index
     * 12 starts at (405, 385) before scaling.
     */
    private int[] xPos = {235, 320, 405, 490, 575, 660, 745, 830, 915, 1000, 235, 320, 405, 490, 575, 660, 745, 830, 915, 1000, 235, 320, 405, 490, 575, 660, 745, 830, 915, 1000, 235, 320, 405, 490, 575, 660, 745, 830, 915, 1000};
//宏按键初始X坐标数组

    private int[] yPos = {300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 385, 385, 385, 385, 385, 385, 385, 385, 385, 385, 470, 470, 470, 470, 470, 470, 470, 470, 470, 470, 555, 555, 555, 555, 555, 555, 555, 555, 555, 555};
//宏按键初始Y坐标数组

    private Map<Integer, FloatKeyView> macroBtnMaps = new HashMap<>();
//存放40个宏按钮的集合，用于管理按钮

    private FloatKeyView selectBtn = null;
//当前被选中的宏按钮

    private FloatKeyView scaleBtn = null;
//单次点击后进入放大状态的宏按钮

    private int screenWidth = 0;
    /**
     * Full screen size in pixels; stored macro coordinates are fractions of these, and drags are
     * clamped against them.
     */
    private int screenHeight = 0;
//屏幕宽高

    private final String deviceName;

    /**
     * Created on the first edit and reused later; destroyed in releaseWindow.
     */
    private FloatMacroSettingView macroSettingWindow = null;
//宏按钮编辑界面视图

    private CFGPropertyMacro macro = null;
//布局文件的宏按钮部分

    private int max_number = 0;
//还能显示的宏按钮数量上限

    private final boolean isAPPEXMode;


    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a hold.
     */
    private long time = 0;

    /**
     * Offset of the finger from the view's top-left corner at ACTION_DOWN, so the view moves with
     * the finger and does not jump to it.
     */
    private float x0 = 0;
    private float y0 = 0;

    /**
     * Raw screen position of the finger at ACTION_DOWN, used to measure how far a touch has moved.
     */
    private float fx = 0;
    private float fy = 0;

    /**
     * Order matters: scale must be set before createFullMacroView, and macro must be set before
     * createMacroBtnView, which reads macro.key_id. macroDB.macro_keys must hold at least one
     * entry, since element 0 is read here and in initMacro.
     */
    @SuppressLint("ClickableViewAccessibility")
    public MacroFloatWindow(Context context, Handler handler, CFGPropertyMacro macroDB, boolean appex, String deviceName) {
        this.context = context;
        resultHandler = handler;
        screenWidth = DeviceProtocol.getScreenWidth();
        screenHeight = DeviceProtocol.getScreenHeight();
        this.deviceName = deviceName;
        scale = DeviceProtocol.toNormalizedWidth(screenWidth);
        isAPPEXMode = appex;
        // Adds the overlay to the WindowManager, so the window is visible as soon as construction
        // ends.
        createFullMacroView();

        macro = macroDB;
        createMacroBtnView();
        initMacro();
        // max_number caps how many buttons plus may show, from the static
        // FloatingSettingView.macroKeyCount total. APPEX mode uses 39 as its base and other modes
        // use 100.
        if (isAPPEXMode) {
            // A first entry at (0,0) counts as an unset placeholder, so no stored keys are taken
            // out of the total. Otherwise this macro's own keys are taken out, because they are
            // shown here. For example, a count of 30 with 5 stored keys gives 39 - 25 = 14 in
            // APPEX mode.
            if (macro.macro_keys.get(0).x == 0 && macro.macro_keys.get(0).y == 0)
                max_number = 39 - FloatingSettingView.macroKeyCount;
            else
                max_number = 39 - (FloatingSettingView.macroKeyCount - macro.macro_keys.size());
        }else {
            if (macro.macro_keys.get(0).x == 0 && macro.macro_keys.get(0).y == 0)
                max_number = 100 - FloatingSettingView.macroKeyCount;
            else
                max_number = 100 - (FloatingSettingView.macroKeyCount - macro.macro_keys.size());
        }

    }

    /**
     * Builds all 40 buttons once, hidden, with their grid slot saved as X0/Y0 so later resets can
     * return them there. MacroId is 1-based and becomes part of the name shown in the editor.
     */
    private void createMacroBtnView() {
        for (int i = 0; i < xPos.length; i++) {
            FloatKeyView view = new FloatKeyView(context);
            view.setBackgroundResource(KeyCodeHelper.getKeyBackground(macro.key_id, deviceName));
            view.setX0((int) (xPos[i] * scale));
            view.setY0((int) (yPos[i] * scale));
            view.setX((int) (xPos[i] * scale));
            view.setY((int) (yPos[i] * scale));
            view.setPage(0);
            view.setMacroId(i+1);
            view.setClickable(true);
            view.setOnTouchListener(onTouchListener);
            view.setJoystick(false);
            view.setVisibility(View.GONE);
            view.setReset(true);
            // Each button is a square of 45 scaled units; initMacro and the save step use half
            // this size to convert between the top-left corner and the centre.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (45*scale), (int) (45*scale));
            view.setLayoutParams(params);
            rootLayout.addView(view);
            macroBtnMaps.put(i, view);
        }
    }

    /**
     * Shows buttons 0 to size-1 in order, so visible buttons always begin as a prefix of the map,
     * which the minus and plus handlers rely on. The count text ends up equal to the number of
     * stored keys.
     */
    private void initMacro() {
        for (int p=0;p<macro.macro_keys.size();p++) {
            countText.setText(String.valueOf(p+1));
            // A stored first key at (0,0) is treated as unset. It is placed at its grid slot with
            // defaults wait 25, duration 13, type 1, and keeps the reset flag.
            if (p == 0 && macro.macro_keys.get(0).x == 0 && macro.macro_keys.get(0).y == 0) {
                macroBtnMaps.get(p).setX(macroBtnMaps.get(p).getX0());
                macroBtnMaps.get(p).setY(macroBtnMaps.get(p).getY0());
                macroBtnMaps.get(p).waitTime = 25;
                macroBtnMaps.get(p).duration = 13;
                macroBtnMaps.get(p).setReset(true);
                macroBtnMaps.get(p).keyType = 1;
            } else {
                // Stored x and y are the button centre as a fraction of the screen. For example, x
                // = 0.5 on a 1920-pixel screen with a 45-pixel button gives 960 - 22 = 938 for the
                // left edge.
                macroBtnMaps.get(p).setX(screenWidth * macro.macro_keys.get(p).x - macroBtnMaps.get(p).getLayoutParams().width / 2);
                macroBtnMaps.get(p).setY(screenHeight * macro.macro_keys.get(p).y - macroBtnMaps.get(p).getLayoutParams().height / 2);
                macroBtnMaps.get(p).waitTime = macro.macro_keys.get(p).wait_time;
                macroBtnMaps.get(p).duration = macro.macro_keys.get(p).duration;
                macroBtnMaps.get(p).setReset(false);
                macroBtnMaps.get(p).keyType = macro.macro_keys.get(p).type;
            }
            macroBtnMaps.get(p).nextVkey = macro.macro_keys.get(p).next_vkey;
            macroBtnMaps.get(p).angle = macro.macro_keys.get(p).angle;
            macroBtnMaps.get(p).range = macro.macro_keys.get(p).range;
            macroBtnMaps.get(p).jsLink = macro.macro_keys.get(p).js_link;
            macroBtnMaps.get(p).radius = macro.macro_keys.get(p).radius;
            macroBtnMaps.get(p).setVisibility(View.VISIBLE);
        }
        for (int p = macro.macro_keys.size()-1; p < macroBtnMaps.size(); p++) {
        }
    }

    /**
     * Builds the view tree: a full-screen root, a centred menu holding the toolbar and a collapse
     * button, and two hidden guide lines. It then attaches the root to the window.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createFullMacroView() {
        rootLayout = new AutoRelativeLayout(context);
        rootLayout.setBackgroundColor(Color.parseColor("#80000000"));
        rootLayout.setTag(100);
        // Taps on the empty overlay area reach onClick with tag 100, which shrinks the enlarged
        // button.
        rootLayout.setOnClickListener(this);
        menuLayout = new AutoRelativeLayout(context);
        // The menu is 650 by 225 scaled units, centred horizontally 90 units from the top. The
        // toolbar inside it is 600 by 150.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (scale * 650), (int) (scale * 225));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = (int) (scale * 90);
        menuLayout.setLayoutParams(params);



        toolbarLayout = new AutoRelativeLayout(context);
        toolbarLayout.setBackgroundColor(context.getResources().getColor(R.color.lib_color_19));
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) (scale * 600), (int) (scale * 150));
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.topMargin = (int) (scale * 25);
        toolbarLayout.setLayoutParams(params4);

        AutoLinearLayout mLinearLayout = new AutoLinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Toolbar row: minus (tag 111), the count text, plus (tag 112), and the confirm text (tag
        // 113).
        TextView tv = new TextView(context);
        tv.setText("-");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 20);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.bg_black_5_stroke_white);
        tv.setOnClickListener(this);
        tv.setTag(111);
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams((int) (scale * 40), (int) (scale * 40));
        params8.leftMargin = (int) (scale * 40);
        tv.setLayoutParams(params8);
        mLinearLayout.addView(tv);
        // The count text has no listener or tag; it only shows how many buttons are visible.
        countText = new TextView(context);
        countText.setText("0");
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 20);
        countText.setTextColor(Color.parseColor("#ffffff"));
        countText.setGravity(Gravity.CENTER);
        countText.setBackgroundResource(R.drawable.bg_black_5_stroke_white);
        params8 = new LinearLayout.LayoutParams((int) (scale * 70), (int) (scale * 40));
        params8.leftMargin = (int) (scale * 30);
        countText.setLayoutParams(params8);
        mLinearLayout.addView(countText);
        tv = new TextView(context);
        tv.setText("+");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 20);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.bg_black_5_stroke_white);
        tv.setOnClickListener(this);
        tv.setTag(112);
        params8 = new LinearLayout.LayoutParams((int) (scale * 40), (int) (scale * 40));
        params8.leftMargin = (int) (scale * 30);
        tv.setLayoutParams(params8);
        mLinearLayout.addView(tv);
        tv = new TextView(context);
        tv.setText(context.getString(R.string.str_lib_text_145));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 20);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.bg_green_7);
        tv.setOnClickListener(this);
        tv.setTag(113);
        params8 = new LinearLayout.LayoutParams((int) (scale * 120), (int) (scale * 40));
        params8.leftMargin = (int) (scale * 30);
        tv.setLayoutParams(params8);
        mLinearLayout.addView(tv);
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams((int) (scale * 600), (int) (scale * 100));
        params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLinearLayout.setLayoutParams(params7);
        toolbarLayout.addView(mLinearLayout);
        // Caption strip placed along the bottom of the toolbar, under the button row.
        tv = new TextView(context);
        tv.setBackgroundColor(context.getResources().getColor(R.color.lib_color_18));
        tv.setText(context.getString(R.string.str_lib_text_293));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 21);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams((int) (scale * 600), (int) (scale * 50));
        params9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params9.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(params9);
        toolbarLayout.addView(tv);
        menuLayout.addView(toolbarLayout);
        RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams((int) (scale * 50), (int) (scale * 50));
        // Collapses or expands the toolbar (tag 101); its drawable switches between shrink and
        // expand to match.
        showTooLayout = new Button(context);
        showTooLayout.setBackgroundResource(R.drawable.device_ic_shrink);
        showTooLayout.setLayoutParams(paramsBtn);
        showTooLayout.setTag(101);
        showTooLayout.setOnClickListener(this);
        menuLayout.addView(showTooLayout);
        rootLayout.addView(menuLayout);
        // One-pixel guide lines across the whole screen that follow the centre of a dragged
        // button. They start INVISIBLE, not GONE, so their layout params stay in effect.
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (scale * 1));
        params11.topMargin = (int) (scale * 90);
        hLine = new View(context);
        hLine.setBackgroundColor(context.getResources().getColor(R.color.lib_color_8));
        hLine.setLayoutParams(params11);
        hLine.setTag(121);
        hLine.setVisibility(View.INVISIBLE);
        rootLayout.addView(hLine);
        RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams((int) (scale * 1), ViewGroup.LayoutParams.MATCH_PARENT);
        params12.leftMargin = (int) (scale * 90);
        vLine = new View(context);
        vLine.setBackgroundColor(context.getResources().getColor(R.color.lib_color_8));
        vLine.setLayoutParams(params12);
        vLine.setTag(122);
        vLine.setVisibility(View.INVISIBLE);
        rootLayout.addView(vLine);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(rootLayout, FloatWindowParamManager.getFloatLayoutParam(true, true));
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener has an Integer tag, so the unboxing cast here holds for
        // all of them.
        int tag = (int) v.getTag();
        int number;
        switch (tag) {
            case 100:
                // Undoes the 2.5x enlargement set on ACTION_DOWN. It does not change the button's
                // own scale flag.
                if (scaleBtn != null) {
                    scaleBtn.setScaleX(1.0f);
                    scaleBtn.setScaleY(1.0f);
                    scaleBtn = null;
                }
                break;

            case 101:
                if (toolbarLayout.getVisibility() == View.GONE) {
                    toolbarLayout.setVisibility(View.VISIBLE);
                    showTooLayout.setBackgroundResource(R.drawable.device_ic_shrink);
                } else {
                    toolbarLayout.setVisibility(View.GONE);
                    showTooLayout.setBackgroundResource(R.drawable.device_ic_expand);
                }
                break;

            // Hides the last visible button, relying on the visible buttons forming a prefix. For
            // example, with buttons 0, 1 and 2 visible, b = 3 hides index 2 and shows 2. At least
            // one button always stays visible; otherwise a toast is shown.
            case 111:
                int b = 0;
                for (int p = 0; p < macroBtnMaps.size(); p++) {
                    if (macroBtnMaps.get(p).getVisibility() == View.VISIBLE)
                        b++;
                }

                if (b > 1) {
                    number = b;
                    countText.setText(String.valueOf(number - 1));
                    macroBtnMaps.get(number - 1).setVisibility(View.GONE);
                    // The reset flag goes back to true, so a button shown again later is treated
                    // as unedited.
                    macroBtnMaps.get(number - 1).setReset(true);
                }else {
                    ToastUtils.show(context.getString(R.string.str_lib_text_294));
                }
                break;

            // Shows the next hidden button at index a, its grid slot, with default timing. This is
            // refused once a reaches max_number, which differs by mode, or reaches 40, the size of
            // the map.
            case 112:
                int a = 0;
                for (int p = 0; p < macroBtnMaps.size(); p++) {
                    if (macroBtnMaps.get(p).getVisibility() == View.VISIBLE)
                        a++;
                }
                Log.e("padtool","b:"+a+"  max_number:"+ max_number);
                if (isAPPEXMode) {
                    if (a >= max_number) {
                        ToastUtils.show(context.getString(R.string.max_40_marco));
                        return;
                    }
                }else {
                    if (a >= max_number) {
                        ToastUtils.show(context.getString(R.string.str_lib_text_295));
                        return;
                    }
                }

                // For example, with a = 3, index 3 appears at (490, 300) times scale and the count
                // shows 4.
                if (a < 40) {
                    number = a;
                    countText.setText(String.valueOf(number + 1));
                    macroBtnMaps.get(number).setX(macroBtnMaps.get(number).getX0());
                    macroBtnMaps.get(number).setY(macroBtnMaps.get(number).getY0());
                    macroBtnMaps.get(number).setVisibility(View.VISIBLE);
                    macroBtnMaps.get(number).waitTime = 25;
                    macroBtnMaps.get(number).duration = 13;
                    macroBtnMaps.get(number).keyType = 1;
                }else{
                    ToastUtils.show(context.getString(R.string.str_lib_text_296));
                }
                break;

            // Rebuilds macro.macro_keys in place from the visible buttons, in index order.
            // Positions are converted from top-left corner back to centre fractions, the reverse
            // of initMacro.
            case 113:
                macro.macro_keys.clear();
                for (int p = 0; p < macroBtnMaps.size(); p++) {
                    if (macroBtnMaps.get(p).getVisibility() == View.VISIBLE) {
                        CFGSubPropertyMacro macroItem = new CFGSubPropertyMacro();
                        // The cast to float keeps the division fractional. For example, (938 + 22)
                        // / 1920 gives 0.5.
                        macroItem.x = ((float) macroBtnMaps.get(p).getX() + macroBtnMaps.get(p).getWidth() / 2) / screenWidth;
                        macroItem.y = ((float) macroBtnMaps.get(p).getY() + macroBtnMaps.get(p).getHeight() / 2) / screenHeight;
                        macroItem.type = macroBtnMaps.get(p).keyType;
                        macroItem.next_vkey = macroBtnMaps.get(p).nextVkey;
                        macroItem.wait_time = macroBtnMaps.get(p).waitTime;
                        macroItem.duration = macroBtnMaps.get(p).duration;
                        macroItem.angle = macroBtnMaps.get(p).angle;
                        macroItem.range = macroBtnMaps.get(p).range;
                        macroItem.js_link = macroBtnMaps.get(p).jsLink;
                        macroItem.radius = macroBtnMaps.get(p).radius;
                        macro.macro_keys.add(macroItem);

                    }
                }
                // Hands back the same macro object that was passed to the constructor, now
                // modified, as message 0.
                Message message = new Message();
                message.what = 0;
                message.obj = macro;
                resultHandler.sendMessage(message);
                break;
        }
    }

    /**
     * Tracks drags and taps on macro buttons. Returning false does not consume the event, so the
     * view's own touch handling still runs.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            FloatKeyView fView = (FloatKeyView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only one button is enlarged at a time. The previous one is shrunk and its
                    // scale flag is cleared, so its next tap will not open the editor straight
                    // away.
                    if (scaleBtn != null && scaleBtn != fView) {
                        scaleBtn.setScale(false);
                        scaleBtn.setScaleX(1.0f);
                        scaleBtn.setScaleY(1.0f);
                        scaleBtn = null;
                    }
                    scaleBtn = fView;
                    time = System.currentTimeMillis();
                    Log.e("mydatatest","time："+time);
                    v.setScaleX(2.5f);
                    v.setScaleY(2.5f);
                    fx = event.getRawX();
                    fy = event.getRawY();
                    x0 = event.getRawX() - v.getX();
                    y0 = event.getRawY() - v.getY();
                    // Places the guide lines through the button's centre. It is computed from the
                    // offset just stored, so it equals v.getY() plus half the height.
                    hLine.setY(event.getRawY() - y0 + v.getHeight() / 2);
                    vLine.setX(event.getRawX() - x0 + v.getWidth() / 2);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Guide lines appear only after the finger moves more than 5 scaled units from
                    // where it went down.
                    if (Math.abs(event.getRawX() - fx) > scale * 5 || Math.abs(event.getRawY() - fy) > scale * 5) {
                        hLine.setVisibility(View.VISIBLE);
                        vLine.setVisibility(View.VISIBLE);
                    }
                    // The toolbar is hidden while dragging, and ACTION_UP shows it again.
                    toolbarLayout.setVisibility(View.GONE);
                    showTooLayout.setBackgroundResource(R.drawable.device_ic_expand);
                    float winWidth = screenWidth;
                    float winHeight = screenHeight;
                    float x = event.getRawX() - x0 + v.getWidth() / 2;
                    float y = event.getRawY() - y0 + v.getHeight() / 2;
                    // The move is applied only while the button centre stays strictly inside the
                    // screen, so a button cannot be dragged off its edge.
                    if (0 < x && x < winWidth && 0 < y && y < winHeight) {
                        v.setX(event.getRawX() - x0);
                        v.setY(event.getRawY() - y0);
                        hLine.setY(event.getRawY() - y0 + v.getHeight() / 2);
                        vLine.setX(event.getRawX() - x0 + v.getWidth() / 2);
                        Log.e("mydatatest","X:"+event.getRawX());
                        Log.e("mydatatest","Y:"+event.getRawY());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    hLine.setVisibility(View.INVISIBLE);
                    vLine.setVisibility(View.INVISIBLE);
                    long pressTime = System.currentTimeMillis();
                    // A tap means under 5 scaled units of movement and under 500 ms. It selects
                    // the button, and opens the editor only if the button's scale flag is true
                    // from an earlier release.
                    if (Math.abs(event.getRawX() - fx) < scale * 5 && Math.abs(event.getRawY() - fy) < scale * 5 && pressTime - time < 500) {
                        selectBtn = fView;
                        if (fView.getScale()) {
                            editMacroBtn(fView);
                        }
                    }
                    toolbarLayout.setVisibility(View.VISIBLE);
                    showTooLayout.setBackgroundResource(R.drawable.device_ic_shrink);
                    // Set after the check, so the flag from this release only takes effect on the
                    // next tap.
                    fView.setScale(true);
                    break;
            }
            return false;
        }
    };

    /**
     * Copies the button's settings into a new CFGSubPropertyMacro, so the editor does not write to
     * the button directly. Changes come back through handler message 101.
     */
    private void editMacroBtn(FloatKeyView fView) {
        CFGSubPropertyMacro item = new CFGSubPropertyMacro();
        item.type = fView.keyType;
        item.next_vkey = fView.nextVkey;
        item.wait_time = fView.waitTime;
        item.duration = fView.duration;
        item.angle = fView.angle;
        item.range = fView.range;
        item.js_link = fView.jsLink;
        item.radius = fView.radius;
        showMacroEditWindow(item, KeyCodeHelper.getKeyName(macro.key_id) + String.valueOf(fView.getMacroId()), fView.getReset());
    }

    /**
     * The first call creates the setting view, passing handler for its results; later calls show
     * the same instance again and refill it.
     */
    private void showMacroEditWindow(CFGSubPropertyMacro item, String name, boolean isReset) {
        if (macroSettingWindow != null) {
            macroSettingWindow.show();
            macroSettingWindow.fillMacroConfig(item, name, isReset);

        } else {
            macroSettingWindow = new FloatMacroSettingView(context, handler, item, name, isReset,isAPPEXMode);
        }
    }

    /**
     * Receives message 101 with the edited settings and writes them into selectBtn, the button
     * last tapped. Clearing the reset flag marks it as edited.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                CFGSubPropertyMacro macro = (CFGSubPropertyMacro) msg.obj;
                selectBtn.keyType = macro.type;
                selectBtn.nextVkey = macro.next_vkey;
                selectBtn.waitTime = macro.wait_time;
                selectBtn.duration = macro.duration;
                selectBtn.angle = macro.angle;
                selectBtn.range = macro.range;
                selectBtn.jsLink = macro.js_link;
                selectBtn.radius = macro.radius;
                selectBtn.setReset(false);
            }
        }
    };


    /**
     * The null check on rootLayout means a second call skips the removal and only repeats the
     * release.
     */
    public void dismiss() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
            wm.removeView(rootLayout);
            wm = null;
            rootLayout = null;
        }
        releaseWindow();
    }

    /**
     * Destroys the setting window, if one was created, and drops the reference so a later edit
     * would create a new one.
     */
    private void releaseWindow() {
        if (macroSettingWindow != null) {
            macroSettingWindow.destroy();
            macroSettingWindow = null;
        }
    }
}

/*
 * Shows a floating panel, added directly to the window manager, for editing one macro step. The
 * panel has a type list, a sub-type list, a parameter card for the current choice, and shared wait
 * and duration sliders. The constructor builds the views, fills the lists and loads the given
 * CFGSubPropertyMacro, then posts list clicks that select its type and sub-type. Each row click
 * picks a card id as (type + 1) * 10 + (sub-type + 1); cards are built lazily, wired by bindLayout
 * and found through one map by that id. OK sends a newly built macro to the handler as message
 * 101, and cancel sends 111.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.data.bean.CFGSubPropertyMacro;
import com.tormeren.float_window.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is its own click listener only for the cancel and OK text views; every other control
 * gets a lambda or anonymous listener in initViews or bindLayout.
 */
public class FloatMacroSettingView implements View.OnClickListener {
    private Context context;
    /**
     * Receives the panel's result: an empty message 111 on cancel, or message 101 whose obj is the
     * macro built on OK.
     */
    private Handler handler;

    private ListView typeListView;
    private ListView subTypeListView;
    private FirstItemAdapter typeAdapter;
    private FirstItemAdapter subTypeAdapter;
    /**
     * Both lists are handed to the adapters in initViews and then changed in place, each change
     * followed by notifyDataSetChanged, so they are never replaced by new list objects.
     */
    private List<String> typeItems = new ArrayList<>();
    private List<String> subTypeItems = new ArrayList<>();

    private AutoRelativeLayout toolContainer;
    private TextView titleView;
    private TextView cancelView;
    private TextView okView;
    /**
     * Obtained in initViews, used to attach the panel there, and used again and cleared in
     * destroy.
     */
    private WindowManager windowManager;
    private AutoRelativeLayout rootLayout;

    /**
     * Row order here is the selectedType that onClick turns into a macro type: row 0 gives type 1,
     * row 1 gives type 5 or 6, row 2 gives type 2; fillMacroConfig maps the same way in reverse.
     */
    private int[] typeLabelIds = {R.string.str_lib_text_327, R.string.str_lib_text_329,R.string.str_lib_text_163};

    /**
     * Only this array's length is read: in simple mode fillLists loops over its two entries but
     * takes the labels from typeLabelIds, so type rows 0 and 1 are shown and row 2 is left out.
     */
    private int[] shortTypeLabelIds = {R.string.str_lib_text_327, R.string.str_lib_text_329};
    /**
     * One row of labels per type row, indexed by selectedType in onTypeItemClick. The third row's
     * order must match the angle cases in onClick and the secondItem values in fillMacroConfig:
     * positions 0 to 7 stand for 0, 180, 270, 90, 315, 45, 225 and 135 degrees.
     */
    private int[][] subTypeLabelIds = {
            {R.string.str_lib_text_330},
            {R.string.str_lib_text_166, R.string.str_lib_text_167},
            {R.string.str_lib_text_342,R.string.str_lib_text_343,R.string.str_lib_text_344,R.string.str_lib_text_345,R.string.str_lib_text_346,R.string.str_lib_text_347,R.string.str_lib_text_348,R.string.str_lib_text_349}//方向宏
    };


    /**
     * Used instead of subTypeLabelIds when deviceMode is 2; its second row holds a single label,
     * so under that mode type row 1 offers only sub-type 0, which is card 21 and macro type 5.
     */
    private int[][] altSubTypeLabelIds = {
            {R.string.str_lib_text_330},
            {R.string.str_lib_text_166},
            {R.string.str_lib_text_342,R.string.str_lib_text_343,R.string.str_lib_text_344,R.string.str_lib_text_345,R.string.str_lib_text_346,R.string.str_lib_text_347,R.string.str_lib_text_348,R.string.str_lib_text_349},//方向宏
    };


    /**
     * Row indices of the latest type and sub-type clicks; onClick reads both to choose the macro
     * type and the card whose values are copied.
     */
    private int selectedType = 0;
    private int selectedSubType = 0;
    /**
     * True until the first type click. That click comes from fillMacroConfig, which schedules its
     * own sub-type click, so onTypeItemClick skips its usual automatic click on sub-type row 0
     * exactly once.
     */
    private boolean init = true;
    /**
     * The list keeps cards in creation order for the rebind loop in fillMacroConfig; the map finds
     * a card by its numeric id. createLayout adds each card to both, and its callers check the map
     * for null first so no id is built twice.
     */
    private ArrayList<ExpandRelativeLayout> expandRelativeLayouts = new ArrayList<>();
    private Map<Integer, ExpandRelativeLayout> expandRelativeLayoutsId = new HashMap<>();

    private SeekBar waitSeekBar;
    private Button waitPlusButton;
    private Button waitMinusButton;
    private TextView waitValueText;

    private SeekBar durationSeekBar;
    private Button durationPlusButton;
    private Button durationMinusButton;
    private TextView durationValueText;

    /**
     * Mirror the progress of the wait and duration bars, kept current by the bars' listeners and
     * written unchanged into wait_time and duration on OK.
     */
    private int waitProgress = 0;
    private int durationProgress =0;

    /**
     * Read once in the constructor. Mode 1 hides type row 1 after the list is filled; mode 2
     * switches the sub-type labels to altSubTypeLabelIds.
     */
    private int deviceMode = 0;

    /**
     * Card ids serve as view ids and as map keys, so bindLayout's switch on layout.getId() and the
     * formula in onSubItemClick land on the same card. The tens digit is the type row plus one and
     * the units digit the sub-type row plus one; 31 to 38 follow the angle order of the third
     * sub-type row.
     */
    private int idSingleLayout = 11;
    private int idKeyLayout1 = 21;
    private int idKeyLayout2 = 22;

    //方向宏

    private int idAngle0 = 31;      //摇杆方向宏方向 0
    private int idAngle180 = 32;    //摇杆方向宏方向 180
    private int idAngle270 = 33;    //摇杆方向宏方向 270
    private int idAngle90 = 34;     //摇杆方向宏方向 90
    private int idAngle315 = 35;    //摇杆方向宏方向 315
    private int idAngle45 = 36;     //摇杆方向宏方向 45
    private int idAngle225 = 37;    //摇杆方向宏方向 225
    private int idAngle135 = 38;    //摇杆方向宏方向 135

    /**
     * The card shown now, or null before the first sub-type click; showLayout hides it before
     * showing the next, so at most one card is visible in toolContainer.
     */
    private View currentLayout = null;

    /**
     * When true: two type rows instead of three, each wait and duration step worth 0.015 instead
     * of 0.008, a default wait of 7 steps instead of 13, and checkbox_1 and tv_unique hidden on
     * every card.
     */
    private final boolean mIsSimpleMode;

    /**
     * showText is put in front of a fixed string in the title. isOut true loads only the wait and
     * duration bars and leaves the selection at type row 0, sub-type row 0; the last flag sets
     * mIsSimpleMode.
     */
    public FloatMacroSettingView(Context context, Handler handler, CFGSubPropertyMacro selectedSubMacro, String showText, boolean isOut,boolean is) {
        this.context = context;
        this.handler = handler;
        mIsSimpleMode = is;
        deviceMode = DeviceStateManager.getInstance().getDeviceMode();
        // Order matters: initViews creates the adapters, bars and attached window view that the
        // later steps use; card 11, the card for type row 0 and sub-type row 0, is built as the
        // default; fillMacroConfig runs last because it rebinds every existing card and posts the
        // list clicks.
        initViews();

        // 设置默认显示界面
        createLayout(11);

        // 填充列表
        fillLists();

        // 填充选中宏内容
        fillMacroConfig(selectedSubMacro, showText, isOut);
    }


    /**
     * Fills the type list, then the sub-type list with row 0 of the table chosen by deviceMode,
     * notifying each adapter after its list is filled.
     */
    private void fillLists() {
        if (mIsSimpleMode) {
            for (int i = 0; i < shortTypeLabelIds.length; i++) {
                typeItems.add(context.getString(typeLabelIds[i]));
            }
        } else {
            for (int i = 0; i < typeLabelIds.length; i++) {
                typeItems.add(context.getString(typeLabelIds[i]));
            }
        }

        typeAdapter.notifyDataSetChanged();

        // Row 0 is the same in both tables, so this choice only matters once other type rows are
        // picked in onTypeItemClick.
        if (deviceMode == 2) {
            for (int i = 0; i < altSubTypeLabelIds[0].length; i++) {
                subTypeItems.add(context.getString(altSubTypeLabelIds[0][i]));
            }
        }else {
            for (int i = 0; i < subTypeLabelIds[0].length; i++) {
                subTypeItems.add(context.getString(subTypeLabelIds[0][i]));
            }
        }

        subTypeAdapter.notifyDataSetChanged();
        // hideItem is posted so it runs on a later pass of the UI thread, after the adapter change
        // above has been taken up by the list.
        if (deviceMode == 1) {
            typeListView.post(new Runnable() {
                @Override
                public void run() {
                    typeAdapter.hideItem(1);
                }
            });
        } else if (deviceMode == 2) {

        }
    }

    /**
     * Loads a macro into the panel. It first rebinds every existing card, which resets each card's
     * checkbox tags and, for ids 21 to 38, its bars to their defaults. It then sets the title and
     * the wait and duration bars, restores the card for the macro's type when isOut is false, and
     * finally posts clicks on the matching type row and, 300 ms later, the matching sub-type row.
     */
    public void fillMacroConfig(CFGSubPropertyMacro selectedSubMacro, String showText, boolean isOut) {
        int firstItem = 0;
        int secondItem = 0;
        for (int i = 0; i < expandRelativeLayouts.size(); i++) {
            bindLayout(expandRelativeLayouts.get(i).getId());
        }

        titleView.setText(showText + context.getString(R.string.str_lib_text_322));
        // SeekBar clamps progress to 0..374 here, so a wait_time or duration above 374 is kept as
        // 374; that is why waitProgress is read back from the bar instead of from the macro.
        waitSeekBar.setProgress(selectedSubMacro.wait_time);
        durationSeekBar.setProgress(selectedSubMacro.duration);
        waitProgress = waitSeekBar.getProgress();
        // Labels always have three decimals from ##0.000: in simple mode 7 steps show 7 × 0.015 =
        // "0.105", otherwise 13 steps show 13 × 0.008 = "0.104".
        if (mIsSimpleMode) {
            waitValueText.setText(new DecimalFormat("##0.000").format(waitSeekBar.getProgress() * 0.015f));
            durationValueText.setText(new DecimalFormat("##0.000").format(durationSeekBar.getProgress() * 0.015f));
        } else {
            waitValueText.setText(new DecimalFormat("##0.000").format(waitSeekBar.getProgress() * 0.008f));
            durationValueText.setText(new DecimalFormat("##0.000").format(durationSeekBar.getProgress() * 0.008f));
        }

        // Only with isOut false are both bars set again, durationProgress read back and the card
        // for the macro's type restored; with isOut true firstItem and secondItem stay 0, so type
        // row 0 and its first sub-type get selected.
        if (!isOut) {
            Log.e("macro_setting","wait_time:"+selectedSubMacro.wait_time+"  duration"+selectedSubMacro.duration);
            waitSeekBar.setProgress(selectedSubMacro.wait_time);
            waitProgress = waitSeekBar.getProgress();
            durationSeekBar.setProgress(selectedSubMacro.duration);
            durationProgress = durationSeekBar.getProgress();
            if (mIsSimpleMode) {
                waitValueText.setText(new DecimalFormat("##0.000").format(waitProgress * 0.015f));
                durationValueText.setText(new DecimalFormat("##0.000").format(durationProgress * 0.015f));
            } else {
                waitValueText.setText(new DecimalFormat("##0.000").format(waitProgress * 0.008f));
                durationValueText.setText(new DecimalFormat("##0.000").format(durationProgress * 0.008f));
            }

            // Macro types 2, 5 and 6 select type rows 2, 1 and 1; any other type leaves both rows
            // at 0.
            switch (selectedSubMacro.type) {
                case 2:
                    firstItem = 2;
                    // Each angle selects its direction card and its position in the third sub-type
                    // row; range goes to the first bar and duration / 5 to the second. Example:
                    // angle 90, range 40, duration 25 selects row 3 and card 34 with bar values 40
                    // and 5, the latter shown as 5 × 0.04 = "0.20".
                    switch (selectedSubMacro.angle) {
                        case 0:
                            // Cards are created lazily, so this one may not exist yet;
                            // createLayout also binds it, so it starts from defaults before the
                            // values below are applied.
                            if (expandRelativeLayoutsId.get(31) == null) {
                                createLayout(31);
                            }
                            ((SeekBar) expandRelativeLayoutsId.get(31).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.range);
                            ((SeekBar) expandRelativeLayoutsId.get(31).findViewById(R.id.seekbar_2)).setProgress(selectedSubMacro.duration/5);
                            secondItem = 0;
                            break;
                        case 45:
                            if (expandRelativeLayoutsId.get(36) == null) {
                                createLayout(36);
                            }
                            ((SeekBar) expandRelativeLayoutsId.get(36).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.range);
                            ((SeekBar) expandRelativeLayoutsId.get(36).findViewById(R.id.seekbar_2)).setProgress(selectedSubMacro.duration/5);
                            secondItem = 5;
                            break;
                        case 90:
                            if (expandRelativeLayoutsId.get(34) == null) {
                                createLayout(34);
                            }
                            ((SeekBar) expandRelativeLayoutsId.get(34).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.range);
                            ((SeekBar) expandRelativeLayoutsId.get(34).findViewById(R.id.seekbar_2)).setProgress(selectedSubMacro.duration/5);
                            secondItem = 3;
                            break;
                        case 135:
                            if (expandRelativeLayoutsId.get(38) == null) {
                                createLayout(38);
                            }
                            ((SeekBar) expandRelativeLayoutsId.get(38).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.range);
                            ((SeekBar) expandRelativeLayoutsId.get(38).findViewById(R.id.seekbar_2)).setProgress(selectedSubMacro.duration/5);
                            secondItem = 7;
                            break;
                        case 180:
                            if (expandRelativeLayoutsId.get(32) == null) {
                                createLayout(32);
                            }
                            ((SeekBar) expandRelativeLayoutsId.get(32).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.range);
                            ((SeekBar) expandRelativeLayoutsId.get(32).findViewById(R.id.seekbar_2)).setProgress(selectedSubMacro.duration/5);
                            secondItem = 1;
                            break;
                        case 225:
                            if (expandRelativeLayoutsId.get(37) == null) {
                                createLayout(37);
                            }
                            ((SeekBar) expandRelativeLayoutsId.get(37).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.range);
                            ((SeekBar) expandRelativeLayoutsId.get(37).findViewById(R.id.seekbar_2)).setProgress(selectedSubMacro.duration/5);
                            secondItem = 6;
                            break;
                        case 270:
                            if (expandRelativeLayoutsId.get(33) == null) {
                                createLayout(33);
                            }
                            ((SeekBar) expandRelativeLayoutsId.get(33).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.range);
                            ((SeekBar) expandRelativeLayoutsId.get(33).findViewById(R.id.seekbar_2)).setProgress(selectedSubMacro.duration/5);
                            secondItem = 2;
                            break;
                        case 315:
                            if (expandRelativeLayoutsId.get(35) == null) {
                                createLayout(35);
                            }
                            ((SeekBar) expandRelativeLayoutsId.get(35).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.range);
                            ((SeekBar) expandRelativeLayoutsId.get(35).findViewById(R.id.seekbar_2)).setProgress(selectedSubMacro.duration/5);
                            secondItem = 4;
                            break;
                        // An angle outside the eight cases falls back to type row 0, undoing the
                        // firstItem of 2 set above; secondItem stays 0.
                        default:
                            firstItem = 0;
                            break;
                    }
                    break;
                // Type 5 uses card 21 and type 6 uses card 22; radius goes to the first bar, whose
                // range is 0..126.
                case 5:
                    firstItem = 1;
                    secondItem = 0;
                    if (expandRelativeLayoutsId.get(21) == null) {
                        createLayout(21);
                    }
                    ((SeekBar) expandRelativeLayoutsId.get(21).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.radius);
                    // js_link is rebuilt by clicking the checkboxes: the rebind left both tags
                    // false, so each click turns a flag on. onClick adds 4 for checkbox_1 and 2
                    // for checkbox_2, so 2, 4 and 6 come back unchanged; any other value leaves
                    // both unchecked and gives js_link 0 on OK.
                    switch (selectedSubMacro.js_link) {
                        case 0:
                            break;
                        case 2:
                            ((ImageView) expandRelativeLayoutsId.get(21).findViewById(R.id.checkbox_2)).performClick();
                            break;
                        case 4:
                            ((ImageView) expandRelativeLayoutsId.get(21).findViewById(R.id.checkbox_1)).performClick();
                            break;
                        case 6:
                            ((ImageView) expandRelativeLayoutsId.get(21).findViewById(R.id.checkbox_1)).performClick();
                            ((ImageView) expandRelativeLayoutsId.get(21).findViewById(R.id.checkbox_2)).performClick();
                            break;
                    }
                    break;
                case 6:
                    firstItem = 1;
                    secondItem = 1;
                    if (expandRelativeLayoutsId.get(22) == null) {
                        createLayout(22);
                    }
                    ((SeekBar) expandRelativeLayoutsId.get(22).findViewById(R.id.seekbar_1)).setProgress(selectedSubMacro.radius);
                    switch (selectedSubMacro.js_link) {
                        case 0:
                            break;
                        case 2:
                            ((ImageView) expandRelativeLayoutsId.get(22).findViewById(R.id.checkbox_2)).performClick();
                            break;
                        case 4:
                            ((ImageView) expandRelativeLayoutsId.get(22).findViewById(R.id.checkbox_1)).performClick();
                            break;
                        case 6:
                            ((ImageView) expandRelativeLayoutsId.get(22).findViewById(R.id.checkbox_1)).performClick();
                            ((ImageView) expandRelativeLayoutsId.get(22).findViewById(R.id.checkbox_2)).performClick();
                            break;
                    }
                    break;
                default:
                    break;
            }
        }


        // The clicks are posted so they run after the adapters have refreshed, and getView builds
        // a throwaway row only to pass as the clicked view. The type click runs first; since init
        // is still true it does not auto-select sub-type 0, and the 300 ms delay lets the sub-type
        // list be refilled for that type before row SS is clicked.
        final int FF = firstItem;
        typeListView.post(() -> {
            typeListView.performItemClick(typeListView.getAdapter().getView(FF, null, null), FF, typeListView.getItemIdAtPosition(FF));
        });
        final int SS = secondItem;
        subTypeListView.postDelayed(() -> {
            subTypeListView.performItemClick(subTypeListView.getAdapter().getView(SS, null, null), SS, subTypeListView.getItemIdAtPosition(SS));
        }, 300);

    }

    /**
     * Inflates the root panel, finds its controls, sets both adapters and list click listeners,
     * configures the wait and duration bars with their buttons, and attaches the root to the
     * window manager as a floating view.
     */
    private void initViews() {
        rootLayout = (AutoRelativeLayout) View.inflate(context, R.layout.service_floating_setting_macro, null);

        titleView = (TextView) rootLayout.findViewById(R.id.tv_title);
        cancelView = (TextView) rootLayout.findViewById(R.id.tv_cancel);
        okView = (TextView) rootLayout.findViewById(R.id.tv_ok);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        toolContainer = (AutoRelativeLayout) rootLayout.findViewById(R.id.layout_relativeLayout);

        typeListView = (ListView) rootLayout.findViewById(R.id.listview_1);

        subTypeListView = (ListView) rootLayout.findViewById(R.id.listview_2);

        typeAdapter = new FirstItemAdapter(context, typeListView, typeItems, 1);
        subTypeAdapter = new FirstItemAdapter(context, subTypeListView, subTypeItems, 2);

        typeListView.setAdapter(typeAdapter);
        subTypeListView.setAdapter(subTypeAdapter);

        typeListView.setOnItemClickListener((adapterView, view, i, l) -> {
            FloatMacroSettingView.this.onTypeItemClick(adapterView, view, i, l);
        });

        subTypeListView.setOnItemClickListener((adapterView, view, i, l) -> {
            FloatMacroSettingView.this.onSubItemClick(adapterView, view, i, l);
        });

        waitPlusButton = (Button) rootLayout.findViewById(R.id.macro_btn_plus_1);
        waitMinusButton = (Button) rootLayout.findViewById(R.id.macro_btn_minus_1);

        waitSeekBar = (SeekBar) rootLayout.findViewById(R.id.macro_seekbar_1);
        waitValueText = (TextView) rootLayout.findViewById(R.id.macro_value_1);

        durationPlusButton = (Button) rootLayout.findViewById(R.id.macro_btn_plus_2);
        durationMinusButton = (Button) rootLayout.findViewById(R.id.macro_btn_minus_2);

        durationSeekBar = (SeekBar) rootLayout.findViewById(R.id.macro_seekbar_2);
        durationValueText = (TextView) rootLayout.findViewById(R.id.macro_value_2);

        // Value shown per bar step; the listeners below capture these locals, so the factor stays
        // fixed for this instance.
        float unit1;
        float unit2;
        // Default progress is set before setMax(374), which is fine because SeekBar's default
        // maximum of 100 already covers 7 and 13.
        if (mIsSimpleMode) {
            waitSeekBar.setProgress(7);
            unit1 = 0.015f;
            unit2 = 0.015f;
        } else {
            waitSeekBar.setProgress(13);
            unit1 = 0.008f;
            unit2 = 0.008f;
        }
        // With max 374 the wait label reaches 374 × 0.008 = "2.992", or "5.610" in simple mode.
        waitSeekBar.setMax(374);
        waitValueText.setText(new DecimalFormat("##0.000").format(waitSeekBar.getProgress() * unit1));
        waitProgress = waitSeekBar.getProgress();

        durationSeekBar.setMax(374);
        // Both branches start duration at 1, which is also the floor decreaseDuration stops at.
        if (mIsSimpleMode) {
            durationSeekBar.setProgress(1);
        } else {
            durationSeekBar.setProgress(1);
        }
        durationValueText.setText(new DecimalFormat("##0.000").format(durationSeekBar.getProgress() * unit2));
        durationProgress = durationSeekBar.getProgress();
        waitPlusButton.setOnClickListener(view -> FloatMacroSettingView.this.increaseWait(view));
        waitMinusButton.setOnClickListener(view -> FloatMacroSettingView.this.decreaseWait(view));

        // Every change, from a drag or from setProgress in code, updates the label and
        // waitProgress, so the plus and minus buttons need no label code of their own.
        waitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                waitValueText.setText(new DecimalFormat("##0.000").format(progress * unit1));
                waitProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        durationPlusButton.setOnClickListener(view -> FloatMacroSettingView.this.increaseDuration(view));
        durationMinusButton.setOnClickListener(view -> FloatMacroSettingView.this.decreaseDuration(view));
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // A progress of 0, reachable by dragging, is shown and stored as 1, so
                // durationProgress never drops below 1 even while the bar itself sits at 0.
                if (progress <= 0) {
                    progress = 1;
                }
                durationValueText.setText(new DecimalFormat("##0.000").format(progress * unit2));
                durationProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The panel is visible as soon as it is constructed and stays attached until destroy
        // removes it; hide and show only change visibility.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(rootLayout, FloatWindowParamManager.getFloatLayoutParam(true, true));
    }

    /**
     * selectedItem indexes the label tables, so it must be below their row count of 3. The
     * sub-type list is refilled for the new type; after the first call, row 0 is clicked on a
     * later UI pass so a matching card is shown and selectedSubType is reset.
     */
    private void onTypeItemClick(AdapterView<?> adapterView, View view, int selectedItem, long l) {
        subTypeItems.clear();
        if(deviceMode == 2){
            for (int i = 0; i < altSubTypeLabelIds[selectedItem].length; i++) {
                subTypeItems.add(context.getString(altSubTypeLabelIds[selectedItem][i]));
            }
        }else{
            for (int i = 0; i < subTypeLabelIds[selectedItem].length; i++) {
                subTypeItems.add(context.getString(subTypeLabelIds[selectedItem][i]));
            }
        }
        selectedType = selectedItem;
        subTypeAdapter.notifyDataSetChanged();
        if (init) {
            init = false;
        } else {
            subTypeListView.post(() -> {
                FloatMacroSettingView.this.selectFirstSubItem();
            });
        }
        typeAdapter.highlight(selectedItem);
    }

    /**
     * Going through performItemClick runs onSubItemClick, so card and highlight change exactly as
     * for a tap on row 0.
     */
    private void selectFirstSubItem() {
        subTypeListView.performItemClick(subTypeListView.getAdapter().getView(0, null, null), 0, subTypeListView.getItemIdAtPosition(0));
    }

    /**
     * Records and highlights the sub-type, then shows its card. Example: type row 2 with sub-type
     * row 3 gives (2 + 1) × 10 + (3 + 1) = 34, the 90-degree card; type row 1 with row 1 gives 22.
     */
    private void onSubItemClick(AdapterView<?> adapterView, View view, int selectedItem, long l) {
        selectedSubType = selectedItem;
        subTypeAdapter.highlight(selectedSubType);
        if (selectedType == 4) {
            showLayout(51);
        } else {
            int selectedLayoutId = (selectedType + 1) * 10 + (selectedItem + 1);
            showLayout(selectedLayoutId);
        }
    }

    /**
     * One step up, stopping at max; setProgress fires the bar's listener, which updates the label
     * and waitProgress.
     */
    private void increaseWait(View view) {
        if (waitSeekBar.getProgress() < waitSeekBar.getMax()) {
            waitSeekBar.setProgress(waitSeekBar.getProgress() + 1);
        }
    }

    /**
     * One step down, stopping at 0, the wait bar's floor.
     */
    private void decreaseWait(View view) {
        if (waitSeekBar.getProgress() > 0) {
            waitSeekBar.setProgress(waitSeekBar.getProgress() - 1);
        }
    }

    /**
     * Same as increaseWait for the duration bar, with durationProgress updated by its listener.
     */
    private void increaseDuration(View view) {
        if (durationSeekBar.getProgress() < durationSeekBar.getMax()) {
            durationSeekBar.setProgress(durationSeekBar.getProgress() + 1);
        }
    }

    /**
     * Stops at 1, not 0, matching the duration listener's floor of 1.
     */
    private void decreaseDuration(View view) {
        if (durationSeekBar.getProgress() > 1) {
            durationSeekBar.setProgress(durationSeekBar.getProgress() - 1);
        }
    }

    /**
     * Builds the card for an id from the shared tool-key layout, hides the parts that card does
     * not use, sets its labels, adds it to toolContainer and to both card collections, then binds
     * it. Only ids 11, 21, 22 and 31 to 38 build a card. A second call for the same id would add
     * another view and replace the map entry, so callers check the map first.
     */
    private void createLayout(int id) {
        switch (id) {

            // Card 11, for type row 0, hides the two-bar section and keeps only its description;
            // it is also the only card given explicit match-parent, wrap-content params.
            case 11: {
                ExpandRelativeLayout closeableRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                closeableRelativeLayout.setId(idSingleLayout);
                closeableRelativeLayout.findViewById(R.id.layout_two_bar).setVisibility(View.GONE);

                closeableRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                toolContainer.addView(closeableRelativeLayout);
                expandRelativeLayouts.add(closeableRelativeLayout);
                expandRelativeLayoutsId.put(11, closeableRelativeLayout);
                ((TextView) closeableRelativeLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_425));
                break;
            }

            // Key cards 21 and 22 keep the first bar for radius, hide the second bar, the lock and
            // both tips, and show the checkbox row whose two flags make up js_link; the two differ
            // only in view id, map key and description.
            case 21: {
                ExpandRelativeLayout closeableRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                closeableRelativeLayout.setId(idKeyLayout1);
                closeableRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_checkbox).setVisibility(View.VISIBLE);
                ((TextView) closeableRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));

                toolContainer.addView(closeableRelativeLayout);
                expandRelativeLayouts.add(closeableRelativeLayout);
                expandRelativeLayoutsId.put(21, closeableRelativeLayout);
                ((TextView) closeableRelativeLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_207));
                break;
            }

            case 22: {
                ExpandRelativeLayout closeableRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                closeableRelativeLayout.setId(idKeyLayout2);
                closeableRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_tip_1).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_checkbox).setVisibility(View.VISIBLE);
                ((TextView) closeableRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));

                toolContainer.addView(closeableRelativeLayout);
                expandRelativeLayouts.add(closeableRelativeLayout);
                expandRelativeLayoutsId.put(22, closeableRelativeLayout);
                ((TextView) closeableRelativeLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_208));
                break;
            }

            //摇杆方向宏方向 0
            case 31: {
                // Direction cards 31 to 38 are identical apart from view id, map key and
                // description. Each hides the lock, the second bar's layout, its title and second
                // tip, keeps the first bar for range, and sets labels on the views of both bars.
                ExpandRelativeLayout closeableRelativeLayout = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                closeableRelativeLayout.setId(idAngle0);
                closeableRelativeLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.tv_2).setVisibility(View.GONE);
                closeableRelativeLayout.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) closeableRelativeLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) closeableRelativeLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) closeableRelativeLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) closeableRelativeLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) closeableRelativeLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) closeableRelativeLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                closeableRelativeLayout.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);
                toolContainer.addView(closeableRelativeLayout);
                expandRelativeLayouts.add(closeableRelativeLayout);
                expandRelativeLayoutsId.put(31, closeableRelativeLayout);
                ((TextView) closeableRelativeLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_213));
                break;
            }

            //摇杆方向宏方向 180
            case 32: {
                ExpandRelativeLayout v = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                v.setId(idAngle180);
                v.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                v.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                v.findViewById(R.id.tv_2).setVisibility(View.GONE);
                v.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) v.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) v.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) v.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) v.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) v.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                v.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);
                toolContainer.addView(v);
                expandRelativeLayouts.add(v);
                expandRelativeLayoutsId.put(32, v);
                ((TextView) v.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_214));
                break;
            }

            //摇杆方向宏方向 270
            case 33: {
                ExpandRelativeLayout v = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                v.setId(idAngle270);
                v.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                v.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                v.findViewById(R.id.tv_2).setVisibility(View.GONE);
                v.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) v.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) v.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) v.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) v.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) v.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                v.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);
                toolContainer.addView(v);
                expandRelativeLayouts.add(v);
                expandRelativeLayoutsId.put(33, v);
                ((TextView) v.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_215));
                break;
            }

            //摇杆方向宏方向 90
            case 34: {
                ExpandRelativeLayout v = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                v.setId(idAngle90);
                v.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                v.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                v.findViewById(R.id.tv_2).setVisibility(View.GONE);
                v.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) v.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) v.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) v.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) v.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) v.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                v.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);
                toolContainer.addView(v);
                expandRelativeLayouts.add(v);
                expandRelativeLayoutsId.put(34, v);
                ((TextView) v.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_216));
                break;
            }

            //摇杆方向宏方向 315
            case 35: {
                ExpandRelativeLayout v = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                v.setId(idAngle315);
                v.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                v.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                v.findViewById(R.id.tv_2).setVisibility(View.GONE);
                v.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) v.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) v.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) v.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) v.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) v.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                v.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);
                toolContainer.addView(v);
                expandRelativeLayouts.add(v);
                expandRelativeLayoutsId.put(35, v);
                ((TextView) v.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_217));
                break;
            }

            //摇杆方向宏方向 45
            case 36: {
                ExpandRelativeLayout v = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                v.setId(idAngle45);
                v.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                v.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                v.findViewById(R.id.tv_2).setVisibility(View.GONE);
                v.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) v.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) v.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) v.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) v.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) v.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                v.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);
                toolContainer.addView(v);
                expandRelativeLayouts.add(v);
                expandRelativeLayoutsId.put(36, v);
                ((TextView) v.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_218));
                break;
            }

            //摇杆方向宏方向 225
            case 37: {
                ExpandRelativeLayout v = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                v.setId(idAngle225);
                v.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                v.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                v.findViewById(R.id.tv_2).setVisibility(View.GONE);
                v.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) v.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) v.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) v.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) v.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) v.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                v.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);
                toolContainer.addView(v);
                expandRelativeLayouts.add(v);
                expandRelativeLayoutsId.put(37, v);
                ((TextView) v.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_219));
                break;
            }

            //摇杆方向宏方向 135
            case 38: {
                ExpandRelativeLayout v = (ExpandRelativeLayout) View.inflate(context, R.layout.layout_floatingsetting_tool_key, null);
                v.setId(idAngle135);
                v.findViewById(R.id.layout_locking).setVisibility(View.GONE);
                v.findViewById(R.id.layout_bar_2).setVisibility(View.GONE);
                v.findViewById(R.id.tv_2).setVisibility(View.GONE);
                v.findViewById(R.id.layout_tip_2).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_359));
                ((TextView) v.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_360));
                ((TextView) v.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
                ((TextView) v.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
                ((TextView) v.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
                ((TextView) v.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));
                v.findViewById(R.id.unit_2).setVisibility(View.VISIBLE);
                toolContainer.addView(v);
                expandRelativeLayouts.add(v);
                expandRelativeLayoutsId.put(38, v);
                ((TextView) v.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_220));
                break;
            }
        }

        // Binding leaves the new card GONE, so showLayout alone decides which card appears.
        bindLayout(id);
    }

    /**
     * Wires a card's two bars, plus and minus buttons, lock and checkboxes, then sets ranges and
     * defaults by id. Calling it again on an existing card, as fillMacroConfig does, replaces
     * every listener, sets both checkbox tags back to false and, for ids 21 to 38, resets the bars
     * to their defaults.
     */
    private void bindLayout(final int id) {
        final ExpandRelativeLayout layout = expandRelativeLayoutsId.get(id);
        layout.setVisibility(View.GONE);
        final SeekBar seekBar_1 = (SeekBar) layout.findViewById(R.id.seekbar_1);
        final TextView value_1 = (TextView) layout.findViewById(R.id.value_1);
        Button minus_1 = (Button) layout.findViewById(R.id.btn_minus_1);
        Button plus_1 = (Button) layout.findViewById(R.id.btn_plus_1);
        final SeekBar seekBar_2 = (SeekBar) layout.findViewById(R.id.seekbar_2);
        final TextView value_2 = (TextView) layout.findViewById(R.id.value_2);
        Button minus_2 = (Button) layout.findViewById(R.id.btn_minus_2);
        Button plus_2 = (Button) layout.findViewById(R.id.btn_plus_2);
        final ImageView locking = (ImageView) layout.findViewById(R.id.iv_locking);
        final ImageView checkBox_1 = (ImageView) layout.findViewById(R.id.checkbox_1);
        final ImageView checkBox_2 = (ImageView) layout.findViewById(R.id.checkbox_2);
        // Each checkbox keeps its checked state as a Boolean tag; toggleFlag3 and toggleFlag4 cast
        // it, so it has to be set here before any click.
        checkBox_1.setTag(false);
        checkBox_2.setTag(false);
        if (mIsSimpleMode) {
            checkBox_1.setVisibility(View.GONE);
            layout.findViewById(R.id.tv_unique).setVisibility(View.GONE);
        }
        plus_1.setOnClickListener(view -> FloatMacroSettingView.this.raiseLinked(seekBar_1, layout, seekBar_2, view));
        minus_1.setOnClickListener(view -> FloatMacroSettingView.this.lowerLinked(seekBar_1, layout, seekBar_2, view));

        seekBar_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // A unit of exactly 1 gives a plain integer label; any other unit gives two
                // decimals, e.g. 5 × 0.04 = "0.20". The card's value_1 follows every change and is
                // what onClick reads.
                if (layout.getUnit_1() == 1f) {
                    value_1.setText(String.valueOf((int) layout.getUnit_1() * progress));
                } else {
                    value_1.setText(new DecimalFormat("##0.00").format(progress * layout.getUnit_1()));
                }
                expandRelativeLayoutsId.get(id).setValue_1(progress);
                // With locking on, the other bar follows. Its own listener then sets this bar to
                // the same value, and SeekBar ignores an unchanged progress, so the pair settles
                // instead of looping.
                if(layout.getLocking()){
                    seekBar_2.setProgress(progress);
                    expandRelativeLayoutsId.get(id).setValue_2(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        plus_2.setOnClickListener(view -> FloatMacroSettingView.this.raiseValue(seekBar_2, layout, seekBar_1, view));
        minus_2.setOnClickListener(view -> FloatMacroSettingView.this.lowerValue(seekBar_2, layout, seekBar_1, view));
        // Mirror of the first bar's listener: label from unit_2, value_2 always updated, first bar
        // copied when locked.
        seekBar_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (layout.getUnit_2() == 1f) {
                    value_2.setText(String.valueOf((int) layout.getUnit_2() * progress));
                } else {
                    value_2.setText(new DecimalFormat("##0.00").format(progress * layout.getUnit_2()));
                }
                expandRelativeLayoutsId.get(id).setValue_2(progress);
                if(layout.getLocking()){
                    seekBar_1.setProgress(progress);
                    expandRelativeLayoutsId.get(id).setValue_1(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // toggleFlag3 sets value_3 to 4 or 0 and toggleFlag4 sets value_4 to 2 or 0; onClick adds
        // the two to get js_link.
        locking.setOnClickListener(view -> FloatMacroSettingView.this.toggleLocking(layout, locking, seekBar_2, seekBar_1, view));
        checkBox_1.setOnClickListener(view -> FloatMacroSettingView.this.toggleFlag3(checkBox_1, id, view));
        checkBox_2.setOnClickListener(view -> FloatMacroSettingView.this.toggleFlag4(checkBox_2, id, view));

        // Ranges per card: the first bar runs 0..126 from 63 with unit 1; direction cards add a
        // second bar 0..24 from 5 with unit 0.04, showing 0.00 to 0.96. Card 11 has no case, so
        // its bars keep what the inflated layout gives them.
        switch (Integer.valueOf(layout.getId())) {
            case 21: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                break;
            }

            case 22: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                break;
            }

            case 31: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                seekBar_2.setMax(24);
                seekBar_2.setProgress(5);
                layout.setUnit_2(0.04f);
                break;
            }

            case 32: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                seekBar_2.setMax(24);
                seekBar_2.setProgress(5);
                layout.setUnit_2(0.04f);
                break;
            }

            case 33: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                seekBar_2.setMax(24);
                seekBar_2.setProgress(5);
                layout.setUnit_2(0.04f);
                break;
            }

            case 34: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                seekBar_2.setMax(24);
                seekBar_2.setProgress(5);
                layout.setUnit_2(0.04f);
                break;
            }

            case 35: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                seekBar_2.setMax(24);
                seekBar_2.setProgress(5);
                layout.setUnit_2(0.04f);
                break;
            }

            case 36: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                seekBar_2.setMax(24);
                seekBar_2.setProgress(5);
                layout.setUnit_2(0.04f);
                break;
            }

            case 37: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                seekBar_2.setMax(24);
                seekBar_2.setProgress(5);
                layout.setUnit_2(0.04f);
                break;
            }

            case 38: {
                seekBar_1.setMax(126);
                seekBar_1.setProgress(63);
                layout.setUnit_1(1f);
                seekBar_2.setMax(24);
                seekBar_2.setProgress(5);
                layout.setUnit_2(0.04f);
                break;
            }
        }
        // Labels are set directly so each matches its bar even when setProgress above did not fire
        // the listener, which happens when the bar already held that value.
        if (layout.getUnit_1() == 1f) {
            // The integer casts keep this path integral: 63 steps × 1 gives "63".
            value_1.setText(String.valueOf((int) (seekBar_1.getProgress() * (int) layout.getUnit_1())));
        } else {
            value_1.setText(new DecimalFormat("##0.00").format(seekBar_1.getProgress() * layout.getUnit_1()));
        }

        if (layout.getUnit_2() == 1f) {
            value_2.setText(String.valueOf((int) (seekBar_2.getProgress() * (int) layout.getUnit_2())));
        } else {
            value_2.setText(new DecimalFormat("##0.00").format(seekBar_2.getProgress() * layout.getUnit_2()));
        }
    }

    /**
     * One step up on bar 1, capped at its max; with locking on, bar 2 then takes bar 1's new
     * value, clamped by bar 2's own max.
     */
    private static void raiseLinked(SeekBar seekBar_1, ExpandRelativeLayout layout, SeekBar seekBar_2, View view) {
        if (seekBar_1.getProgress() < seekBar_1.getMax()) {
            seekBar_1.setProgress(seekBar_1.getProgress() + 1);
            if (layout.getLocking()) {
                seekBar_2.setProgress(seekBar_1.getProgress());
            }
        }
    }

    /**
     * One step down on bar 1, floor 0; bar 2 follows when locked.
     */
    private static void lowerLinked(SeekBar seekBar_1, ExpandRelativeLayout layout, SeekBar seekBar_2, View view) {
        if (seekBar_1.getProgress() > 0) {
            seekBar_1.setProgress(seekBar_1.getProgress() - 1);
            if (layout.getLocking()) {
                seekBar_2.setProgress(seekBar_1.getProgress());
            }
        }
    }

    /**
     * Bar-2 counterpart of raiseLinked, copying the new value to bar 1 when locked.
     */
    private static void raiseValue(SeekBar seekBar_2, ExpandRelativeLayout layout, SeekBar seekBar_1, View view) {
        if (seekBar_2.getProgress() < seekBar_2.getMax()) {
            seekBar_2.setProgress(seekBar_2.getProgress() + 1);
            if (layout.getLocking()) {
                seekBar_1.setProgress(seekBar_2.getProgress());
            }
        }
    }

    /**
     * Bar-2 counterpart of lowerLinked, floor 0.
     */
    private static void lowerValue(SeekBar seekBar_2, ExpandRelativeLayout layout, SeekBar seekBar_1, View view) {
        if (seekBar_2.getProgress() > 0) {
            seekBar_2.setProgress(seekBar_2.getProgress() - 1);
            if (layout.getLocking()) {
                seekBar_1.setProgress(seekBar_2.getProgress());
            }
        }
    }

    /**
     * Flips the card's lock and its icon. When turning it on, bar 2 is aligned to bar 1 before the
     * flag is set, so that setProgress does not yet push a value back to bar 1.
     */
    private static void toggleLocking(ExpandRelativeLayout layout, ImageView locking, SeekBar seekBar_2, SeekBar seekBar_1, View view) {
        if (layout.getLocking()) {
            locking.setBackgroundResource(R.drawable.floatingsetting_notlocking);
            layout.setLocking(false);
        } else {
            seekBar_2.setProgress(seekBar_1.getProgress());
            locking.setBackgroundResource(R.drawable.floatingsetting_locking);
            layout.setLocking(true);
        }
    }

    /**
     * Toggles checkbox_1's tag and icon and sets the card's value_3 to 4 when checked or 0 when
     * not.
     */
    private void toggleFlag3(ImageView iv, int id, View view) {
        if ((boolean) iv.getTag()) {
            expandRelativeLayoutsId.get(id).setValue_3(0);
            iv.setTag(false);
            iv.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
        } else {
            expandRelativeLayoutsId.get(id).setValue_3(4);
            iv.setTag(true);
            iv.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
        }
    }

    /**
     * Same for checkbox_2 with value_4 as 2 or 0; with both checked js_link becomes 4 + 2 = 6.
     */
    private void toggleFlag4(ImageView iv, int id, View view) {
        if ((boolean) iv.getTag()) {
            expandRelativeLayoutsId.get(id).setValue_4(0);
            iv.setTag(false);
            iv.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
        } else {
            expandRelativeLayoutsId.get(id).setValue_4(2);
            iv.setTag(true);
            iv.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
        }
    }

    /**
     * Hides the current card, builds the requested one if the map lacks it and shows it; the id
     * must be one createLayout knows.
     */
    private void showLayout(int id) {
        if (currentLayout != null) {
            currentLayout.setVisibility(View.GONE);
        }
        if (expandRelativeLayoutsId.get(id) == null) {
            createLayout(id);
        }
        expandRelativeLayoutsId.get(id).setVisibility(View.VISIBLE);
        currentLayout = expandRelativeLayoutsId.get(id);
    }

    /**
     * Only cancelView and okView register this listener. Both paths hide the panel without
     * removing it, so destroy is still needed to detach it.
     */
    @Override
    public void onClick(View view) {
        if (view == cancelView) {
            hide();
            // Cancel sends no data, only message 111.
            handler.sendEmptyMessage(111);
        } else if (view == okView) {
            // A new macro is built each time, so fields not set below keep CFGSubPropertyMacro's
            // own defaults. The card for the selected pair exists because onSubItemClick created
            // it through showLayout.
            CFGSubPropertyMacro macro = new CFGSubPropertyMacro();
            switch (selectedType) {
                // Type row 0 copies no card values, only type 1 plus the wait and duration set
                // below.
                case 0:
                    macro.type = 1;
                    break;
                // Key types take radius from value_1 and js_link from value_3 + value_4 of card 21
                // or 22.
                case 1:
                    switch (selectedSubType) {
                        case 0:
                            macro.type = 5;
                            macro.radius = expandRelativeLayoutsId.get(21).getValue_1();
                            macro.js_link = expandRelativeLayoutsId.get(21).getValue_3() + expandRelativeLayoutsId.get(21).getValue_4();
                            break;
                        case 1:
                            macro.type = 6;
                            macro.radius = expandRelativeLayoutsId.get(22).getValue_1();
                            macro.js_link = expandRelativeLayoutsId.get(22).getValue_3() + expandRelativeLayoutsId.get(22).getValue_4();
                            break;
                    }
                    break;
                // Direction macros are type 2, with range from the card's value_1 and the angle
                // given by the sub-type row; the second bar's value is not copied, and duration
                // always comes from durationProgress below.
                case 2:
                    switch (selectedSubType) {
                        case 0:
                            macro.type = 2;
                            macro.range = expandRelativeLayoutsId.get(31).getValue_1();
                            macro.angle = 0;
                            break;
                        case 1:
                            macro.type = 2;
                            macro.range = expandRelativeLayoutsId.get(32).getValue_1();
                            macro.angle = 180;
                            break;
                        case 2:
                            macro.type = 2;
                            macro.range = expandRelativeLayoutsId.get(33).getValue_1();
                            macro.angle = 270;
                            break;
                        case 3:
                            macro.type = 2;
                            macro.range = expandRelativeLayoutsId.get(34).getValue_1();
                            macro.angle = 90;
                            break;
                        case 4:
                            macro.type = 2;
                            macro.range = expandRelativeLayoutsId.get(35).getValue_1();
                            macro.angle = 315;
                            break;
                        case 5:
                            macro.type = 2;
                            macro.range = expandRelativeLayoutsId.get(36).getValue_1();
                            macro.angle = 45;
                            break;
                        case 6:
                            macro.type = 2;
                            macro.range = expandRelativeLayoutsId.get(37).getValue_1();
                            macro.angle = 225;
                            break;
                        case 7:
                            macro.type = 2;
                            macro.range = expandRelativeLayoutsId.get(38).getValue_1();
                            macro.angle = 135;
                            break;
                    }
                    break;
            }
            // Both come from the shared bars: a wait of 13 steps stores wait_time 13, which the
            // panel showed as 0.104.
            macro.wait_time = waitProgress;
            macro.duration = durationProgress;
            // The panel is hidden before the result message is posted.
            hide();
            Message msg = new Message();
            msg.what = 101;
            msg.obj = macro;
            handler.sendMessage(msg);
        }
    }

    /**
     * Changes visibility only; after destroy has cleared rootLayout it does nothing.
     */
    public void show() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides without detaching, so the view keeps its place in the window manager and show can
     * bring it back.
     */
    public void hide() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the panel from the window manager and drops both references; the null check makes
     * later calls to destroy, show and hide do nothing.
     */
    public void destroy() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
            windowManager.removeView(rootLayout);
            windowManager = null;
            rootLayout = null;
        }
    }
}

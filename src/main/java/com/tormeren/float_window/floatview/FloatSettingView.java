/*
 * Builds a full-screen overlay for placing gamepad key icons. It puts a notice banner, a centred
 * panel, per-mode key icons, a side bar and shrink/mapping controls into one root layout, then
 * loads a saved key layout in the background and moves matching icons to their stored positions.
 * Every icon is registered in a multimap keyed by key code, and its view tag records state: 1 to 3
 * is the page it belongs to, 0 means a loaded configuration placed it. selectTab and
 * updateVisibility read those tags to decide which icons show, and hideModeButtons hides pages 1
 * to 3 when the panel collapses.
 */
package com.tormeren.float_window.floatview;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.FZGrayImageView;
import com.tormeren.base.widget.superlink.SuperLinkTextView;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.cfg.RootInstaller;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.float_window.R;
import com.tormeren.net.SimpleObserver;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.primitives.Ints;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Window-level view that owns every icon it creates; all of them are children of rootLayout and
 * entries in keyViews, so clearing either alone leaves the two out of step.
 */
public class FloatSettingView extends FloatViewBase {
    /**
     * Values of mode: basic builds three pages of icons with tabs, expand builds one fixed table
     * of icons, and combination builds the stick set; any other value adds no icons.
     */
    private static final int MODE_BASIC = 0;
    private static final int MODE_EXPAND = 1;
    private static final int MODE_COMBINATION = 2;

    private AutoRelativeLayout rootLayout;
    private AutoRelativeLayout panelLayout;
    private AutoRelativeLayout contentLayout;
    private FZGrayImageView shrinkButton;
    private FZGrayImageView mappingButton;
    private View horizontalDivider;
    private View verticalDivider;
    private View.OnTouchListener touchListener;

    // State
    private int mode;
    private String themeName;
    /**
     * Passed to ConfigManager.loadLocalConfig to choose which saved key layout fetchEntity reads.
     */
    private String configName;
    /**
     * Factor applied to every hard-coded pixel size, margin and icon position in this class, so
     * the whole overlay scales together.
     */
    private float scale;
    /**
     * Pad variant used to choose which page 2 and page 3 icons are greyed out, and as the mode
     * argument when mapping joystick config entries to key codes.
     */
    private int padType;

    /**
     * Tab labels in display order; only built in basic mode, so it stays null otherwise and
     * selectTab checks for that.
     */
    private ArrayList<TextView> tabViews;
    private String[] tabNames;
    /**
     * Screen coordinates of the shrink button, filled in after layout by captureShrinkLocation.
     */
    private int[] shrinkButtonLocation;
    /**
     * Flag read by toggleCollapse to pick a branch and then inverted; the branch depends on the
     * value before the flip.
     */
    private boolean collapsed;
    /**
     * Several views can share one key code, for example when addAllButtons runs more than once, so
     * lookups return a list and callers pick the first view still on its default page.
     */
    ArrayListMultimap<Integer, FloatKeyView> keyViews;
    /**
     * Remembered so applyEntity can reapply the same tab after loaded icons change their tags.
     */
    private int selectedTab;

    /**
     * Multipliers that turn a config's normalised x and y (0 to 1) into pixel positions in
     * applyEntity.
     */
    private int canvasWidth;
    private int canvasHeight;

    /**
     * Drawable ids for the side bar; the array index becomes each icon's tag and picks its action
     * in onSideIconClick.
     */
    private int[] sideIconIds;

    @Override
    public void initWindowManager() {
        super.initWindowManager();
        // Assigned after the base setup so it replaces whatever value the base class left there,
        // and before initRoot inflates the content.
        flags = 1;
        initRoot();
    }

    private void initRoot() {
        rootLayout = (AutoRelativeLayout) inflateView(R.layout.float_layout_view_container)
                .findViewById(R.id.rl_root);
        rootLayout.setBackgroundResource(R.color.color_black_trans_80);
        // Registering a listener makes the backdrop clickable, so taps on empty overlay space are
        // consumed instead of reaching what lies beneath.
        rootLayout.setOnClickListener(v -> {});
        buildLayout();
    }

    private void buildLayout() {
        // Clearing the children and starting a new multimap together lets the layout be rebuilt
        // without old icons lingering in either.
        rootLayout.removeAllViews();
        this.keyViews = ArrayListMultimap.create();
        addNoticeView();
        // addPanel must run before the mode buttons, side bar and controls, because those attach
        // to contentLayout and panelLayout, which it creates.
        addPanel();
        addModeButtons();
        addSideBar();
        addControls();
        // Applies initial visibility once every icon exists; with tab 0, only tag 1 icons and
        // configured tag 0 icons are shown.
        selectTab(0);
        // Runs last and asynchronously, so the default positions are visible until the saved
        // layout arrives and applyEntity moves icons.
        loadConfig();
    }

    private void addNoticeView() {
        SuperLinkTextView noticeText = new SuperLinkTextView(this.context);
        noticeText.setText(R.string.float_setting_notice);
        noticeText.setTextColor(this.context.getResources().getColor(R.color.white));
        noticeText.setSuperLinkColor(this.context.getResources().getColor(R.color.lib_color_8));
        noticeText.setBackgroundColor(this.context.getResources().getColor(R.color.lib_color_18));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels already multiplied by
        // scale rather than sp.
        noticeText.setTextSize(0, 24.0f * this.scale);
        noticeText.setSuperLinkClickListener((view, url) -> doNothing());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        int padding = (int)(this.scale * 20.0f);
        int paddingVert = (int)(this.scale * 10.0f);
        noticeText.setPadding(padding, paddingVert, padding, paddingVert);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Reuses the horizontal padding value (20 times scale) as the gap above the banner.
        params.topMargin = padding;
        this.rootLayout.addView(noticeText, params);
    }

    private void doNothing() {
    }

    /**
     * Builds a 700 by 460 panel with a 600 by 360 content area centred in it, leaving a 50-unit
     * frame on every side (700 minus 600 is 100, split 50 per side), where the shrink and mapping
     * buttons sit.
     */
    private void addPanel() {
        this.panelLayout = new AutoRelativeLayout(this.context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            (int)(this.scale * 700.0f),
            (int)(this.scale * 460.0f)
        );
        params.topMargin = (int)(this.scale * 50.0f);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.panelLayout.setLayoutParams(params);

        this.contentLayout = new AutoRelativeLayout(this.context);
        this.contentLayout.setBackgroundColor(this.context.getResources().getColor(R.color.lib_color_18));
        // Alpha 200 of 255 leaves the content area partly see-through so icons on the game screen
        // remain visible behind it.
        this.contentLayout.getBackground().setAlpha(200);
        // Empty listener so taps inside the content area are consumed and not handled by the root.
        this.contentLayout.setOnClickListener(v -> {});

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
            (int)(this.scale * 600.0f),
            (int)(this.scale * 360.0f)
        );
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.contentLayout.setLayoutParams(contentParams);
        this.panelLayout.addView(this.contentLayout);
        this.rootLayout.addView(this.panelLayout);
    }


    /**
     * Chooses the icon set from mode; an unmatched mode adds nothing, and the later visibility
     * pass then has no icons to handle.
     */
    private void addModeButtons() {
        switch (mode) {
            case MODE_BASIC:
                addBasicButtons();
                break;
            case MODE_EXPAND:
                addExpandButtons();
                break;
            case MODE_COMBINATION:
                addCombinationButtons();
                break;
        }
    }

    private void addBasicButtons() {
        addTabs();
        // Calls addAllButtons three times; its joystick guard lets only the first pass add the two
        // joysticks, while the other icons are created and registered on every pass.
        for (int i = 0; i < 3; i++) {
            addAllButtons();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addExpandButtons() {
        // Each table entry gets a view at its scaled default cell position, tagged 1 and marked
        // reset, so it shows on the first page until a config claims it.
        for (int i = 0; i < GamepadPacketUtils.keyCodeTable.length; i++) {
            int keyCode = GamepadPacketUtils.keyCodeTable[i];
            FloatKeyView keyView = new FloatKeyView(this.context);
            keyView.setX0(GamepadPacketUtils.cellWidths[i] * this.scale);
            keyView.setY0(GamepadPacketUtils.cellHeights[i] * this.scale);
            keyView.setX(GamepadPacketUtils.cellWidths[i] * this.scale);
            keyView.setY(GamepadPacketUtils.cellHeights[i] * this.scale);
            keyView.setPage(1);
            keyView.setTag(1);
            keyView.setReset(true);
            keyView.setVisibility(View.VISIBLE);
            keyView.setBackgroundResource(KeyCodeHelper.getIconRes(keyCode, this.themeName));
            keyView.setClickable(true);
            keyView.setOnTouchListener(this.touchListener);
            keyView.type = keyCode;
            keyView.label = KeyCodeHelper.getLabel(keyCode);

            RelativeLayout.LayoutParams params;
            // The first two entries get 100-unit views; only entry 0 is flagged as a joystick, and
            // entry 1 keeps the large size without a setJoystick call.
            if (i < 2) {
                params = new RelativeLayout.LayoutParams((int)(this.scale * 100.0f), (int)(this.scale * 100.0f));
                if (i == 0) {
                    keyView.setJoystick(true);
                }
            } else {
                keyView.setJoystick(false);
                params = new RelativeLayout.LayoutParams((int)(this.scale * 45.0f), (int)(this.scale * 45.0f));
            }

            // Code 999 is drawn with the question-mark drawable instead of its mapped icon.
            if (keyView.type == 999) {
                keyView.setBackgroundResource(R.drawable.float_ic_floatingsetting_icon_question);
            }
            keyView.setLayoutParams(params);

            // The first two entries are skipped only when more than two views are already
            // registered; when called from buildLayout on a fresh multimap both are added.
            if (i < 2) {
                if (this.keyViews.size() > 2) {
                    continue;
                }
            }
            this.rootLayout.addView(keyView);
            this.keyViews.put(keyCode, keyView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addCombinationButtons() {
        // Same construction as addExpandButtons but from the stick tables; only entry 0 is a
        // 100-unit joystick and every later entry is a 45-unit button.
        for (int i = 0; i < GamepadPacketUtils.stickIndexes.length; i++) {
            int keyCode = GamepadPacketUtils.stickIndexes[i];
            FloatKeyView keyView = new FloatKeyView(this.context);
            keyView.setX0(GamepadPacketUtils.stickWidths[i] * this.scale);
            keyView.setY0(GamepadPacketUtils.stickHeights[i] * this.scale);
            keyView.setX(GamepadPacketUtils.stickWidths[i] * this.scale);
            keyView.setY(GamepadPacketUtils.stickHeights[i] * this.scale);
            keyView.setPage(1);
            keyView.setTag(1);
            keyView.setReset(true);
            keyView.setVisibility(View.VISIBLE);
            keyView.setBackgroundResource(KeyCodeHelper.getIconRes(keyCode, this.themeName));
            keyView.setClickable(true);
            keyView.setOnTouchListener(this.touchListener);
            keyView.type = keyCode;
            keyView.label = KeyCodeHelper.getLabel(keyCode);

            RelativeLayout.LayoutParams params;
            if (i < 1) {
                params = new RelativeLayout.LayoutParams((int)(this.scale * 100.0f), (int)(this.scale * 100.0f));
                keyView.setJoystick(true);
            } else {
                keyView.setJoystick(false);
                params = new RelativeLayout.LayoutParams((int)(this.scale * 45.0f), (int)(this.scale * 45.0f));
            }

            keyView.setLayoutParams(params);

            // The joystick entry is dropped when more than one view is already registered, so it
            // cannot be added a second time.
            if (i < 1 && this.keyViews.size() > 1) {
                continue;
            }

            this.rootLayout.addView(keyView);
            this.keyViews.put(keyCode, keyView);
        }
    }


    private void addTabs() {
        this.tabNames = new String[]{
            this.context.getResources().getString(R.string.basic),
            this.context.getResources().getString(R.string.expand),
            this.context.getResources().getString(R.string.combination)
        };

        AutoLinearLayout tabLayout = new AutoLinearLayout(this.context);
        // Orientation 0 is horizontal; gravity 16 is Gravity.CENTER_VERTICAL.
        tabLayout.setOrientation(0);
        tabLayout.setGravity(16);

        // Width 0 with weight 1 shared by every tab splits the row evenly, so three tabs each take
        // a third of the width left after dividers.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, -1);
        tabParams.weight = 1.0f;

        // Dividers are 2 scaled units wide and match the row height (-1 is MATCH_PARENT).
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
            (int)(this.scale * 2.0f),
            -1
        );

        this.tabViews = new ArrayList<>();
        for (int i = 0; i < this.tabNames.length; i++) {
            TextView tabView = new TextView(this.context);
            tabView.setText(this.tabNames[i]);
            tabView.setTextSize(0, 20.0f * this.scale);
            tabView.setTextColor(this.context.getResources().getColor(R.color.white));
            tabView.setGravity(17);
            tabView.setBackgroundResource(R.color.lib_color_19);
            tabView.getBackground().setAlpha(200);
            final int index = i;
            tabView.setOnClickListener(v -> onTabClick(index, v));

            this.tabViews.add(tabView);
            tabLayout.addView(tabView, tabParams);

            // Dividers go only between tabs, so three tabs get two dividers.
            if (i < this.tabNames.length - 1) {
                View divider = new View(this.context);
                divider.setBackgroundResource(R.color.lib_color_18);
                divider.setLayoutParams(dividerParams);
                tabLayout.addView(divider);
            }
        }

        // 480 wide so the tab row plus the 120-wide side bar fill the 600-wide content area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            (int)(this.scale * 480.0f),
            (int)(this.scale * 56.0f)
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tabLayout.setLayoutParams(layoutParams);
        this.contentLayout.addView(tabLayout);
    }

    private void onTabClick(int index, View view) {
        selectTab(index);
    }

    /**
     * Highlights the chosen tab with lib_color_18 and sets the rest to lib_color_19, then
     * reapplies icon visibility; index is not range-checked, and an out-of-range value only leaves
     * every tab unhighlighted and shows no page icons.
     */
    private void selectTab(int index) {
        this.selectedTab = index;
        if (this.tabViews != null) {
            for (int i = 0; i < this.tabViews.size(); i++) {
                if (i == index) {
                    this.tabViews.get(i).setBackgroundResource(R.color.lib_color_18);
                } else {
                    this.tabViews.get(i).setBackgroundResource(R.color.lib_color_19);
                }
            }
        }
        updateVisibility(index);
    }

    /**
     * fetchEntity runs inside Observable.create, so an exception thrown there, such as get(0) on
     * an empty list, goes to onError instead of crashing.
     */
    private void loadConfig() {
        Observable.create((ObservableOnSubscribe<CFGEntity>) emitter -> fetchEntity(emitter))
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<CFGEntity>() {
            @Override
            public void onNext(CFGEntity entity) {
                FloatSettingView.this.applyEntity(entity);
            }
            // Errors are dropped, leaving icons at their default positions.
            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Picks the first entity from the list that matches the device mode: 0 gamepad, 1 keydMos, 2
     * v1; any other mode emits the new, empty CFGEntity.
     */
    private void fetchEntity(ObservableEmitter<CFGEntity> emitter) {
        CFGEntity entity = new CFGEntity();
        CFGEntityList configList = ConfigManager.loadLocalConfig(this.configName);
        if (DeviceStateManager.getInstance().getDeviceMode() == 0) {
            entity = configList.gamepadList.get(0);
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 1) {
            entity = configList.keydMosList.get(0);
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 2) {
            entity = configList.v1List.get(0);
        }
        // Emits one value and never calls onComplete.
        emitter.onNext(entity);
    }

    /**
     * Moves icons to a loaded configuration in three passes: claim existing default views for each
     * key, in expand mode create views for keys not in the fixed table, then position joystick
     * views from the js list, and finally reapply tab visibility.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void applyEntity(CFGEntity entity) {
        // Copy used to track keys that found no view; removing from it does not disturb the
        // iterator over entity.keyList.
        ArrayList<CFGPropertyKey> remainingKeys = new ArrayList(entity.keyList);
        Iterator keyIterator = entity.keyList.iterator();

        CFGPropertyKey key;
        while(keyIterator.hasNext()) {
            key = (CFGPropertyKey)keyIterator.next();
            int keyCode = KeyCodeHelper.toKeyCode(key.key, this.mode);
            List<FloatKeyView> views = this.keyViews.get(keyCode);
            Iterator viewIterator = views.iterator();

            while(viewIterator.hasNext()) {
                FloatKeyView view = (FloatKeyView)viewIterator.next();
                // A tag other than 0 means the view still sits on its default page, so it can be
                // claimed; a view already placed by an earlier key is passed over.
                if ((Integer)view.getTag() != 0) {
                    view.setReset(false);
                    view.setTag(0);
                    // Centres the view on the normalised point, e.g. canvasWidth 1920, key.x 0.5
                    // and width 45 give 960 minus 22 (integer half of 45), so x is 938.
                    view.setX((float)this.canvasWidth * key.x - (float)(view.getLayoutParams().width / 2));
                    view.setY((float)this.canvasHeight * key.y - (float)(view.getLayoutParams().height / 2));
                    view.type = keyCode;
                    view.label = key.key;
                    view.keyType = key.type;
                    view.subType = key.sub_type;
                    view.show = key.show;
                    view.sentyX = key.senty_x;
                    view.sentyY = key.senty_y;
                    view.speedyGua = key.speedy_gua;
                    view.clickTimes = key.click_times;
                    view.angle = key.angle;
                    view.range = key.range;
                    view.duration = key.duration;
                    view.jsLink = key.js_link;
                    view.radius = key.radius;
                    remainingKeys.remove(key);
                    // Stop after the first claim so one config key moves at most one view even
                    // when several share its code.
                    break;
                }
            }
        }

        List keyCodes;
        int buttonSize;
        FloatKeyView newView;
        // Only expand mode creates views for leftover keys, and only for codes absent from
        // keyCodeTable; leftovers in other modes or with table codes are ignored.
        if (this.mode == MODE_EXPAND) {
            keyCodes = Ints.asList(GamepadPacketUtils.keyCodeTable);
            buttonSize = (int)(this.scale * 45.0f);

            Iterator remainingKeyIterator = remainingKeys.iterator();

            while(remainingKeyIterator.hasNext()) {
                key = (CFGPropertyKey)remainingKeyIterator.next();
                int keyCode = KeyCodeHelper.toKeyCode(key.key, this.mode);
                if (!keyCodes.contains(keyCode)) {
                    newView = new FloatKeyView(this.context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                    newView.setLayoutParams(params);
                    newView.setReset(false);
                    newView.type = keyCode;
                    newView.label = key.key;
                    newView.keyType = key.type;
                    newView.subType = key.sub_type;
                    newView.show = key.show;
                    newView.sentyX = key.senty_x;
                    newView.sentyY = key.senty_y;
                    newView.speedyGua = key.speedy_gua;
                    newView.clickTimes = key.click_times;
                    newView.angle = key.angle;
                    newView.range = key.range;
                    newView.duration = key.duration;
                    newView.jsLink = key.js_link;
                    newView.radius = key.radius;
                    newView.setPage(1);
                    newView.setVisibility(View.VISIBLE);
                    newView.setBackgroundResource(KeyCodeHelper.getIconRes(newView.type, this.themeName));
                    newView.setClickable(true);
                    newView.setOnTouchListener(this.touchListener);
                    // These views get no setX/setY call and are tagged 0 straight away, so
                    // updateVisibility treats them as configured icons.
                    newView.setJoystick(false);
                    newView.setTag(0);
                    this.rootLayout.addView(newView);
                    this.keyViews.put(keyCode, newView);
                }
            }
        }

        // Joystick entries map through padType, not mode, to find their key code.
        Iterator remainingJsIterator = (new ArrayList(entity.jsList)).iterator();

        int keyCode;
        while(remainingJsIterator.hasNext()) {
            CFGPropertyJS jsKey = (CFGPropertyJS)remainingJsIterator.next();
            keyCode = KeyCodeHelper.toKeyCode(jsKey.key, this.padType);
            List joystickViews = this.keyViews.get(keyCode);
            Iterator jsViewIterator = joystickViews.iterator();

            // Without a break, every still-unplaced view under this code is moved to the same spot
            // and tagged 0.
            while(jsViewIterator.hasNext()) {
                newView = (FloatKeyView)jsViewIterator.next();
                if ((Integer)newView.getTag() != 0) {
                    newView.setReset(false);
                    newView.setTag(0);
                    newView.setX((float)this.canvasWidth * jsKey.x - (float)(newView.getLayoutParams().width / 2));
                    newView.setY((float)this.canvasHeight * jsKey.y - (float)(newView.getLayoutParams().height / 2));
                    newView.type = keyCode;
                }
            }
        }

        // Tags changed above, so the current tab is reselected to recompute which icons show.
        selectTab(this.selectedTab);
    }

    /**
     * Shows the page matching tabIndex (tag equals tabIndex plus 1) and hides other pages;
     * configured tag 0 icons show on every tab unless greyed out.
     */
    private void updateVisibility(int tabIndex) {
        Iterator iterator = this.keyViews.values().iterator();

        while(true) {
            while(iterator.hasNext()) {
                FloatKeyView view = (FloatKeyView)iterator.next();
                if ((Integer)view.getTag() == tabIndex + 1) {
                    view.setVisibility(View.VISIBLE);
                } else if ((Integer)view.getTag() == 0) {
                    if (view.getIconBlack()) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        // Re-adding at index 0 makes the configured icon the first child, so
                        // RelativeLayout draws it beneath the page icons and the panel.
                        this.rootLayout.removeView(view);
                        this.rootLayout.addView(view, 0);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            return;
        }
    }

    /**
     * Hides every icon tagged 1, 2 or 3 for the collapsed state; configured tag 0 icons and any
     * other tags keep their visibility.
     */
    private void hideModeButtons() {
        Iterator iterator = this.keyViews.values().iterator();

        while(true) {
            FloatKeyView view;
            int tag;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                view = (FloatKeyView)iterator.next();
                tag = (Integer)view.getTag();
            } while(tag != 1 && tag != 2 && tag != 3);

            view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the three basic pages from parallel tables: keyIndexOrder for page 1, keyIds for page
     * 2, cellIndexes for page 3; each view's page and tag match, and position comes from the same
     * index in that page's width and height arrays.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addAllButtons() {
        int i;
        Object layoutParams;
        for(i = 0; i < GamepadPacketUtils.keyIndexOrder.length; ++i) {
            int keyIndex = GamepadPacketUtils.keyIndexOrder[i];
            FloatKeyView keyView = new FloatKeyView(this.context);
            float x0 = GamepadPacketUtils.buttonWidths[i] * this.scale;
            float y0 = GamepadPacketUtils.buttonHeights[i] * this.scale;
            keyView.setX0(x0);
            keyView.setY0(y0);
            keyView.setX(x0);
            keyView.setY(y0);
            keyView.setPage(1);
            keyView.setTag(1);
            keyView.setReset(true);
            keyView.setBackgroundResource(KeyCodeHelper.getIconRes(keyIndex, this.themeName));
            keyView.setClickable(true);
            keyView.setOnTouchListener(this.touchListener);
            keyView.type = keyIndex;
            keyView.label = KeyCodeHelper.getLabel(keyIndex);

            // The first two entries are 100-unit joysticks; every other entry is a 45-unit button.
            if (i < 2) {
                keyView.setJoystick(true);
                layoutParams = new RelativeLayout.LayoutParams((int)(this.scale * 100.0f), (int)(this.scale * 100.0f));
            } else {
                keyView.setJoystick(false);
                layoutParams = new RelativeLayout.LayoutParams((int)(this.scale * 45.0f), (int)(this.scale * 45.0f));
            }

            keyView.setLayoutParams((android.view.ViewGroup.LayoutParams)layoutParams);
            // Joysticks are added only while fewer than two views exist, so repeat calls skip
            // them, but other page 1 icons are added each time.
            if (i < 2) {
                if (this.keyViews.size() >= 2) {
                    continue;
                }

                this.rootLayout.addView(keyView);
                this.keyViews.put(keyIndex, keyView);
            } else {
                this.rootLayout.addView(keyView);
                this.keyViews.put(keyIndex, keyView);
            }
        }

        for(i = 0; i < GamepadPacketUtils.keyIds.length; ++i) {
            int keyId = GamepadPacketUtils.keyIds[i];
            FloatKeyView keyView = new FloatKeyView(this.context);
            float x0 = GamepadPacketUtils.keyOffsets[i] * this.scale;
            float y0 = GamepadPacketUtils.keyHeights[i] * this.scale;
            keyView.setX0(x0);
            keyView.setY0(y0);
            keyView.setX(x0);
            keyView.setY(y0);
            keyView.setPage(2);
            keyView.setTag(2);
            keyView.setReset(true);
            boolean isBlack;
            // On unrooted devices some page 2 icons are greyed out by padType, e.g. padType 2 with
            // i 7 is greyed while i 3 is not; other pad types and rooted devices grey nothing.
            if (!RootInstaller.isRooted()) {
                isBlack = this.padType == 5 && (i == 0 || i == 1 || i == 2 || i == 6 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 12);
                if (this.padType == 2) {
                    isBlack = i == 0 || i == 1 || i == 2 || i == 6 || i == 7 || i == 8 || i == 9 || i == 10;
                }
                if (this.padType == 4 || this.padType == 6) {
                    isBlack = i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 12;
                }
            } else {
                isBlack = false;
            }

            // Greyed icons get the black drawable and no touch listener or clickable flag, so they
            // cannot be dragged.
            if (isBlack) {
                keyView.setIconBlack(true);
                keyView.setBackgroundResource(KeyCodeHelper.getBlackIconRes(keyId));
            } else {
                keyView.setBackgroundResource(KeyCodeHelper.getIconRes(keyId, this.themeName));
                keyView.setClickable(true);
                keyView.setOnTouchListener(this.touchListener);
            }

            keyView.type = keyId;
            keyView.label = KeyCodeHelper.getLabel(keyId);
            layoutParams = new RelativeLayout.LayoutParams((int)(this.scale * 45.0f), (int)(this.scale * 45.0f));
            keyView.setLayoutParams((android.view.ViewGroup.LayoutParams)layoutParams);
            this.rootLayout.addView(keyView);
            this.keyViews.put(keyId, keyView);
        }

        // Page 3 repeats the greying rule with its own index sets; padType 3 is excluded here as
        // well as rooted devices.
        for(i = 0; i < GamepadPacketUtils.cellIndexes.length; ++i) {
            int keyIndex = GamepadPacketUtils.cellIndexes[i];
            FloatKeyView keyView = new FloatKeyView(this.context);
            float x0 = GamepadPacketUtils.rowWidths[i] * this.scale;
            float y0 = GamepadPacketUtils.rowHeights[i] * this.scale;
            keyView.setX0(x0);
            keyView.setY0(y0);
            keyView.setX(x0);
            keyView.setY(y0);
            keyView.setPage(3);
            keyView.setTag(3);
            keyView.setReset(true);
            boolean isBlack;
            if (!RootInstaller.isRooted() && this.padType != 3) {
                isBlack = this.padType == 5 && (i == 4 || i == 5 || i == 10 || i == 11 || i == 16 || i == 17 || i == 18 || i == 19 || i == 20 || i == 21 || i == 22 || i == 23);
                if (this.padType == 2) {
                    isBlack = i == 4 || i == 5 || i == 10 || i == 11 || i == 16 || i == 17 || i == 22 || i == 23;
                }
                if (this.padType == 4 || this.padType == 6) {
                    isBlack = i == 4 || i == 5 || i == 10 || i == 11 || i == 16 || i == 17 || i == 18 || i == 19 || i == 20 || i == 21 || i == 22 || i == 23;
                }
            } else {
                isBlack = false;
            }

            if (isBlack) {
                keyView.setIconBlack(true);
                keyView.setBackgroundResource(KeyCodeHelper.getBlackIconRes(keyIndex));
            } else {
                keyView.setBackgroundResource(KeyCodeHelper.getIconRes(keyIndex, this.themeName));
                keyView.setClickable(true);
                keyView.setOnTouchListener(this.touchListener);
            }

            keyView.type = keyIndex;
            keyView.label = KeyCodeHelper.getLabel(keyIndex);
            layoutParams = new RelativeLayout.LayoutParams((int)(this.scale * 45.0f), (int)(this.scale * 45.0f));
            keyView.setLayoutParams((android.view.ViewGroup.LayoutParams)layoutParams);
            this.rootLayout.addView(keyView);
            this.keyViews.put(keyIndex, keyView);
        }

    }

    /**
     * Vertical strip pinned right in the content area; at 120 by 360 it spans the full content
     * height.
     */
    private void addSideBar() {
        AutoLinearLayout sideBar = new AutoLinearLayout(this.context);
        sideBar.setBackgroundResource(R.color.lib_color_19);
        sideBar.getBackground().setAlpha(200);
        // Orientation 1 is vertical and gravity 16 centres children vertically; icons share the
        // height equally through weight 1 with height 0.
        sideBar.setOrientation(1);
        sideBar.setGravity(16);

        RelativeLayout.LayoutParams sideBarParams = new RelativeLayout.LayoutParams(
            (int)(this.scale * 120.0f),
            (int)(this.scale * 360.0f)
        );
        sideBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sideBarParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-1, 0);
        iconParams.weight = 1.0f;

        int padding = (int)(this.scale * 10.0f);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
            -1,
            (int)(this.scale * 2.0f)
        );

        for (int i = 0; i < this.sideIconIds.length; i++) {
            final FZGrayImageView iconView = new FZGrayImageView(this.context);
            iconView.setPadding(padding, padding, padding, padding);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconView.setImageResource(this.sideIconIds[i]);
            // The index stored as the tag is what onSideIconClick switches on, so reordering
            // sideIconIds changes each icon's action.
            iconView.setTag(i);
            iconView.setOnClickListener(v -> onSideBarClick(iconView, v));

            sideBar.addView(iconView, iconParams);

            if (i < this.sideIconIds.length - 1) {
                View divider = new View(this.context);
                divider.setBackgroundResource(R.color.lib_color_18);
                divider.setLayoutParams(dividerParams);
                sideBar.addView(divider);
            }
        }
        this.contentLayout.addView(sideBar, sideBarParams);
    }

    private void onSideBarClick(FZGrayImageView iconView, View view) {
        onSideIconClick(iconView);
    }

    private void addControls() {
        // Shrink button
        RelativeLayout.LayoutParams shrinkParams = new RelativeLayout.LayoutParams(
            (int)(this.scale * 50.0f),
            (int)(this.scale * 50.0f)
        );
        // Both buttons sit 25 units in from the panel's left edge, inside the 50-unit frame around
        // contentLayout.
        shrinkParams.leftMargin = (int)(this.scale * 25.0f);
        shrinkParams.topMargin = (int)(this.scale * 25.0f);
        this.shrinkButton = new FZGrayImageView(this.context);
        this.shrinkButton.setImageResource(R.drawable.device_ic_shrink);
        this.shrinkButton.setOnClickListener(v -> onShrinkClick(v));
        this.panelLayout.addView(this.shrinkButton, shrinkParams);

        // Posting defers the read until the button has been laid out; getLocationOnScreen before
        // layout would give no real position.
        this.shrinkButton.post(() -> captureShrinkLocation());

        // Mapping button
        RelativeLayout.LayoutParams mappingParams = new RelativeLayout.LayoutParams(
            (int)(this.scale * 50.0f),
            (int)(this.scale * 50.0f)
        );
        mappingParams.setMargins(
            (int)(this.scale * 25.0f),
            (int)(this.scale * 90.0f),
            0,
            0
        );
        this.mappingButton = new FZGrayImageView(this.context);
        this.mappingButton.setImageResource(R.drawable.device_ic_flymapping_setting);
        // Empty listener: the mapping button consumes taps but has no action.
        this.mappingButton.setOnClickListener(v -> {});
        this.panelLayout.addView(this.mappingButton, mappingParams);

        // Horizontal and vertical lines, initially invisible
        RelativeLayout.LayoutParams hDividerParams = new RelativeLayout.LayoutParams(
            -1,
            (int)(this.scale * 1.0f)
        );
        hDividerParams.topMargin = (int)(this.scale * 90.0f);
        this.horizontalDivider = new View(this.context);
        this.horizontalDivider.setBackgroundColor(this.context.getResources().getColor(R.color.lib_color_8));
        this.horizontalDivider.setLayoutParams(hDividerParams);
        // The guide lines are added invisible, at 90 scaled units from the top and left.
        this.horizontalDivider.setVisibility(View.INVISIBLE);
        this.rootLayout.addView(this.horizontalDivider);

        RelativeLayout.LayoutParams vDividerParams = new RelativeLayout.LayoutParams(
            (int)(this.scale * 1.0f),
            -1
        );
        vDividerParams.leftMargin = (int)(this.scale * 90.0f);
        this.verticalDivider = new View(this.context);
        this.verticalDivider.setBackgroundColor(this.context.getResources().getColor(R.color.lib_color_8));
        this.verticalDivider.setLayoutParams(vDividerParams);
        this.verticalDivider.setVisibility(View.INVISIBLE);
        this.rootLayout.addView(this.verticalDivider);
    }

    private void onShrinkClick(View view) {
        toggleCollapse();
    }

    private void captureShrinkLocation() {
        this.shrinkButtonLocation = new int[2];
        this.shrinkButton.getLocationOnScreen(this.shrinkButtonLocation);
    }

    /**
     * A true flag shows the expand icon and hides content, the mapping button and page icons;
     * false restores them and reapplies the selected tab; then the flag flips, so the first click
     * with the default false takes the restore branch.
     */
    private void toggleCollapse() {
        if (this.collapsed) {
            this.shrinkButton.setImageResource(R.drawable.device_ic_expand);
            this.contentLayout.setVisibility(View.GONE);
            this.mappingButton.setVisibility(View.GONE);
            hideModeButtons();
        } else {
            this.shrinkButton.setImageResource(R.drawable.device_ic_shrink);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.mappingButton.setVisibility(View.VISIBLE);
            updateVisibility(this.selectedTab);
        }
        this.collapsed = !this.collapsed;
    }

    /**
     * Index 0 shows a toast; index 1 asks the routed provider to open the main UI and then removes
     * this overlay; other indexes do nothing.
     */
    private void onSideIconClick(FZGrayImageView iconView) {
        int index = (Integer) iconView.getTag();
        switch (index) {
            case 0:
                ToastUtils.show("yingyong");
                break;
            case 1:
                ((DeviceBaseProvider) ARouter.getInstance()
                    .build("/float/provider")
                    .navigation())
                    .sendAction(FloatSettingView.this.context, "float_window_action_show_main_ui");
                // Called after sendAction so the overlay closes only once the main UI has been
                // requested.
                remove();
                break;
        }
    }

    /**
     * Passes null to the base constructor; context, scale and the other state are not set here.
     */
    protected FloatSettingView() {
        super(null);
    }
}

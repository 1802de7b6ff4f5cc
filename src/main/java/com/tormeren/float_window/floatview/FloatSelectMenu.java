/*
 * Builds a floating radial menu window: a collapsed hint icon that, when tapped, expands a layout
 * holding five icon buttons placed on a half circle beside a center area. initWindowManager
 * inflates the view and positions the buttons once. showMenu and hideMenu then swap visibility
 * between the menu layout and the hint icon and switch the window between the expanded and
 * collapsed layout types. Button taps and the center tap collapse the menu first, then send a
 * named remote action through the provider at "/float/provider" or start the app. setGamePackage
 * should be called before the menu is shown so the center labels and the per-package hide flag
 * refer to the right game.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.IntentUtil;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.DataConstant;
import com.tormeren.float_window.R;
import com.google.common.base.Strings;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

public class FloatSelectMenu extends FloatViewBase {

    /**
     * Icons and titles are paired by index, and that index is also the view tag that
     * onMenuItemClick switches on, so reordering either array changes which action a button
     * triggers. menuTitles must be at least as long as menuIcons, because the build loop indexes
     * both with bounds taken from menuIcons.
     */
    private int[] menuIcons = {
            R.drawable.float_select_menu_icon_edit,
            R.drawable.float_select_menu_icon_import,
            R.drawable.float_select_menu_icon_strategy,
            R.drawable.float_select_menu_icon_hide,
            R.drawable.float_select_menu_icon_home
    };

    private int[] menuTitles = {
            R.string.float_setting_config,
            R.string.float_import_setting,
            R.string.float_game_strategy,
            R.string.float_hide_config,
            R.string.float_back_home
    };

    private float itemWidth;
    private float itemHeight;
    private float outerRadius;
    private float innerRadius;
    private AutoRelativeLayout menuLayout;
    private ImageView configHintIcon;

    private String packageName;
    private View centerLayout;
    private View centerIcon;
    private View smobaText;
    private View selectText;
    /**
     * Sent as a query parameter of the strategy page, and stays 0 until setPeripheralMode is
     * called.
     */
    private int peripheralMode = 0;

    /**
     * Title of the fourth button, kept so showMenu can relabel it from the stored hide flag.
     */
    private TextView hideConfigText;

    /**
     * Builds the whole view at once, so every view field is set before any other method can run.
     */
    public FloatSelectMenu(Context context) {
        super(context);
        initWindowManager();
    }

    @Override
    public void initWindowManager() {
        super.initWindowManager();

        setHideInsteadOfRemove(true);
        gravity = Gravity.START | Gravity.TOP;
        // 收起状态的窗口类型
        layoutType = 3;

        inflateView(R.layout.float_layout_view_select_menu);

        menuLayout = (AutoRelativeLayout) view.findViewById(R.id.rl_select_menu);
        configHintIcon = (ImageView) view.findViewById(R.id.iv_config_select_hint);
        centerLayout = view.findViewById(R.id.rl_center);
        centerIcon = view.findViewById(R.id.iv_center);
        smobaText = view.findViewById(R.id.tv_center_smoba);
        selectText = view.findViewById(R.id.tv_center_select);

        menuLayout.setOnClickListener((view) -> onMenuLayoutClick(view));
        configHintIcon.setOnClickListener((view) -> onHintIconClick(view));
        centerLayout.setOnClickListener((view) -> onCenterClick(view));

        AutoRelativeLayout buttonContainer = (AutoRelativeLayout) view.findViewById(R.id.rl_button_container);

        // Item size is scaled from the screen width, while both radii are scaled from the height.
        itemWidth = AutoUtils.getPercentWidthSize(60);
        itemHeight = AutoUtils.getPercentWidthSize(60);
        innerRadius = AutoUtils.getPercentHeightSize(100);
        outerRadius = AutoUtils.getPercentHeightSize(200);

        for (int i = 0; i < menuIcons.length; i++) {
            View menuView = View.inflate(context, R.layout.float_item_select_menu, null);
            ImageView icon = (ImageView) menuView.findViewById(R.id.iv_icon);
            TextView title = (TextView) menuView.findViewById(R.id.tv_title);

            icon.setImageResource(menuIcons[i]);
            title.setText(menuTitles[i]);

            if (i == 3) {
                hideConfigText = title;
            }

            AutoRelativeLayout.LayoutParams layoutParams = new AutoRelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight);
            // The margins measure from the container's top-left and place each item's top-left
            // corner so that its center lies on the arc.
            float[] position = calculateItemOffset(menuIcons.length, i);
            layoutParams.setMargins((int) position[0], (int) position[1], 0, 0);
            menuView.setLayoutParams(layoutParams);

            // The tag stores the loop index, which onMenuItemClick reads back as an Integer.
            menuView.setTag(i);
            menuView.setOnClickListener(itemClickListener);

            buttonContainer.addView(menuView);
        }
    }

    private void onMenuLayoutClick(View view) {
        hideMenu();
    }

    private void onHintIconClick(View view) {
        showMenu();
    }

    private void onCenterClick(View view) {
        openStrategyWeb();
    }

    public void setGamePackage(String packageName) {
        this.packageName = packageName;

        // Matches by substring, so any package name containing this id shows centerIcon and
        // smobaText. A null name is treated as empty and shows selectText instead.
        if (Strings.nullToEmpty(packageName).contains("com.tencent.tmgp.sgame")) {
            centerIcon.setVisibility(View.VISIBLE);
            smobaText.setVisibility(View.VISIBLE);
            selectText.setVisibility(View.GONE);
        }else {
            centerIcon.setVisibility(View.GONE);
            smobaText.setVisibility(View.GONE);
            selectText.setVisibility(View.VISIBLE);
        }
    }

    public void setPeripheralMode(int peripheralMode) {
        this.peripheralMode = peripheralMode;
    }

    /**
     * 菜单项点击事件
     */
    private View.OnClickListener itemClickListener = (view) -> onMenuItemClick(view);

    /**
     * 菜单项点击
     * @param view 被点击的view
     */
    private void onMenuItemClick(View view) {
        int index = (Integer) view.getTag();

        // The menu collapses before each action, so the window is back in its small layout
        // whatever the action opens.
        hideMenu();

        switch (index) {
            case 0:
                //显示配置窗口
                ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                        .sendRemoteAction(context, "float_window_action_show_adjust_config");
                break;
            case 1:
                //显示导入配置窗口
                ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                        .sendRemoteAction(context, "float_window_action_show_import_config");
                break;
            case 2:
                //显示游戏攻略窗口
                ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                        .sendRemoteAction(context, "float_window_action_show_game_strategy");
                break;
            case 3:
                //隐藏配置
                ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                        .sendRemoteAction(context, "float_window_action_hide_float_mapping_icon");
                // The flag is read and then written back inverted under a key made of the prefix
                // plus packageName. Each game therefore keeps its own setting, and showMenu shows
                // the new value the next time the menu opens.
                boolean hide = SPUtils.getInstance("sp_float").getBoolean(DataConstant.HIDE_CONFIG_PREFIX + packageName, false);
                SPUtils.getInstance("sp_float").put(DataConstant.HIDE_CONFIG_PREFIX + packageName, !hide);
                break;
            case 4:
                // 返回工程模块
                Intent startAppIntent = IntentUtil.getStartAppIntent(context);
                // Starting the app in a new task lets the launch work from a context that is not
                // an Activity.
                startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startAppIntent);
                break;
            default:
                break;
        }
    }

    private void hideMenu() {
        menuLayout.setVisibility(View.GONE);
        configHintIcon.setVisibility(View.VISIBLE);

        layoutType = 3;
        gravity = Gravity.START | Gravity.TOP;
        // layoutParams are rebuilt for the new type before updateViewLayout applies them. A
        // failure, such as the view not being attached, is logged and reported instead of
        // crashing.
        applyLayoutParams(layoutType);
        try {
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            LogHelper.logError(e, "");
            CrashReport.postCatchedException(e);
        }
    }

    private void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);
        configHintIcon.setVisibility(View.GONE);

        // 展开状态的窗口类型
        layoutType = 1;
        applyLayoutParams(layoutType);
        try {
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            LogHelper.logError(e, "");
            CrashReport.postCatchedException(e);
        }

        if (hideConfigText != null) {
            // The label names what the next tap will do: it offers show when the flag says hidden
            // and hide otherwise.
            boolean hide = SPUtils.getInstance("sp_float").getBoolean(DataConstant.HIDE_CONFIG_PREFIX + packageName, false);
            if (hide) {
                hideConfigText.setText(context.getText(R.string.float_show_config));
            } else {
                hideConfigText.setText(context.getText(R.string.float_hide_config));
            }
        }
    }

    public void toggleMenu() {
        // The visibility of menuLayout is the only record of the state, so toggling follows
        // whichever of hideMenu or showMenu ran last.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    private void openStrategyWeb() {
        hideMenu();

        // Only this package has a strategy page. For any other package the tap just collapses the
        // menu.
        if (Strings.nullToEmpty(packageName).contains("com.tencent.tmgp.sgame")) {
            // The web view opens at full size, since half is false, with the current
            // peripheralMode appended.
            openWebView("http://strategy.example/static/wzry/?hideTop=1&peripheralMode=" + peripheralMode, false);
        }
    }

    /**
     * Sends the web view action with its extras as alternating key and value arguments: first
     * whether to show it at half size, then the url.
     */
    private void openWebView(String url, boolean half) {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendRemoteAction(context, "float_window_action_show_web_view", "float_show_web_view_half", half, "float_show_web_view_url", url);
    }

    /**
     * 根据菜单总数和所在位置计算其x, y坐标
     *
     * @param size     菜单总数
     * @param position 菜单所在位置
     * @return float[] {x坐标, y坐标}
     */
    private float[] calculateItemOffset(int size, int position) {
        float offsetX;
        float offsetY;

        // Items sit on the circle midway between the two radii. offsetY starts at outerRadius
        // minus that radius, which shifts the whole arc down by half the ring width.
        float radius = (outerRadius + innerRadius) / 2;
        offsetY = outerRadius - radius;

        float startOffset = AutoUtils.getPercentHeightSize(35);


        // Angles step evenly from 90 degrees down to -90, so the first item is at the top and the
        // last at the bottom of a half circle that bulges to the right. size must be at least 2
        // because size - 1 divides 180. With size 5 the step is 45 degrees, giving 90, 45, 0, -45
        // and -90.
        double angle = (90.0F - 180F / (size - 1) * position) * Math.PI / 180;
        offsetX = (float) (radius * Math.cos(angle) + startOffset - itemWidth / 2);
        // Example with innerRadius 100 and outerRadius 200, so radius 150 and base offsetY 50.
        // Position 0 (sin 1) gives x = startOffset - itemWidth/2 and y = 50 - itemHeight/2.
        // Position 2 (angle 0) gives x = 150 + startOffset - itemWidth/2 and y = 200 -
        // itemHeight/2. Position 4 gives y = 350 - itemHeight/2.
        offsetY = (float) (radius - radius * Math.sin(angle) + offsetY - itemHeight / 2);

        return new float[]{offsetX, offsetY};
    }
}

/*
 * Compound layout for one LED setting row, showing a title, either a text state or a colour
 * swatch, a direction arrow, and an optional translucent cover. Tapping the row reports expand and
 * collapse alternately to an OperateListener, starting with expand. Callers use resetExpanded to
 * make the next tap expand again, and showDirectionIcon to turn the arrow back.
 */
package com.tormeren.apex_space.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.apex_space.util.ImageRotator;
import com.tormeren.base.ui.BaseLayout;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.AutoLinearLayout;

public class DeviceSettingLedView extends BaseLayout {

    private AutoLinearLayout typeLayout;
    private TextView nameView;
    private TextView titleView;

    private ImageView directionIcon;
    private ImageView colorIcon;

    /**
     * True means the next tap calls onExpand.
     */
    private boolean expanded = true;

    private View coverView;

    private OperateListener operateListener;

    public DeviceSettingLedView(Context context) {
        super(context);
    }

    public DeviceSettingLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSettingLedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviceSettingLedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_view_setting_led;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        typeLayout = findViewById(R.id.al_layout_type);
        directionIcon = findViewById(R.id.iv_image_direction_type);
        nameView = findViewById(R.id.tv_type_name);
        titleView = findViewById(R.id.tv_type_title);
        colorIcon = findViewById(R.id.iv_image_color);
        coverView = findViewById(R.id.view_layout_cover);
        // Only the type row is clickable; setCoverView turns it on and off.
        typeLayout.setOnClickListener( v -> onTypeClicked(v));
    }

    private void onTypeClicked(View v) {
        // The arrow is turned on every tap, even when no listener is set.
        hideDirectionIcon();
        if (operateListener != null) {
            if (expanded) {
                operateListener.onExpand();
            } else {
                operateListener.onCollapse();
            }
            // The flag flips only when a listener is set, so taps made without one do not change
            // which call comes next.
            expanded = !expanded;
        }
    }

    public void setLedMode(int mode, int type) {
        // Mode 1 shows the text state; any other mode shows the colour swatch instead.
        if (mode == 1) {
            nameView.setVisibility(View.VISIBLE);
            colorIcon.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.GONE);
            colorIcon.setVisibility(View.VISIBLE);
        }

        // Types 0 to 3 choose the title; any other value leaves the current title unchanged.
        switch (type){
            case 0:
                titleView.setText(R.string.space_setting_led_view_type_title);
                break;
            case 1:
                titleView.setText(R.string.space_setting_led_view_color_title);
                break;
            case 2:
                titleView.setText(R.string.space_setting_led_view_color1_title);
                break;
            case 3:
                titleView.setText(R.string.space_setting_led_view_color2_title);
                break;
        }

    }

    public void resetExpanded() {
        expanded = true;
    }

    public void setCoverView(boolean cover) {
        if (cover) {
            // An alpha of 150 out of 255 makes the cover partly see-through, and disabling
            // typeLayout stops taps from reaching onTypeClicked.
            coverView.getBackground().setAlpha(150);
            coverView.setVisibility(View.VISIBLE);
            typeLayout.setEnabled(false);
        } else {
            typeLayout.setEnabled(true);
            coverView.setVisibility(View.GONE);
        }
    }

    public void setStateText(String state) {
        // A null or empty state keeps the previous text.
        if (!TextUtils.isEmpty(state)) {
            nameView.setText(state);
        }
    }

    public void setImageIconBackgroundColor(int color){
        colorIcon.setBackgroundColor(color);
    }

    /**
     * This takes a boxed Integer, so it overloads View.setBackgroundResource(int) rather than
     * overriding it. A call with a plain int resolves to the View method and sets this layout's
     * own background, and a null argument throws on unboxing.
     */
    public void setBackgroundResource(Integer resId){
        colorIcon.setBackgroundResource(resId);
    }

    public void hideDirectionIcon() {
        ImageRotator.rotateImage(directionIcon, false);
    }

    public void showDirectionIcon() {
        ImageRotator.rotateImage(directionIcon, true);
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface OperateListener {
        void onExpand();
        void onCollapse();
    }
}

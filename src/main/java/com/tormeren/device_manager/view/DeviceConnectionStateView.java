/*
 * A status panel with an icon, a state line, a notice line, an action button and a loading
 * spinner. initAttrs takes the starting icon and texts from the dcsv_ XML attributes. After that,
 * the public setters change each part on its own, and setLoading shows or hides the spinner. Taps
 * on the button go to the listener given to setOnOperateListene.
 */
package com.tormeren.device_manager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormeren.base.ui.BaseLayout;
import com.tormeren.device_manager.R;

public class DeviceConnectionStateView extends BaseLayout {

    private ImageView iconView;
    private TextView stateText, noticeText, actionButton;
    private ProgressBar loadingBar;
    private ActionListener actionListener;

    public DeviceConnectionStateView(Context context) {
        super(context);
    }

    public DeviceConnectionStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceConnectionStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviceConnectionStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_view_device_connection_state;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        iconView = (ImageView) findViewById(R.id.iv_icon_info);
        loadingBar = (ProgressBar) findViewById(R.id.pb_state_loading);
        stateText = (TextView) findViewById(R.id.tv_state);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        actionButton = (TextView) findViewById(R.id.btn_action);


        // Reads the dcsv_ attributes from this view's XML tag. The array is recycled once the
        // values have been copied into the views.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.DeviceConnectionStateView);
        if (array != null) {



            // Uses the disconnected icon when dcsv_icon is absent. Each of the three strings is
            // null when its attribute is absent, which leaves the matching text empty.
            int imageID = array.getResourceId(R.styleable.DeviceConnectionStateView_dcsv_icon, R.drawable.device_ic_device_disconnected);
            String stateTxt = array.getString(R.styleable.DeviceConnectionStateView_dcsv_state);
            String noticeTxt = array.getString(R.styleable.DeviceConnectionStateView_dcsv_notice);
            String actionTxt = array.getString(R.styleable.DeviceConnectionStateView_dcsv_button_text);
            setContent(imageID, stateTxt, noticeTxt, actionTxt);

            array.recycle();

        }
        // The click listener is attached after the attributes are applied, whether or not the
        // attribute array was obtained.
        actionButton.setOnClickListener(v -> onActionClick(v));
    }

    private void onActionClick(View v) {
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    private void setContent(int iconId, String state, String notice, String action) {
        iconView.setImageResource(iconId);
        stateText.setText(state);
        noticeText.setText(notice);
        actionButton.setText(action);
    }

    /**
     * Each setter does nothing when its child view reference is null, so the call is ignored
     * instead of throwing.
     */
    public void setNotice(String notice) {
        if (noticeText != null) {
            noticeText.setText(notice);
        }
    }

    public void setState(String state) {
        if (stateText != null) {
            stateText.setText(state);
        }
    }

    public void setIcon(int id) {
        if (iconView != null) {
            iconView.setImageResource(id);
        }
    }

    public void setAction(String action) {
        if (actionButton != null) {
            actionButton.setText(action);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden spinner takes up no space.
     */
    public void setLoading(boolean loading) {
        if(loadingBar==null)
            return;
        if (loading) {
            loadingBar.setVisibility(VISIBLE);
        } else
            loadingBar.setVisibility(GONE);
    }


    public void setOnOperateListene(ActionListener listener) {
        actionListener = listener;
    }


    public interface ActionListener {
        void onAction();
    }
}

package com.tormeren.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.base.ui.BaseLayout;
import com.tormeren.main.R;

/**
 * A settings row: icon, title, a notice on the right, a red dot and an unread count.
 */
public class OperateView extends BaseLayout {
    private TextView noticeText;
    private TextView messageText;
    private View redDot;

    public OperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_view_operate;
    }

    @Override
    protected void initAttrs(@Nullable AttributeSet attrs) {
        noticeText = findViewById(R.id.tv_notice);
        messageText = findViewById(R.id.tv_message_count);
        redDot = findViewById(R.id.v_red_dot);
        // The attributes are read once here and recycled at the end. A missing ov_title leaves the
        // title empty.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OperateView);
        ((TextView) findViewById(R.id.tv_title)).setText(a.getString(R.styleable.OperateView_ov_title));
        // Zero means ov_icon is unset, and the layout's own icon then stays.
        int icon = a.getResourceId(R.styleable.OperateView_ov_icon, 0);
        if (icon != 0) {
            ((ImageView) findViewById(R.id.iv_icon)).setImageResource(icon);
        }
        a.recycle();
    }

    public void setNotice(String notice) {
        noticeText.setText(notice);
    }

    /**
     * Shows the unread count; none hides it.
     */
    public void setMessageNotice(int count) {
        // The text is updated for every count, but zero or a negative count hides the view.
        messageText.setText(String.valueOf(count));
        messageText.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Back to the plain row: no notice, no count, no dot.
     */
    public void reset() {
        // This calls the public setters, so an override of them also runs on reset.
        noticeText.setText("");
        setMessageNotice(0);
        setRedDotVisible(false);
    }
}

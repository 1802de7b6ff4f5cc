/*
 * A small item made of an icon and a name label. The ktv_icon and ktv_name XML attributes set both
 * when the view is built, and setIcon later swaps only the icon.
 */
package com.tormeren.device_manager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.base.ui.BaseLayout;
import com.tormeren.device_manager.R;

public class KeyboardTestView extends BaseLayout {

    private ImageView iconView;

    private TextView nameText;

    public KeyboardTestView(Context context) {
        super(context);
    }

    public KeyboardTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardTestView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_view_keyboard_test_view;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        iconView = (ImageView) findViewById(R.id.iv_state);
        nameText = (TextView) findViewById(R.id.tv_name);

        final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.KeyboardTestView);
        if (ta != null) {
            // Uses the device_ic_mouse_left_normal image when ktv_icon is absent. The name is null
            // when ktv_name is absent, which leaves the label empty.
            int iconRes = ta.getResourceId(R.styleable.KeyboardTestView_ktv_icon, R.drawable.device_ic_mouse_left_normal);
            String name = ta.getString(R.styleable.KeyboardTestView_ktv_name);

            setIconAndName(iconRes, name);
            // Recycled only after both values have been copied into the views.
            ta.recycle();
        }
    }

    private void setIconAndName(int res, String name) {
        iconView.setImageResource(res);
        nameText.setText(name);
    }

    /**
     * Changes only the icon. The name keeps the value it got from the XML attribute.
     */
    public void setIcon(int res) {
        iconView.setImageResource(res);
    }

}

package com.tormeren.apex_space.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.tormeren.apex_space.util.ColorGradient;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.device_manager.R;

/**
 * 自定义灯光颜色：在色带上选取颜色。传入的 color[0] 为色带位置（0..1），
 * 确定后回传 red/green/blue 与新的 color
 */
public class SpaceHomeSettingLedColorActivity extends BaseToolbarActivity {

    private final ColorGradient gradient = new ColorGradient();
    private float[] colorValues;
    private SeekBar colorBar;
    private View colorView;

    @Override
    protected int getLayoutResId() {
        return R.layout.space_layout_activity_setting_led_color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.space_setting_led_view_color_title);
        colorValues = getIntent().getFloatArrayExtra("color");
        // Without a "color" extra the strip starts at position 0. Only color[0] is read or
        // changed; the other two entries are passed back as they came.
        if (colorValues == null) {
            colorValues = new float[]{0, 0, 0};
        }
        colorBar = findViewById(R.id.sb_color);
        colorView = findViewById(R.id.view_color);
        // The 0..1 position times the bar's max gives the progress; for example, 0.5 with a max of
        // 100 gives 50.
        colorBar.setProgress((int) (colorValues[0] * colorBar.getMax()));
        colorView.setBackgroundColor(gradient.getColorAt(colorValues[0]));
        colorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float cast keeps the fraction; for example, 25 of 100 gives 0.25 instead of
                // 0.
                colorValues[0] = (float) progress / seekBar.getMax();
                colorView.setBackgroundColor(gradient.getColorAt(colorValues[0]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> onConfirmClick());
    }

    private void onConfirmClick() {
        // The color is recomputed from the position, so the returned channels always match the
        // returned position.
        int color = gradient.getColorAt(colorValues[0]);
        Intent intent = new Intent();
        intent.putExtra("red", Color.red(color));
        intent.putExtra("green", Color.green(color));
        intent.putExtra("blue", Color.blue(color));
        intent.putExtra("color", colorValues);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressedSafely();
        }
        // Returning true consumes every menu item, not only the back arrow.
        return true;
    }
}

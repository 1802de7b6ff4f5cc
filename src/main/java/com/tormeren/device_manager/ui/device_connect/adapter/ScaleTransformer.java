/*
 * Fades and shrinks pages by their distance from the centre: the factor f = |(|position| - 1)|
 * sets alpha to f and scale to 0.5 + f / 2.
 */
package com.tormeren.device_manager.ui.device_connect.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ================================================
 * <p>
 * ViewPager 的缩放动画的控制类
 *
 * ================================================
 */

public class ScaleTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Worked values: position 0 gives alpha 1 and scale 1, position 0.5 gives 0.5 and 0.75,
        // and position -1 gives 0 and 0.5.
        page.setAlpha(Math.abs(Math.abs(position) - 1));
        page.setScaleX(0.5f + Math.abs(Math.abs(position) - 1) / 2);
        page.setScaleY(0.5f + Math.abs(Math.abs(position) - 1) / 2);
    }
}

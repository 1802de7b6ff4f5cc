/*
 * Rotates an ImageView 180 degrees around its center over 300 ms, or from 180 back to 0 when reset
 * is true. fillAfter keeps the final angle after the animation ends, and a null view is ignored.
 */
package com.tormeren.apex_space.util;

import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ImageRotator {

    public static void rotateImage(ImageView imageView, boolean reset) {
        if (imageView == null) return;

        float centerXR = imageView.getWidth() / 2f;
        float centerYR = imageView.getHeight() / 2f;

        float startDegree = 0f, endDegree = 180f;
        if (reset) {
            startDegree = 180;
            endDegree = 0;
        }
        RotateAnimation rotateAnim = new RotateAnimation(startDegree, endDegree, centerXR, centerYR);
        rotateAnim.setDuration(300);
        rotateAnim.setFillAfter(true);

        imageView.startAnimation(rotateAnim);
    }
}

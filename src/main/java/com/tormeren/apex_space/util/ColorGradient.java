/*
 * Maps a position in 0..1 to a color on a gradient of eight stops whose first and last colors are
 * the same. getColorAt finds the first stop at or past the position and turns the position into a
 * fraction between that stop and the previous one with inverseLerp. blendColor then mixes the two
 * stop colors channel by channel, always with full alpha.
 */
package com.tormeren.apex_space.util;

import android.graphics.Color;

public class ColorGradient {

    public static final int[] COLORS = new int[]{0xffff0000, 0xffff7f00, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xff8b00ff, 0xffff0000};

    public static final float[] POSITIONS = new float[]{0f, 0.14f, 0.28f, 0.43f, 0.57f, 0.71f, 0.86f, 1f};

    {
        colors = COLORS;
        positions = POSITIONS;
    }

    private int[] colors;
    private float[] positions;

    /**
     * Positions at or above 1 return the last stop, and positions at or below 0 return the first.
     * For example, 0.2 lies between 0.14 and 0.28, giving a fraction of (0.2 - 0.14) / 0.14 ≈
     * 0.43. NaN matches no stop and yields opaque white.
     */
    public int getColorAt(float position) {
        if (position >= 1.0f) {
            return colors[colors.length - 1];
        }
        for (int i = 0; i < positions.length; i++) {
            if (position <= positions[i]) {
                if (i == 0) {
                    return colors[0];
                }
                return blendColor(colors[i - 1], colors[i], inverseLerp(position, positions[i - 1], positions[i]));
            }
        }
        return 0xffffffff;
    }

    public int blendColor(int colorLeft, int colorRight, float fraction) {
        int redLeft = Color.red(colorLeft);
        int blueLeft = Color.blue(colorLeft);
        int greenLeft = Color.green(colorLeft);
        int redRight = Color.red(colorRight);
        int blueRight = Color.blue(colorRight);
        int greenRight = Color.green(colorRight);

        // Adding 0.5 before the int cast rounds each channel to the nearest value instead of
        // truncating it.
        return Color.argb(0XFF,
                (int) (redLeft + ((redRight - redLeft) * fraction + 0.5)),
                (int) (greenLeft + ((greenRight - greenLeft) * fraction + 0.5)),
                (int) (blueLeft + ((blueRight - blueLeft) * fraction + 0.5)));
    }

    public float inverseLerp(float value, float min, float max) {
        return (value - min) / (max - min);
    }
}

package cz.dorvezo.gui.theme;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;

public class TintColorFilter extends ColorMatrixColorFilter {

    /** Matrix used when no tint color is given. */
    static final float[] EQUALITY_MATRIX = new float[] {
            0, 0, 0, 1, 0,
            0, 0, 0, 1, 0,
            0, 0, 0, 1, 0,
            0, 0, 0, 1, 0
    };

    public TintColorFilter(int color) {
        super(getMatrix(color));
    }

    public TintColorFilter(Integer color) {
        // A null color uses EQUALITY_MATRIX, which writes the source alpha into every channel:
        // opaque pixels turn white and transparency is kept.
        super(color == null ? EQUALITY_MATRIX : getMatrix(color));
    }

    // Converts source pixels to grayscale and tints them with the given color.
    public static float[] getMatrix(int color) {

        // Each output channel is (R+G+B)·c/765, so white maps exactly to the tint color and black
        // stays black.
        float r = (float)Color.red(color)   / (3*255);
        float g = (float)Color.green(color) / (3*255);
        float b = (float)Color.blue(color)  / (3*255);

        return new float[] {
                r, r, r, 0, 0,
                g, g, g, 0, 0,
                b, b, b, 0, 0,

                0, 0, 0, (float)Color.alpha(color) / 255, 0
        };
    }
}

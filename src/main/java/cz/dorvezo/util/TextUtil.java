package cz.dorvezo.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Text sizes in px (for TypedValue.COMPLEX_UNIT_PX) and text fitting.
 */
public class TextUtil {

    private static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                AndroidUtil.getResources().getDisplayMetrics());
    }

    public static int getSmallSize() {
        return spToPx(14);
    }

    public static int getMediumSize() {
        return spToPx(18);
    }

    public static int getLargeSize() {
        return spToPx(22);
    }

    /**
     * Sets the largest px size between minSize and maxSize at which the text fits on one line of
     * boxWidth and in boxHeight; minSize when none fits. An empty box leaves the size alone.
     */
    public static void adjustTextViewFontSize(TextView view, int boxWidth, int boxHeight, float minSize, float maxSize) {
        if (boxWidth <= 0 || boxHeight <= 0)
            return;
        String text = view.getText().toString();
        Paint paint = new Paint(view.getPaint());
        float low = minSize, high = maxSize;
        while (high - low > 0.5f) {
            float size = (low + high) / 2;
            paint.setTextSize(size);
            Paint.FontMetrics fm = paint.getFontMetrics();
            if (paint.measureText(text) <= boxWidth && fm.descent - fm.ascent <= boxHeight)
                low = size;
            else
                high = size;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    /**
     * Gives the buttons of a shown dialog the small text size.
     */
    public static void updateTextSizeButton(AlertDialog dialog) {
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null)
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallSize());
        }
    }
}

/*
 * Draws a bitmap clipped to a rounded rectangle whose corner radius is a percentage of the bounds'
 * average side. Each draw paints a rounded mask into an offscreen bitmap the size of the canvas,
 * draws the scaled source over it with SRC_IN so that only pixels inside the mask remain, and then
 * copies the result onto the canvas. Alpha and colour filter are stored by the setters and applied
 * during that pass.
 */
package cz.dorvezo.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import cz.dorvezo.content.URL;

public class RoundedBitmapDrawable extends Drawable {

    protected Bitmap mBitmap;

    protected float mRadius;

    protected int mAlpha = 0xFF;
    protected ColorFilter mColorFilter;

    public RoundedBitmapDrawable(Bitmap bitmap, float radius) {
        mBitmap = bitmap;
        mRadius = radius;
    }

    public RoundedBitmapDrawable(URL url, float radius) {
        mBitmap = url.asBitmap();
        mRadius = radius;
    }

    private void correctAspectRatio(
            final Rect bounds, int bitmapWidth, int bitmapHeight) {
        // A zero side leaves the bounds unchanged rather than dividing by it.
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return;
        }
        Rect newBounds = new Rect(bounds);
        // Stretches the bounds along the bitmap's longer side to keep its aspect ratio, then
        // centres them over the original. For 100x100 bounds and a 200x100 bitmap, the width
        // becomes 2 * 100 = 200 and the offset is (100 - 200) / 2 = -50, giving a horizontal span
        // from -50 to 150.
        if (bitmapWidth > bitmapHeight) {
            bounds.right = bounds.left
                + (int)(bitmapWidth / (float)bitmapHeight * (bounds.bottom - bounds.top));
        } else {
            bounds.bottom = bounds.top
            + (int)(bitmapHeight / (float)bitmapWidth * (bounds.right - bounds.left));
        }
        bounds.offset(
                (newBounds.width() - bounds.width()) / 2,
                (newBounds.height() - bounds.height()) / 2);
    }

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = copyBounds();
        Bitmap source = mBitmap;

        // Create an empty bitmap of the canvas size.
        Bitmap rounded = Bitmap.createBitmap(
                canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(rounded);

        correctAspectRatio(bounds, source.getWidth(), source.getHeight());

        Paint paint = new Paint();

        // radius from percent.
        float radius = (mRadius / 100f) *
            (bounds.right - bounds.left + bounds.bottom - bounds.top) / 2f;

        // The radius above uses the corrected bounds: with mRadius 10 and 200x100 bounds it is 0.1
        // * 300 / 2 = 15 pixels.
        paint.setAntiAlias(true);
        targetCanvas.drawARGB(0, 0, 0, 0);
        // The mask carries the alpha from setAlpha, and SRC_IN multiplies the bitmap by it; this
        // is why the paint is reset to full alpha before the final copy, so alpha is not applied
        // twice.
        paint.setARGB(mAlpha, 0, 0, 0);
        targetCanvas.drawRoundRect(new RectF(bounds), radius, radius, paint);

        paint.setColorFilter(mColorFilter);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap scaled = Bitmap.createScaledBitmap(
                source, bounds.width(), bounds.height(), true);
        targetCanvas.drawBitmap(
                scaled, bounds.left, bounds.top, paint);

        paint.setXfermode(null);
        paint.setColorFilter(null);
        paint.setAlpha(0xFF);
        canvas.drawBitmap(rounded, 0, 0, paint);
    }

    /**
     * @param radius radius of rounded corner as percentage of (width+height)/2
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    /**
     * @return radius of rounded corner as percentage of (width+height)/2
     */
    public float getRadius() {
        return mRadius;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mColorFilter = cf;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the rounded rectangle stay
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}

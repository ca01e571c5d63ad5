/*
 * Shows an image either as a plain rectangle or clipped to a circle. setImageShape stores the
 * shape and redraws; for a circle, onDraw rebuilds the clip path from the current size on every
 * frame before ImageView draws.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a rectangle (default) or clipped to the largest centred circle.
 */
public class AudienceImageView extends ImageView {

    public enum ImageShape {
        Circle, Rectangle
    }

    private ImageShape mImageShape = ImageShape.Rectangle;
    private final Path mClip = new Path();

    public AudienceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageShape(ImageShape shape) {
        mImageShape = shape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImageShape == ImageShape.Circle) {
            mClip.reset();
            // A 200 × 100 view gives a circle centred at (100, 50) with radius 50.
            mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(mClip);
        }
        super.onDraw(canvas);
    }
}

/*
 * Shows a bitmap with a transparent circular hole through its centre. setImageBitmap keeps the
 * bitmap and prepares a Canvas over it and a CLEAR paint. onDraw then erases a circle into that
 * bitmap and draws it unscaled at the view origin.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskView extends ImageView {

	private Bitmap mBitmap;
	private Canvas mBitmapCanvas;
	private Paint mTransparentPaint;

	public MaskView(Context context) {
		super(context);
	}
	
	public MaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
            // no bitmap source
            return;
        }
		if (mBitmapCanvas == null) {
			// image was not set through setImageBitmap, so there is no bitmap to cut
			super.onDraw(canvas);
			return;
		}
		
		// The circle is centred in the view, with a radius of half the view width. A 200x300 view
		// clears a disc of radius 100 at (100,150), counted in bitmap pixels. The erase writes
		// into the caller's bitmap itself.
		mBitmapCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mTransparentPaint);
		
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		mBitmap = bitmap;
		
		update();
	}
	
	private void update() {
		// A Canvas over a bitmap needs a mutable bitmap; an immutable one makes this constructor
		// throw.
		mBitmapCanvas = new Canvas(mBitmap);
		mTransparentPaint = new Paint();
		mTransparentPaint.setColor(Color.TRANSPARENT);
		mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}

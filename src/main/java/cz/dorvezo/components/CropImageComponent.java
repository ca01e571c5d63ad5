/*
 * Draws a square yellow crop frame over the view. The user moves it by dragging inside it and
 * resizes it by dragging a corner. Touches go to a GestureDetector, whose onScroll callback picks
 * the drag target with getScrollType and changes the shared centre and size fields. It then asks
 * the ScaledImageView whether both new corners still lie on the image, restoring the previous
 * frame if not. The crop getters report the frame's top-left corner and side in this view's
 * pixels.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CropImageComponent extends View implements GestureDetector.OnGestureListener {
	private int mWidth;

	private int mHeight;

	private GestureDetector mGestureDetector;

	private ScaledImageView mScaledImageView;

	/**
	 * Centre of the frame, not its corner; getCropX and getCropY derive the corner by subtracting
	 * half the side.
	 */
	private int mX;

	private int mY;

	/**
	 * Stays set until the first onDraw, which sizes the frame from the view's dimensions because
	 * they are unknown in the constructors.
	 */
	private boolean mFirst = true;

	private enum ScrollType {
		NO, LEFTTOP, RIGHTTOP, LEFTBOTTOM, RIGHTBOTTOM, LEFT, RIGHT, TOP, BOTTOM, INSIDE
	}

	public CropImageComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropImageComponent(Context context) {
		super(context);
		init();
	}

	public int getCropWidth() {
		return mWidth;
	}

	public int getCropHeight() {
		return mHeight;
	}

	public int getCropX() {
		return mX - (mWidth / 2);
	}

	public int getCropY() {
		return mY - (mHeight / 2);
	}

	private void init() {
		mGestureDetector = new GestureDetector(getContext(), this);
	}

	/**
	 * Must be called before the user drags, since onScroll uses this view without a null check.
	 */
	public void setScaledImageView(ScaledImageView scaledImageView) {
		mScaledImageView = scaledImageView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFirst) {
			// first draw
			mFirst = false;

			// Example: an 800x600 view gets a 400x400 frame centred at (400, 300).
			mWidth = getWidth() / 2;
			mHeight = mWidth;
			mX = mWidth;
			mY = getHeight() / 2;
		}

		Paint paint = new Paint();
		paint.setStrokeWidth(5);
		paint.setARGB(255, 255, 255, 0);

		float w2 = ((float) mWidth) / 2;
		float h2 = ((float) mHeight) / 2;
		float top = mY - h2;
		float bottom = top + mHeight;
		float left = mX - w2;
		float right = left + mWidth;
		canvas.drawLine(left, top, right, top, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(right, top, right, bottom, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers, whatever the spec mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	/**
	 * The 3600 limit is a squared distance of 60 px and applies to every corner. The nearest
	 * corner within that limit is picked.
	 */
	private ScrollType getScrollType(float x, float y) {
		float w2 = ((float) mWidth) / 2;
		float h2 = ((float) mHeight) / 2;
		float top = mY - h2;
		float bottom = top + mHeight;
		float left = mX - w2;
		float right = left + mWidth;

		ScrollType result = ScrollType.NO;
		float distanceLast = distance2(x, y, left, top);
		if (distanceLast <= 3600) {
			result = ScrollType.LEFTTOP;
		} else {
			// Caps the best distance at the limit, so later corners must also fall within it.
			distanceLast = 3600;
		}

		float distance = distance2(x, y, right, top);
		// Later corners need a strictly smaller distance, so a tie keeps the corner checked first.
		if (distance < distanceLast) {
			result = ScrollType.RIGHTTOP;
			distanceLast = distance;
		}

		distance = distance2(x, y, left, bottom);
		if (distance < distanceLast) {
			result = ScrollType.LEFTBOTTOM;
			distanceLast = distance;
		}

		distance = distance2(x, y, right, bottom);
		if (distance < distanceLast) {
			result = ScrollType.RIGHTBOTTOM;
		}

		// Corners win over the interior, so a press near a corner inside the frame resizes rather
		// than moves.
		if (result != ScrollType.NO) {
			return result;
		}

		if (isInside(x, y)) {
			return ScrollType.INSIDE;
		}

		return result;
	}

	private boolean isInside(float x, float y) {
		int w2 = mWidth / 2;
		int h2 = mHeight / 2;

		if (x < mX - w2) {
			return false;
		}

		if (x > mX + w2) {
			return false;
		}

		if (y < mY - h2) {
			return false;
		}

		if (y > mY + h2) {
			return false;
		}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		ScrollType type = getScrollType(e2.getX(), e2.getY());

		// Halving lets a corner drag move the centre by half the finger distance while the side
		// grows by the full distance, which keeps the opposite corner fixed. Example: dragging the
		// top-left corner 10 px left gives distanceX 10, so mX drops by 5 and mWidth grows by 10,
		// leaving the right edge in place.
		distanceX /= 2;
		distanceY /= 2;

		int tempX = mX;
		int tempY = mY;
		int tempW = mWidth;
		int tempH = mWidth;

		switch (type) {
			case INSIDE:
				// Doubling undoes the halving, so a move follows the finger one to one.
				mX -= distanceX * 2;
				mY -= distanceY * 2;
			break;

			case LEFTTOP:
				mX -= distanceX;
				mY -= distanceY;
				mWidth += distanceX * 2;
				mHeight += distanceY * 2;
			break;

			case RIGHTTOP:
				mX -= distanceX;
				mY -= distanceY;
				mWidth -= distanceX * 2;
				mHeight += distanceY * 2;
			break;

			case RIGHTBOTTOM:
				mX -= distanceX;
				mY -= distanceY;
				mWidth -= distanceX * 2;
				mHeight -= distanceY * 2;
			break;

			case LEFTBOTTOM:
				mX -= distanceX;
				mY -= distanceY;
				mWidth += distanceX * 2;
				mHeight -= distanceY * 2;
			break;

			// A drag that hits neither a corner nor the frame changes nothing but is still
			// consumed.
			default:
			return true;
		}
		// Averages the two sides to keep the frame square; for example, 200 and 210 become 205.
		mWidth = mHeight = (mWidth + mHeight) / 2;

		Point topLeft = new Point();
		Point bottomRight = new Point();
		topLeft.x = mX - mWidth / 2;
		bottomRight.x = mX + mWidth / 2;

		topLeft.y = mY - mHeight / 2;
		bottomRight.y = mY + mHeight / 2;

		// Maps both corners into image coordinates so the check below can test them against the
		// image bounds.
		mScaledImageView.transformScreenToScaledImage(topLeft);
		mScaledImageView.transformScreenToScaledImage(bottomRight);

		if (mWidth >= 30 && mScaledImageView.isInside(topLeft)
				&& mScaledImageView.isInside(bottomRight)) {
			invalidate();
		} else {
			// Restores the values saved before the switch, so a rejected drag leaves the last
			// drawn frame unchanged.
			mWidth = tempW;
			mHeight = tempH;
			mX = tempX;
			mY = tempY;
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return false;
	}

	private float distance2(float x1, float y1, float x2, float y2) {
		x1 = x1 - x2;
		y1 = y1 - y2;
		return x1 * x1 + y1 * y1;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the down event, so the view keeps receiving the move events that
		// produce onScroll.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}

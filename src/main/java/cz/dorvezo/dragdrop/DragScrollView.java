package cz.dorvezo.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**Scroll view whose touch scrolling can be switched off*/
public class DragScrollView extends ScrollView {

	/**Whether touch scrolling is enabled*/
	private boolean mIsScrollable = true;
	/**Current scroll Y*/
	private int mPositionY = 0;
	
	public DragScrollView(Context context) {
		super(context);
	}
	
	public DragScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When not scrollable, touches are neither handled nor intercepted, so children keep the
		// gesture during a drag.
		if (mIsScrollable) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	/**Get Scroll position when it scrolling and set it to mPositionY*/
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// Tracks the latest scroll Y.
		mPositionY = y;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsScrollable) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	public boolean isScrollable() {
		return mIsScrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.mIsScrollable = scrollable;
	}

	public int getPositionY() {
		return mPositionY;
	}

	public void setPositionY(int positionY) {
		// Stores the value only; the view does not scroll.
		this.mPositionY = positionY;
	}

}

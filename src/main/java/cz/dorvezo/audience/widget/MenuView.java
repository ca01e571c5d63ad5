package cz.dorvezo.audience.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the left menu (mContent) and an optional right menu (mRightContent) in the same rectangle,
 * narrowed by mWidthOffset. Positions are codes 0 = left menu, 1 = content, 2 = right menu, all
 * measured against a content view passed in.
 */
public class MenuView extends ViewGroup {
	
	@SuppressWarnings("unused")
	private static final String TAG = "MenuView";
	
	private View mContent;
	private View mRightContent;
	
	private int mWidthOffset;
	
	private int mMarginThreshold;

    private final Paint mFadePaint = new Paint();

	private Drawable mShadowDrawable;
	private Drawable mRightShadowDrawable;
	private int mShadowWidth;
	private float mFadeDegree;

	private boolean mChildrenEnabled;
	private boolean mFadeEnabled;

    private static final int MARGIN_THRESHOLD = 50;

	public MenuView(Context context) {
		this(context, null);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 50dp in pixels for this display, e.g. 100px at density 2.0. The setter below takes raw
		// pixels.
		mMarginThreshold = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MARGIN_THRESHOLD, 
				getResources().getDisplayMetrics());
	}
	
	public void setWidthOffset(int widthOffset) {
		mWidthOffset = widthOffset;
		requestLayout();
	}
	
	public void setMarginThreshold(int marginThreshold) {
		mMarginThreshold = marginThreshold;
	}
	
	public int getMarginThreshold() {
		return mMarginThreshold;
	}
	
	/**
	 * Zero until mContent has been laid out.
	 */
	public int getMenuWidth() {
		return mContent.getWidth();
	}
	
	public void setContent(View v) {
		if (mContent != null)
			removeView(mContent);
		mContent = v;
		addView(mContent);
	}
	
	public View getContent() {
		return mContent;
	}

	public void setRightContent(View v) {
		if (mRightContent != null)
			removeView(mRightContent);
		mRightContent = v;
		addView(mRightContent);
	}

	public View getRightContent() {
		return mRightContent;
	}
	
	public void setChildrenEnabled(boolean enabled) {
		mChildrenEnabled = enabled;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With children disabled, every touch is intercepted and consumed here, so no child
		// receives it.
		return !mChildrenEnabled ? true : super.onInterceptTouchEvent(ev);
	}
	
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
		return !mChildrenEnabled ? true : super.onTouchEvent(event);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// mContent must be set before layout. Both menus share one rectangle anchored at the left,
		// e.g. 1080 wide with offset 200 gives 0..880.
		mContent.layout(0, 0, width - mWidthOffset, height);
		
		if (mRightContent != null) {
			mRightContent.layout(0, 0, width - mWidthOffset, height);
		}
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		
		// Children are measured against the width left after the offset.
		int contentWidth = getChildMeasureSpec(widthMeasureSpec, 0, width - mWidthOffset);
		int contentHeight = getChildMeasureSpec(heightMeasureSpec, 0, height);
		mContent.measure(contentWidth, contentHeight);

		if (mRightContent != null)
			mRightContent.measure(contentWidth, contentHeight);
	}
	
	public void setShadowDrawable(Drawable shadow) {
		mShadowDrawable = shadow;
		invalidate();
	}
	
	public void setRightShadowDrawable(Drawable shadow) {
		mRightShadowDrawable = shadow;
		invalidate();
	}

	public void setShadowWidth(int shadowWidth) {
		mShadowWidth = shadowWidth;
		invalidate();
	}
	
	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}
	
	public void setFadeDegree(float degree) {
		// Both ends are accepted.
		if (degree > 1.0f || degree < 0.0f)
			throw new IllegalStateException("The MenuFadeDegree must be between 0.0f and 1.0f");
		mFadeDegree = degree;
	}
	
    /**
     * Scroll the menu to the given x and y coordinates. The value of x and y
     * should be between the boundaries of {@link #getAbsLeftBound(View)} and
     * {@link #getAbsRightBound(View)}
     * 
     * @param content the content view whose menu will be scrolled.
     * @param x The absolute value for the x coordinate.
     * @param y The absolute value for the y coordinate
     */
    public void scrollMenuTo(View content, int x, int y) {
    	// mRightContent may be null. When x equals the content's left edge,
    	// both menus are hidden.
    	mContent.setVisibility(x >= content.getLeft() ? View.INVISIBLE : View.VISIBLE);
    	if (mRightContent != null)
    		mRightContent.setVisibility(x <= content.getLeft() ? View.INVISIBLE : View.VISIBLE);
		// The whole view is hidden only when x is exactly 0.
		int vis = x != 0 ? View.VISIBLE : View.INVISIBLE;

		// Scrolling by getMenuWidth() - getWidth() (minus the offset) pushes the shared rectangle
		// right. E.g. width 1080 and offset 200 scroll to -200, so the right menu spans 200..1080.
		if (x <= content.getLeft())
			scrollTo(0, y);
		else
			scrollTo(getMenuWidth() - getWidth(), y);

    	setVisibility(vis);
    }
    
    /**
     * Get the menu left coorindate for the specified content and menu visibility.
     * 
     * @param content the content view whose menu will be scrolled.
     * @param menuVisibility The visibility of the menu.
     * @return The menu left coordinate for the specified content and menu visibility. 
     */
    public int getMenuLeft(View content, int menuVisibility) {
    	switch (menuVisibility) {
    	case 0: // menu showing
            return content.getLeft() - getMenuWidth();
    	case 2: // right menu showing
    		return content.getLeft() + getMenuWidth();
        default: // content showing
            return content.getLeft();
    	}
    }
    
    /**
     * Get the left bound when the menu is completely visible.
     * 
     * @param content the content view whose menu will be scrolled.
     * @return The left bound when the menu is completely visible.
     */
    public int getAbsLeftBound(View content) {
    	return content.getLeft() - getMenuWidth();
    }
    
    /**
     * Get the right bound when the menu is completely visible.
     * 
     * @param content the content view whose menu will be scrolled.
     * @return The right bound when the menu is completely visible.
     */
    public int getAbsRightBound(View content) {
    	return content.getLeft() + getMenuWidth();
    }
    
    /**
     * Detect if a touch is in the allowable margin.
     * 
     * @param content The content view that determines the current margin.
     * @param x The x coordinate of the touch.
     * @return True if the touch is in the margin; false otherwise.
     */
    public boolean marginTouchAllowed(View content, int x) {
        final int left = content.getLeft();
        final int right = content.getRight();
        // Inclusive strips at both content edges; e.g. left 0, right 1080, threshold 100 allows x
        // in 0..100 or 980..1080.
        return (x >= left && x <= left + mMarginThreshold)
                || (x <= right && x >= right - mMarginThreshold);
    }

    /**
     * Detect if a touch is in a quick-touch-return area when the menu is
     * currently showing.
     * 
     * @param content
     *            The content view that determines the current margin.
     * @param currentItem
     *            The current visibility of the slider
     * @param x
     *            The x coordinate of the touch.
     * @return True if the touch is in an allowable area; false otherwise.
     */
    public boolean menuOpenTouchAllowed(View content, int currentItem, float x) {
        return menuTouchInQuickReturn(content, currentItem, x);
    }

    /**
     * Detect if a touch is in a quick-touch-return area when the menu is
     * currently showing.
     * 
     * @param content The content view that determines the current margin.
     * @param currentItem The current visibility of the slider
     * @param x The x coordinate of the touch.
     * @return True if the touch is in an allowable area; false otherwise.
     */
    public boolean menuTouchInQuickReturn(View content, int currentItem, float x) {
        // Touches on the content while a menu is open count as quick return. Position 1 never
        // does.
        switch (currentItem) {
        case 0: // menu showing
            return x >= content.getLeft();
        case 2: // right menu showing
            return x <= content.getRight();
        default:
            return false;
        }
    }
    
    /**
     * Draw the shadow associated with the slider movement.
     * 
     * @param canvas The canvas being drawn to.
     * @param content The content view that determines the current content.
     */
    public void drawShadow(View content, Canvas canvas) {
        // Without the left shadow or a positive width, the right shadow is skipped too.
        if (mShadowDrawable == null || mShadowWidth <= 0)
        	return;
        
        if (mRightShadowDrawable != null) {
            final int right = content.getRight();
            mRightShadowDrawable.setBounds(right, 0, 
            		right + mShadowWidth, getHeight());
            mRightShadowDrawable.draw(canvas);
        }
        
        // The left shadow sits just outside the content's left edge, and the right shadow just
        // outside its right edge.
        final int left = content.getLeft() - mShadowWidth;
        mShadowDrawable.setBounds(left, 0, 
        		left + mShadowWidth, getHeight());
        mShadowDrawable.draw(canvas);
    }
    
    /**
     * Draw the fade associated with the slider movement.
     * 
     * @param canvas The canvas being drawn to.
     * @param content The content view that determines the current content.
     * @param percentOpen The percentage that the menu is open.
     */
    public void drawFade(View content, Canvas canvas, float percentOpen) {
    	// mFadeDegree starts at 0, so nothing is visible until setFadeDegree is called.
    	if (!mFadeEnabled)
    		return;
    	
        // Darkest when closed, clear when fully open; e.g. degree 0.5 and percentOpen 0.4 give
        // 0.5*255*0.6 = 76.
        final int alpha = (int) (mFadeDegree * 255 * Math.abs(1 - percentOpen));
        mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
        canvas.drawRect(content.getLeft() - getMenuWidth(), 0, content.getLeft(),
        		getHeight(), mFadePaint);
        canvas.drawRect(content.getRight(), 0, content.getRight() + getMenuWidth(),
        		getHeight(), mFadePaint);
    }
    
}

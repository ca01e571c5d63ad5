/*
 * Hosts a side-menu layout: a MenuView stacked beneath a ContentView inside this frame, linked so
 * the content can slide to reveal a left or right menu. Positions 0, 1 and 2 mean left menu open,
 * content shown and right menu open. Page changes from the ContentView are turned into
 * OnSlideListener calls, and the current position is saved and restored with the view state.
 * attachToActivity moves an activity's existing view under this slider, and most setters forward
 * to either the MenuView or the ContentView.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

import cz.dorvezo.gui.Activity;

public class SliderView extends FrameLayout {
	
	@SuppressWarnings("unused")
	private static final String TAG = "SliderView";
	
	/**
	 * Styles for attachToActivity. SLIDING_WINDOW wraps the decor view's first child, while
	 * SLIDING_CONTENT wraps only the first child of the android.R.id.content frame.
	 */
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	
	private ContentView mContentView;
	private MenuView mMenuView;

	private boolean mActionbarOverlay = false;
	private OnSlideListener mSlideListener;

	public SliderView(Context context) {
	    this(context, null);
	}

	public SliderView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public SliderView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
	    // Set up the MenuView
	    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    // The MenuView is added before the ContentView, so the frame draws it first and the
	    // content sits on top of it.
	    mMenuView = new MenuView(context);
	    addView(mMenuView, params);
	    
	    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
	            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    
	    // Set up the ContentView
	    mContentView = new ContentView(context);
	    addView(mContentView, contentParams);
	    
	    // Link the views together
	    mContentView.setDorvezoMenuView(mMenuView);
	  
	    // Set up the view state listener
		mContentView.setOnPageChangeListener(new ContentView.OnPageChangeListener() {
			public static final int POSITION_CLOSE = 1;
			public static final int POSITION_OPEN = 0;
			public static final int POSITION_RIGHT_OPEN = 2;
				
			@Override
			public void onPageSelected(int position) {
				// Both the left (0) and right (2) open positions report onOpen, so a listener
				// cannot tell them apart. Position 1 reports onClose, and nothing is sent when no
				// listener is set.
				if (position == POSITION_OPEN && mSlideListener != null)
					mSlideListener.onOpen();
				else if (position == POSITION_CLOSE && mSlideListener != null)
					mSlideListener.onClose();
				else if (position == POSITION_RIGHT_OPEN && mSlideListener != null)
					mSlideListener.onOpen();
			}
			
			// Scroll progress is ignored; only onPageSelected is forwarded.
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
		});
	}
	
	/**
	 * Builds the slider and at once reparents the activity's views under it, so the activity must
	 * already have a view in the container being wrapped.
	 */
	public SliderView(Activity activity, int slideStyle) {
		this(activity, null);
		attachToActivity(activity, slideStyle);
	}
	
	public void attachToActivity(Activity activity, int slideStyle) {
		attachToActivity(activity, slideStyle, false);
	}
	
	public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
		if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) 
			throw new IllegalArgumentException("slideStyle must be either SLIDING_WINDOW or SLIDING_CONTENT");
		
		if (getParent() != null)
			throw new IllegalStateException("This DorvezoSliderView appears to already be attached");
		
		// Get the window background
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		// The theme's windowBackground resource id is read before any reparenting so it can be
		// moved onto the wrapped view. It is 0 when the theme defines none, and
		// setBackgroundResource(0) clears the background.
		int background = a.getResourceId(0, 0);
		a.recycle();
		
		switch (slideStyle) {
		case SLIDING_WINDOW:
			mActionbarOverlay = false;
			// In window mode the decor view's first child is swapped out for this slider and
			// becomes the sliding content. The overlay flag is always false here, so system window
			// insets are applied as padding.
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);

			// Give the decor child the window background
			decorChild.setBackgroundResource(background);

			// Replace the DecorView's child with the slider
			decor.removeView(decorChild);
			// The child is removed before the slider is added and before it is passed to
			// setContentView, because a view that has a parent cannot be added to another parent.
			decor.addView(this);

			setContentView(decorChild);

			break;
        case SLIDING_CONTENT:
        	// Only content mode honours the actionbarOverlay argument; when it is true,
        	// fitSystemWindows leaves the padding untouched.
        	mActionbarOverlay = actionbarOverlay;
        	ViewGroup contentFrame = (ViewGroup) activity.findViewById(android.R.id.content);
        	View content = contentFrame.getChildAt(0);
        	contentFrame.removeView(content);
        	contentFrame.addView(this);

        	setContentView(content);

        	// Give the content the window background if it has none
        	if (content.getBackground() == null) {
        		content.setBackgroundResource(background);
        	}

        	break;
		}
	}
	
	/**
	 * Inflating with a null parent means the layout root's own layout_ attributes are not applied.
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		setContentView(inflater.inflate(layoutResID, null));
	}
	
	/**
	 * Setting content also moves to position 1 with animation, so any open menu is closed.
	 */
	public void setContentView(View view) {
		mContentView.setContent(view);
		showContent();
	}
	
	public View getContentView() {
		return mContentView.getContent();
	}
	
	public void setMenu(int layoutResId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		setMenu(inflater.inflate(layoutResId, null));
	}
	
	public void setMenu(View view) {
		mMenuView.setContent(view);
	}
	
	public View getMenu() {
		return mMenuView.getContent();
	}
	
	public void setRightMenu(int layoutResId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		setRightMenu(inflater.inflate(layoutResId, null));
	}

	public void setRightMenu(View view) {
		mMenuView.setRightContent(view);
	}

	public View getRightMenu() {
		return mMenuView.getRightContent();
	}

	public void setSlidingEnabled(boolean enabled) {
		mContentView.setSlidingEnabled(enabled);
	}
	
	public boolean isSlidingEnabled() {
		return mContentView.isSlidingEnabled();
	}
	
	/**
	 * Still mode disables sliding, unlinks the menu from the content and forces position 1.
	 * Turning it off returns to position 1 first, then relinks the menu and re-enables sliding.
	 */
	public void setStillEnabled(boolean enabled) {
		if (enabled) {
			setSlidingEnabled(false);
			mContentView.setDorvezoMenuView(null);
			mContentView.setCurrentItem(1);
		} else {
			mContentView.setCurrentItem(1);
			mContentView.setDorvezoMenuView(mMenuView);
			setSlidingEnabled(true);
		}
	}

    public void showMenu() {
        showMenu(true);
    }

	public void showMenu(boolean animate) {
        mContentView.setCurrentItem(0, animate);
	}

    public void showRightMenu() {
        showRightMenu(true);
    }

	public void showRightMenu(boolean animate) {
	    mContentView.setCurrentItem(2, animate);
	}

	public void showContent() {
        showContent(true);
	}

	public void showContent(boolean animate) {
	    mContentView.setCurrentItem(1, animate);
	}

	public void toggle() {
        toggle(true);
	}

	/**
	 * Any open menu, left or right, leads to showContent; only from position 1 does toggle open
	 * the left menu.
	 */
	public void toggle(boolean animate) {
		if (isMenuShowing())
			showContent(animate);
		else
			showMenu(animate);
	}

	// Items: 0 = menu open, 1 = content, 2 = right menu open
	public boolean isMenuShowing() {
		return mContentView.getCurrentItem() == 0
				|| mContentView.getCurrentItem() == 2;
	}

    public boolean isRightMenuShowing() {
        return mContentView.getCurrentItem() == 2;
    }
	
	public int getMenuOffset() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) 
				mMenuView.getLayoutParams();
		return params.rightMargin;
	}
	
	/**
	 * The offset narrows the menu children: MenuView lays them out at its own width minus this
	 * value.
	 */
	public void setMenuOffset(int i) {
		mMenuView.setWidthOffset(i);
	}
	
	public void setMenuOffsetRes(int resDimenId) {
		setMenuOffset((int) getContext().getResources().getDimension(resDimenId));
	}
	
	public void setContentOffset(int i) {
		mContentView.setContentOffset(i);
	}
	
	public void setContentOffsetRes(int resDimenId) {
		setContentOffset((int) getContext().getResources().getDimension(resDimenId));
	}

	/**
	 * Reads the display width through Display.getSize via reflection, falling back to the
	 * deprecated getWidth if the call fails. It then sets the menu offset to the display width
	 * minus menuWidth: a 1080-pixel display and a 720-pixel menu give an offset of 360.
	 */
	@SuppressWarnings("deprecation")
	public void setMenuWidth(int menuWidth) {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayWidth = 0;
		try {
			Class<?>[] parameterTypes = {
					Point.class
			};
			
            Point point = new Point();
            Method method = Display.class.getMethod("getSize", parameterTypes);
            method.invoke(display, point);
            displayWidth = point.x;

        } catch (Exception e) {
            displayWidth = display.getWidth();
        }

		setMenuOffset(displayWidth - menuWidth);
	}

	public void setMenuWidthRes(int resDimenId) {
		setMenuWidth((int) getContext().getResources().getDimension(resDimenId));
	}

	public int getTouchmodeMarginThreshold() {
		return mMenuView.getMarginThreshold();
	}
	
	public void setTouchmodeMarginThreshold(int threshold) {
		mMenuView.setMarginThreshold(threshold);
	}
	
	public void setShadowDrawable(int drawableId) {
		setShadowDrawable(getContext().getResources().getDrawable(drawableId));
	}
	
	public void setShadowDrawable(Drawable shadow) {
		mMenuView.setShadowDrawable(shadow);
	}
	
	public void setRightShadowDrawable(int drawableId) {
		setRightShadowDrawable(getContext().getResources().getDrawable(drawableId));
	}

	public void setRightShadowDrawable(Drawable shadow) {
		mMenuView.setRightShadowDrawable(shadow);
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth((int) getResources().getDimension(resId));
	}
	
	public void setShadowWidth(int shadowWidth) {
		mMenuView.setShadowWidth(shadowWidth);
	}
	
	public void setFadeEnabled(boolean enabled) {
		mMenuView.setFadeEnabled(enabled);
	}
	
	public void setFadeDegree(float degree) {
		mMenuView.setFadeDegree(degree);
	}
	
	public void addIgnoredView(View v) {
		mContentView.addIgnoredView(v);
	}
	
	public void removeIgnoredView(View v) {
		mContentView.removeIgnoredView(v);
	}
	
	public void clearIgnoredViews() {
		mContentView.clearIgnoredViews();
	}
	
	public void setOnSlideListener(OnSlideListener listener) {
		this.mSlideListener = listener;
	}
	
	public void setOnSlideOpenedListener(OnSlideOpenedListener listener) {
		mContentView.setOnSlideOpenedListener(listener);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// Besides the superclass state, only the current position (0, 1 or 2) is saved.
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, mContentView.getCurrentItem());
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState; restoring passes only the
		// saved position to setCurrentItem.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		mContentView.setCurrentItem(ss.getItem());
	}
	
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		int leftPadding = insets.left;
		int rightPadding = insets.right;
		int topPadding = insets.top;
		int bottomPadding = insets.bottom;
		
		// With actionbar overlay on, the insets are not applied as padding. The insets are
		// consumed either way by returning true.
		if (!mActionbarOverlay) {
			this.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		}
		
		return true;
	}
	
	/**
	 * Receives open and close notifications from the page change listener; onOpen fires for either
	 * menu.
	 */
	public interface OnSlideListener {

		public void onOpen();
		
		public void onClose();
		
	}
	
	/**
	 * Callbacks registered through setOnSlideOpenedListener are handed straight to the
	 * ContentView, separate from OnSlideListener.
	 */
	public interface OnSlideOpenedListener {

		public void onOpened();

		public void onClosed();

	}
	
	/**
	 * Carries the current position through the view state parcel.
	 */
	public static class SavedState extends BaseSavedState {
		
		private final int mItem;
		
		public SavedState(Parcelable superState, int item) {
			super(superState);
			mItem = item;
		}
		
		/**
		 * Reads fields in the order writeToParcel writes them: superclass state first, then the
		 * position int.
		 */
		private SavedState(Parcel in) {
			super(in);
			mItem = in.readInt();
		}
		
		public int getItem() {
			return mItem;
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(mItem);
		}
		
		/**
		 * Required by Parcelable so the framework can rebuild a SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
	}
	
}

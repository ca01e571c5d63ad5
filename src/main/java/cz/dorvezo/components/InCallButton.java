/*
 * A checkable, fixed-size call-control button built from three children in a FrameLayout: an LED
 * image at the top left, an icon in the centre and a single-line, auto-fitting label at the
 * bottom. Callers register active and inactive drawable sets with addState. setChecked and toggle
 * switch between these sets through setStateDrawable, which also sets the label colour. onMeasure
 * sizes the button from the screen or application size rather than from the parent, and onLayout
 * arranges the children within that size.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.Util;

public class InCallButton extends FrameLayout implements Checkable {

	public final static int STATE_INACTIVE = 0;
	public final static int STATE_ACTIVE = 1;
	
	/**
	 * Positions in the drawable arrays passed to addState; setStateDrawable reads all three, so
	 * each array needs at least three entries.
	 */
	public final static int BACKGROUND_DRAWABLE_INDEX = 0;
	public final static int LED_DRAWABLE_INDEX = 1;
	public final static int ICON_DRAWABLE_INDEX = 2;
	
	private ImageView mViewLED;
	private ImageView mImageViewIcon;
	private AutoAdjustFontTextView mTextViewText;
	/**
	 * Size chosen by the last onMeasure; onLayout uses it instead of the bounds it is given.
	 */
	private int width;
	private int height;
	private boolean mChecked;
	private boolean mCheckable;
	private Drawable[] mActiveDrawables;
	private Drawable[] mInactiveDrawables;
	
	public InCallButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public InCallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public InCallButton(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		Context context = getContext();
		
		mViewLED = new ImageView(context);
		mImageViewIcon = new ImageView(context);
		mTextViewText = new AutoAdjustFontTextView(context);
		mTextViewText.setTextHeightCoefficient(0.9f); 
		mTextViewText.setSingleLine();
		mTextViewText.setEllipsize(TextUtils.TruncateAt.END);
		mTextViewText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LayoutParams linLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mViewLED, linLayoutParam);
		LayoutParams linLayoutParam1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(mImageViewIcon, linLayoutParam1);
		addView(mTextViewText);
		mChecked = false;
		mCheckable = true;
		mActiveDrawables = null;
		mInactiveDrawables = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Context context = getContext();
		int ledPadding;
		int heightPadding;
		
		// The content description acts as a switch. A button whose description matches this theme
		// string becomes a full-width bar 8% of the application height with no label; every other
		// button is a square a quarter of the screen wide.
		if (context.getResources().getString(R.string.theme_incall_top_button).equals(this.getContentDescription())) {
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = Util.getApplicationHeight() * 8/100;
			mTextViewText.setVisibility(View.GONE);
		} else {
			width = Util.getCurrentScreenWidth()/4;
			height = width;
		}
		
		// Paddings scale with the button. Example: a 200 px square gets a 14 px LED inset, a 20 px
		// gap under the icon, a 36 px high label and a 14 px bottom margin.
		ledPadding = ((width > height)?width:height) * 7/100;
		mViewLED.setPadding(ledPadding, ledPadding, 0, 0);
		heightPadding = height * 10/100;
		mImageViewIcon.setPadding(0, 0, 0, heightPadding);
		heightPadding = height * 18/100;
		LayoutParams linLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, heightPadding, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		heightPadding = height * 7/100;
		linLayoutParam.bottomMargin = heightPadding;
		mTextViewText.setLayoutParams(linLayoutParam);
		
		// The superclass measures the children first, and the computed size then replaces its own
		// result.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores r and b, so the children are arranged in the computed size even if the parent
		// gave other bounds.
		super.onLayout(changed, l, t, l + width, t + height);
	}
	
	/**
	 * Unknown types are ignored. A new set is not shown until setStateDrawable is called or the
	 * checked state changes.
	 */
	public void addState(int type, Drawable[] drawable) {
		switch(type) {
		case STATE_INACTIVE:
			mInactiveDrawables = drawable;
			break;
		case STATE_ACTIVE:
			mActiveDrawables = drawable;
			break;
		default:
			
			break;
		}
	}
	
	public void setText(String text) {
		mTextViewText.setText(text);
	}
	
	public void setText(int resId) {
		mTextViewText.setText(resId);
	}
	
	public String getText() {	
		if (mTextViewText != null) {
			return mTextViewText.getText().toString();
		} else {
			return null;
		}	
	}
	
	public void setStateDrawable(boolean state) {		
		if (state) {
			// The label colour changes even when no drawable set was added for this state.
			mTextViewText.setTextColor(Color.BLACK);
			if(mActiveDrawables == null) {
				return;
			}
			// A null entry keeps the drawable that part already shows.
			if (mActiveDrawables[BACKGROUND_DRAWABLE_INDEX] != null) {
				Util.setBackgroundDrawable(this, mActiveDrawables[BACKGROUND_DRAWABLE_INDEX]);
			}
			
			if (mActiveDrawables[LED_DRAWABLE_INDEX] != null) {
				mViewLED.setImageDrawable(mActiveDrawables[LED_DRAWABLE_INDEX]);
			}
			
			if (mActiveDrawables[ICON_DRAWABLE_INDEX] != null) {		
				mImageViewIcon.setImageDrawable(mActiveDrawables[ICON_DRAWABLE_INDEX]);
			}
		} else {
			mTextViewText.setTextColor(Color.WHITE);
			if(mInactiveDrawables == null) {
				return;
			}
			if (mInactiveDrawables[BACKGROUND_DRAWABLE_INDEX] != null) {
				Util.setBackgroundDrawable(this, mInactiveDrawables[BACKGROUND_DRAWABLE_INDEX]);
			}
			
			if (mInactiveDrawables[LED_DRAWABLE_INDEX] != null) {		
				mViewLED.setImageDrawable(mInactiveDrawables[LED_DRAWABLE_INDEX]);
			}
			
			if (mInactiveDrawables[ICON_DRAWABLE_INDEX] != null) {
				mImageViewIcon.setImageDrawable(mInactiveDrawables[ICON_DRAWABLE_INDEX]);
			}
		}
	}
	
	@Override
	public boolean isChecked() {
		// A button made non-checkable reports unchecked but keeps mChecked, so that value shows
		// again once checking is re-enabled.
		return isCheckable() && mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Redraws only on a real change, so setting the current value again does not reapply the
		// drawables.
		if (isCheckable() && (mChecked != checked)) {
			mChecked = checked;
			setStateDrawable(mChecked);
		}
	}

	@Override
	public void toggle() {
		if (isCheckable()) {
			setChecked(!mChecked);
		}
	}
	
	public boolean isCheckable() {
		return mCheckable;
	}
	
	public void setCheckable(boolean checkable) {
		mCheckable = checkable;
	}
	
	public ImageView getImageViewIcon() {
		return mImageViewIcon;
	}
}

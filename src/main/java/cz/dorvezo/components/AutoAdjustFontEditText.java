/*
 * EditText that refits its font size on every layout pass. In onLayout it hands
 * TextUtil.adjustTextViewFontSize the width minus the horizontal padding and 3 dp, and the height
 * times a coefficient, before the superclass lays out. The coefficient and minimum size come from
 * layout attributes when present. A long-press flag is set by its own long-click listener and can
 * also be set through setLongPressed.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.TextUtil;
import cz.dorvezo.util.Util;

public class AutoAdjustFontEditText extends EditText {
	/* member */
	private float mTextHeightCoefficient = 0.7f;
	private float mMinTextSize = 2;
	private float mMaxTextSize = 200;
	private boolean mLongPressed;

	/* constructor */
	public AutoAdjustFontEditText(Context context) {
		super(context);
	}

	public AutoAdjustFontEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoAdjustFontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.AutoAdjustFont, defStyle, 0);
		/* 
		 * read the text height coefficient and minimum text size from xml layout
		 */
		mTextHeightCoefficient = typedArray.getFloat(R.styleable.AutoAdjustFont_heightCoefficient, mTextHeightCoefficient);
		mMinTextSize = typedArray.getDimension(R.styleable.AutoAdjustFont_minTextSize, mMinTextSize);
		// Returning false leaves the long click unconsumed, so the standard long-press behaviour
		// of the EditText still runs after the flag is set.
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mLongPressed = true;
				return false;
			}
		});
		typedArray.recycle();
	}


	/* Accessor */
	public void setTextHeightCoefficient(float maximumTextSizeRatio) {
		this.mTextHeightCoefficient = maximumTextSizeRatio;
	}

	public float getTextHeightCoefficient() {
		return this.mTextHeightCoefficient;
	}

	public void setMinTextSize(float textScaleDownCoef) {
		this.mMinTextSize = textScaleDownCoef;
	}

	public float getMinTextSize() {
		return this.mMinTextSize;
	}
	
	public void setMaxTextSize(float maxTextSize) {
		this.mMaxTextSize = maxTextSize;
	}

	public float getMaxTextSize() {
		return this.mMaxTextSize;
	}
	
	public void setLongPressed(boolean pressed){
		this.mLongPressed=pressed;
	}

	/* override method */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Only delegates; font fitting happens in onLayout, where the final width and height are
		// known.
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		final int sec_pad = Util.dpToPx(3);
		// For example, a 200 px width with 10 px padding on each side and 3 dp equal to 6 px gives
		// a 174 px box, and a 50 px height times 0.7 gives 35 px.
		TextUtil.adjustTextViewFontSize(this,
				getWidth() - getPaddingLeft() - getPaddingRight() - sec_pad,
				(int) (getHeight() * mTextHeightCoefficient), mMinTextSize,
				mMaxTextSize);

		super.onLayout(changed, left, top, right, bottom);
	}
	
	
}

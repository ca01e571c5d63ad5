/*
 * TextView that refits its font size on each layout pass, using the width minus padding and 3 dp,
 * and the height times a coefficient that defaults to 0.9. Unlike the other variants it reads min,
 * max and coefficient from layout attributes and turns off font padding. It also stores text as
 * Spannable whatever buffer type is asked for. Its setTextSize override widens the current text
 * layout by one pixel and re-measures with the view's current width and height as exact sizes.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.TextUtil;
import cz.dorvezo.util.Util;

public class AutoAdjustFontTextView extends TextView {
	/* member */
	private float mTextHeightCoefficient = 0.9f;
	private float mMinTextSize = 2;
	private float mMaxTextSize = 200;

	/* constructor */
	public AutoAdjustFontTextView(Context context) {
		super(context);
		// Font padding is turned off in both constructor paths, so the code path used does not
		// matter.
		setIncludeFontPadding(false);
	}

	public AutoAdjustFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoAdjustFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// remove the extra font padding so top and bottom padding stay equal
		setIncludeFontPadding(false);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.AutoAdjustFont, defStyle, 0);
		/* 
		 * read the text height coefficient and text size limits from xml layout
		 */
		mTextHeightCoefficient = typedArray.getFloat(R.styleable.AutoAdjustFont_heightCoefficient, mTextHeightCoefficient);
		mMinTextSize = typedArray.getDimension(R.styleable.AutoAdjustFont_minTextSize, mMinTextSize);
		// The maximum is read here too, so a layout can cap the fitted size; the default is 200.
		mMaxTextSize = typedArray.getDimension(R.styleable.AutoAdjustFont_maxTextSize, mMaxTextSize);
		typedArray.recycle();
	}


	/* Accessor */
	public void setTextHeightCoefficient(float coef) {
		this.mTextHeightCoefficient = coef;
	}

	public float getTextHeightCoefficient() {
		return this.mTextHeightCoefficient;
	}

	public void setMinTextSize(float minTextSize) {
		this.mMinTextSize = minTextSize;
	}

	public float getMinTextSize() {
		return this.mMinTextSize;
	}
	
	public void setMaxTextSize(float maxTextSize) {
		this.mMaxTextSize = maxTextSize;
	}

	public float getMaTextSize() {
		return this.mMaxTextSize;
	}
	
	/* override method */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		final int sec_pad = Util.dpToPx(3);
		// For example, a 300 px wide view with no padding and 3 dp equal to 6 px gives 294 px, and
		// a 40 px height times 0.9 gives 36 px.
		TextUtil.adjustTextViewFontSize(this,
				getWidth() - getPaddingLeft() - getPaddingRight() - sec_pad,
				(int) (getHeight() * mTextHeightCoefficient), mMinTextSize,
				mMaxTextSize);

		super.onLayout(changed, left, top, right, bottom);
	}

	/*
	 * Always store the text as Spannable, whatever BufferType is requested.
	 */
	@Override
	public void setText(final CharSequence text, final BufferType type) {
		super.setText(text, BufferType.SPANNABLE);
	}


	/*
	 * Widen the text layout and re-measure after a size change
	 * so that text alignment keeps working.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		final Layout l = getLayout();
		if (l != null) {
			// Grows the existing layout by one pixel beyond its current width.
			l.increaseWidthTo(l.getWidth() + 1);
		}
		// Calls the superclass measure directly with the current size as exact specs; before the
		// first layout both sizes are 0.
		super.onMeasure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}
}

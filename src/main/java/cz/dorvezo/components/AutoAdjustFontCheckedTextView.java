/*
 * CheckedTextView that refits its font during measurement. Before the superclass measures, it
 * derives a text box from the measure spec, taking the width minus the height and the height times
 * a coefficient, and passes it to TextUtil.adjustTextViewFontSize within min and max limits. The
 * coefficient and minimum size can come from layout attributes, while the maximum is set only
 * through its setter.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.TextUtil;

public class AutoAdjustFontCheckedTextView extends CheckedTextView {
	/* member */
	private float mTextHeightCoefficient = 0.6f;
	/**
	 * Lower and upper bounds passed to TextUtil for the font size.
	 */
	private float mMinTextSize = 2;
	private float mMaxTextSize = 200;

	/* constructor */
	public AutoAdjustFontCheckedTextView(Context context) {
		super(context);
	}

	public AutoAdjustFontCheckedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoAdjustFontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.AutoAdjustFont, defStyle, 0);
		/* 
		 * read the text height coefficient and minimum text size from xml layout
		 */
		mTextHeightCoefficient = typedArray.getFloat(R.styleable.AutoAdjustFont_heightCoefficient, mTextHeightCoefficient);
		// getDimension returns pixels, so a value given in the layout is already converted for
		// this screen.
		mMinTextSize = typedArray.getDimension(R.styleable.AutoAdjustFont_minTextSize, mMinTextSize);
		typedArray.recycle();
	}


	/* Accessor */
	public void setTextHeightCoefficient(float textHeightCoefficient) {
		this.mTextHeightCoefficient = textHeightCoefficient;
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

	public float getMaxTextSize() {
		return this.mMaxTextSize;
	}

	/* override method */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int textViewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int textViewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Leaves out a square as wide as the view is tall; for example, a 300x50 spec gives a 250
		// px wide, 30 px high text box.
		int textBoxWidth = textViewWidth - textViewHeight;
		int textBoxHeight = (int)(textViewHeight * mTextHeightCoefficient);
		
		// Runs before super.onMeasure, so the measurement uses the adjusted font size.
		TextUtil.adjustTextViewFontSize(this, textBoxWidth, textBoxHeight, mMinTextSize, mMaxTextSize);
		
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
}

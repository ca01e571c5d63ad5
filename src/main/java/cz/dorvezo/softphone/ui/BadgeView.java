/*
 * Text view that draws its text as a bold, anti-aliased badge centred in a box sized to fit it.
 * onMeasure measures the text bounds, widens narrow text toward a square, applies padding and the
 * minimum size, rounds to whole pixels and matches the width parity to the text. onDraw then
 * centres the text using the sizes onMeasure stored, so a draw relies on a prior measure. setText
 * requests a new layout and redraw when the text changes.
 */
package cz.dorvezo.softphone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Utility for display badge with a number.
 * 
 */
public class BadgeView extends TextView
{
	/**
	 * Internal data holder.
	 */
	private static class Size
	{
		public Size()
		{
			mWidth = 0;
			mHeight = 0;
		}

		public Size(float w, float h)
		{
			mWidth = w;
			mHeight = h;
		}

		public float width()
		{
			return mWidth;
		}

		public float height()
		{
			return mHeight;
		}

		public void set(float w, float h)
		{
			mWidth = w;
			mHeight = h;
		}

		/**
		 * Rounds half up for non-negative values: 12.5 becomes 13 and 12.4 becomes 12, because the
		 * int cast truncates toward zero.
		 */
		public void round()
		{
			mWidth = (int) (mWidth + 0.5f);
			mHeight = (int) (mHeight + 0.5f);
		}

		@Override
		public String toString()
		{
			return "[" + mWidth + " x " + mHeight + "]";
		}

		public float mWidth;
		public float mHeight;
	}

	private float mFontHeight; // text height in pixels.
	private Rect mBounds = new Rect();
	private Size mMinSize = new Size();
	private Size mTextSize = new Size();
	private Size mTotalSize = new Size();
	private Size mPadding = new Size();

	public BadgeView(Context context)
	{
		super(context);
		setupBadgeView();
	}

	public BadgeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupBadgeView();
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setupBadgeView();
	}

	private void setupBadgeView()
	{
	}

	/**
	 * Measuring and drawing both use a paint built this way, so the measured bounds match the
	 * drawn glyphs.
	 */
	private TextPaint getProperTextPaint()
	{
		TextPaint txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		txtPaint.setColor(getTextColors().getDefaultColor());
		txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
		txtPaint.setTextSize(mFontHeight);
		return txtPaint;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{	
		TextPaint txtPaint = getProperTextPaint();

		float textX = (mTotalSize.width() - mTextSize.width()) * 0.5f;
		// Puts the baseline at the bottom of the vertically centred text box: total height 20 and
		// text height 12 give 20 - (8 * 0.5) = 16.
		float textY = (mTotalSize.height()) - (mTotalSize.height() - mTextSize.height()) * 0.5f;

		// little adjustment when only one digit
		if (getText().toString().equals("1"))
		{
			textX = textX - 1;
		}

		canvas.drawText(getText().toString(), (int) textX, (int) textY, txtPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		TextPaint txtPaint = getProperTextPaint();

		String fullString = getText().toString();
		txtPaint.getTextBounds(fullString, 0, fullString.length(), mBounds);

		mTextSize.set(mBounds.width(), mBounds.height());

		// we will try to make this as square as possible
		float textMargin = Math.max(0, mTextSize.height() - mTextSize.width());

		// try to build square view with wide text inside
		mTotalSize.set(mTextSize.width() + mPadding.width() + textMargin,
		mTextSize.height() + mPadding.height());

		// apply minimum size
		mTotalSize.set(Math.max(mTotalSize.width(), mMinSize.width()),
		Math.max(mTotalSize.height(), mMinSize.height()));

		// round sizes to whole pixels
		mTotalSize.round();

		// Equal parity leaves the same whole-pixel gap on both sides when centring: total 15 with
		// text 8 becomes 16, giving a margin of 4 on each side.
		if (((int) mTotalSize.width() % 2) != ((int) (mTextSize.width()) % 2))
		{
			mTotalSize.mWidth += 1;
		}

		// call the original measure with the calculated sizes
		setMeasuredDimension((int) mTotalSize.width(), (int) mTotalSize.height());
	}

	@Override
	public void setText(CharSequence arg0, BufferType type)
	{
		CharSequence originalText = getText();
		super.setText(arg0, type);

		// Only a changed or null text forces a new layout, since the box size depends on the text.
		if (arg0 == null || originalText == null || !arg0.equals(originalText))
		{
			// will resize this one
			requestLayout();

			// and draw it
			invalidate();
		}
	}
}

/*
 * Themes a TextView on top of the inherited background theming. The constructor reads text, text
 * color, icon, icon color and icon position from layout attributes. theme applies each one that is
 * present, resolving values through the base loaders; the text color is set only when it resolves
 * to a non-null value.
 */
package cz.dorvezo.gui.theme.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.dorvezo.gui.R;
import cz.dorvezo.gui.theme.android.view.ViewTheme;

public class TextViewTheme extends ViewTheme {

	/**
	 * Icon position codes are compared with the integer read from the position attribute. A
	 * missing attribute defaults to 0, which is LEFT.
	 */
	public static final int	LEFT		= 0;
	public static final int	TOP			= 1;
	public static final int	RIGHT		= 2;

	public String				mIcon;
	public String				mIconColor;
	public int					mIconPosition;

	public String				mText;
	public String				mTextColor;

	public TextViewTheme(TextView textView, AttributeSet attrs)
	{
		super(textView, attrs);

		int[] ids = new int[] {
		    R.attr.theme_icon,
		    R.attr.theme_iconColor,
		    R.attr.theme_iconPosition,
		    R.attr.theme_text,
		    R.attr.theme_textColor
		};

		Context cntxt = textView.getContext();
		TypedArray a = cntxt.obtainStyledAttributes(attrs, ids);
		mIcon = a.getString(0);
		mIconColor = a.getString(1);
		mIconPosition = a.getInt(2, 0);
		mText = a.getString(3);
		mTextColor = a.getString(4);
		a.recycle();
	} // end ctor

	@Override
	public void theme(boolean normal)
	{
		super.theme(normal);

		TextView tv = (TextView) mView;

		// set text
		if (mText != null) {
			String text = loadString(mText);
			tv.setText(text);
		} // end if

		// set text color
		if (mTextColor != null) {
			Integer textColor = loadColor(mTextColor, normal);
			if (textColor != null) {
				tv.setTextColor(textColor);
			} // end if
		} // end if

		// set icon
		if (mIcon != null) {
			Drawable drawable = loadDrawable(mIcon);
			if (drawable != null) {
				ColorFilter filter = loadColorFilter(mIconColor, normal);
				drawable.setColorFilter(filter);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set here
				// to its intrinsic size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			} // end if
			// Each known position replaces all four compound slots, so icons on other sides are
			// cleared, and a null drawable clears every slot. Any other value changes nothing.
			switch (mIconPosition) {
				case LEFT:
					tv.setCompoundDrawables(drawable, null, null, null);
					break;
				case TOP:
					tv.setCompoundDrawables(null, drawable, null, null);
					break;
				case RIGHT:
					tv.setCompoundDrawables(null, null, drawable, null);
					break;
			} // end switch
		} // end if
	} // end theme

} // end class

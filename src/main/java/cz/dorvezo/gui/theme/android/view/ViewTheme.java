package cz.dorvezo.gui.theme.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cz.dorvezo.gui.R;
import cz.dorvezo.gui.theme.Theme;

/**
 * Themes a view's background from the theme_background* layout attributes. The Active variants
 * supply the pressed and focused look.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ViewTheme extends Theme {

	public String		mBackground;
	public String		mBackgroundColor;
	public String		mBackgroundActive;
	public String		mBackgroundActiveColor;

	public ViewTheme(View view, AttributeSet attrs)
	{
		super(view, attrs);

		// The order here fixes the indices passed to getString below; a change in one needs the
		// same change in the other.
		int[] ids = new int[] {
		    R.attr.theme_background,
		    R.attr.theme_backgroundColor,
		    R.attr.theme_backgroundActive,
		    R.attr.theme_backgroundActiveColor
		};

		Context ctx = view.getContext();
		TypedArray a = ctx.obtainStyledAttributes(attrs, ids);
		mBackground = a.getString(0);
		mBackgroundColor = a.getString(1);
		mBackgroundActive = a.getString(2);
		mBackgroundActiveColor = a.getString(3);
		// The TypedArray has to be recycled, so every value is read into a field first.
		a.recycle();
	} // end ctor

	@Override
	public void theme(boolean normal)
	{
		// find the correct Drawable
		Drawable background = loadDrawable(mBackground);

		// apply color
		if (background != null) {
			// attribute specifies the background Drawable
			ColorFilter filter = loadColorFilter(mBackgroundColor, normal);
			background.setColorFilter(filter);
		} else {
			// no background Drawable specified in the layout
			background = mView.getBackground();
			// A missing background or a plain ColorDrawable is replaced by a new color drawable;
			// any other existing drawable is kept and only tinted.
			if (mBackgroundColor != null) {
				// attribute specifies the background color
				if (background == null || background instanceof ColorDrawable) {
					// none or coloredDrawable found
					background = loadColorDrawable(mBackgroundColor, normal);
				} else {
					// some drawable specified -> only colorize
					ColorFilter filter = loadColorFilter(mBackgroundColor, normal);
					background.setColorFilter(filter);
				} // end if
			} // end if
		} // end if

		// attribute also specifies the active (pressed, focused) state
		if (normal && (mBackgroundActive != null || mBackgroundActiveColor != null)) {
			Drawable active;

			// first load or create the appropriate Drawable for the active state
			active = loadDrawable(mBackgroundActive);
			if (active != null) {
				// attribute specifies the background Drawable
				if (mBackgroundActiveColor != null) {
					// attribute specifies also the color
					ColorFilter filter = loadColorFilter(mBackgroundActiveColor);
					active.setColorFilter(filter);
				} // end if
			} else {
				// no background Drawable specified in the layout

				if (mBackgroundActiveColor != null) {
					// attribute specifies the background color
					if (background != null && background.getConstantState() != null) {
						// background exists -> copy it and colorize
						active = background.getConstantState().newDrawable().mutate();
						ColorFilter filter = loadColorFilter(mBackgroundActiveColor);
						active.setColorFilter(filter);
					} else {
						// no Drawable found
						active = loadColorDrawable(mBackgroundActiveColor);
					} // end if
				} // end if
			} // end if

			// create view's state drawable and apply it
			int[] stateSet;
			// StateListDrawable uses the first state that matches. The empty state set matches
			// every state, so it must be added after pressed and focused.
			StateListDrawable drawable;
			stateSet = new int[] { android.R.attr.state_pressed };
			drawable = new StateListDrawable();
			drawable.addState(stateSet, active);
			stateSet = new int[] { android.R.attr.state_focused };
			drawable.addState(stateSet, active);
			stateSet = new int[] {};
			drawable.addState(stateSet, background);
			background = drawable;
		} // end if

		// setBackground exists only from JELLY_BEAN on; older releases need the deprecated setter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mView.setBackgroundDrawable(background);
		} else {
			mView.setBackground(background);
		}
	} // end theme

} // end class

/*
 * Extends the background theming to an ImageView's image. The constructor reads the image and
 * image-color attribute strings on top of the background ones. theme first applies the inherited
 * background, then either sets and tints the image or shows the image color as a color drawable.
 */
package cz.dorvezo.gui.theme.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.dorvezo.gui.R;
import cz.dorvezo.gui.theme.android.view.ViewTheme;

public class ImageViewTheme extends ViewTheme {

	public String		mImage;
	public String		mImageColor;

	public ImageViewTheme(ImageView view, AttributeSet attrs)
	{
		super(view, attrs);

		int[] ids = new int[] {
		    R.attr.theme_image,
		    R.attr.theme_imageColor
		};

		Context cntxt = view.getContext();
		TypedArray a = cntxt.obtainStyledAttributes(attrs, ids);
		mImage = a.getString(0);
		mImageColor = a.getString(1);
		a.recycle();
	} // end ctor

	@Override
	public void theme(boolean normal)
	{
		super.theme(normal);

		ImageView iv = (ImageView) mView;
		Drawable drawable = iv.getDrawable();

		// The image branch runs when an image attribute is given or the view already holds a
		// drawable other than a ColorDrawable. Otherwise a given image color replaces the image
		// with a color drawable, so an existing ColorDrawable is swapped out rather than tinted.
		if (mImage != null || (drawable != null && !(drawable instanceof ColorDrawable))) {
			// set image
			if (mImage != null) {
				drawable = loadDrawable(mImage);
				iv.setImageDrawable(drawable);
			} // end if

			// apply filter
			ColorFilter filter = loadColorFilter(mImageColor, normal);
			iv.setColorFilter(filter);
		} else {
			// no drawable specified
			if (mImageColor != null) {
				// use the color instead of a drawable
				drawable = loadColorDrawable(mImageColor, normal);
				iv.setImageDrawable(drawable);
			} // end if
		} // end if
	} // end theme

} // end class

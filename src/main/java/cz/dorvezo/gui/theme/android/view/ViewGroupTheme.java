/*
 * Themes a view group by applying the inherited background theming to the group itself, then
 * passing each direct child to Theme.theme with the same normal flag.
 */
package cz.dorvezo.gui.theme.android.view;

import android.util.AttributeSet;
import android.view.ViewGroup;

import cz.dorvezo.gui.theme.Theme;

public class ViewGroupTheme extends ViewTheme {

	public ViewGroupTheme(ViewGroup view, AttributeSet attrs)
	{
		super(view, attrs);
	} // end ctor

	@Override
	public void theme(boolean normal)
	{
		super.theme(normal);

		ViewGroup vg = (ViewGroup) mView;
		int count = vg.getChildCount();
		for (int i = 0; i < count; ++i) {
			Theme.theme(vg.getChildAt(i), normal);
		} // end for
	} // end theme

} // end class

/*
 * A TextView that ignores touches while it has a left compound drawable, returning false so the
 * event is not consumed; otherwise TextView handles touches normally.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class EventTextView extends TextView
{

	boolean isPrewAvailable;

	public EventTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		isPrewAvailable = getCompoundDrawables()[0] != null;
		boolean handled = false;
		if (!isPrewAvailable)
		{
			handled = super.onTouchEvent(event);
		}
		return handled;
	}
}

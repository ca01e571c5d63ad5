package cz.dorvezo.softphone.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that ignores all touch events.
 *
 */
public class EmptyOnTouchListener implements View.OnTouchListener
{
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the event unconsumed, so the view's own handling still runs.
		return false;
	}
}

/*
 * Touch listener that turns raw down, up and cancel events into tap, double tap and long press
 * callbacks, limited to the types in the event mask. A down counts a touch and schedules the
 * long-press runnable. An up with one touch either reports a tap at once or, when double tap is
 * enabled, waits DOUBLE_TAP_TIMEOUT for a second touch before reporting a tap. An up after a
 * second touch reports a double tap. Both runnables post to a shared handler, and a finished
 * gesture resets the count and timers.
 */
package cz.dorvezo.softphone.ui;

import android.view.MotionEvent;
import android.view.View;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Touch listener that recognizes tap, double tap and long press.
 *
 */
public abstract class RichOnTouchListener implements View.OnTouchListener
{
	public static final int DOUBLE_TAP_TIMEOUT = 250;
	public static final int  LONG_PRESS_TIMEOUT = 500;
	
	private LongPressRunnable mLongPressRunnable;
	private DoubleTapRunnable mDoubleTapRunnable;

	private long mTouchCount = 0; // number of touches in the current gesture
	private TouchEventMask mEvents;
	
	public RichOnTouchListener(TouchEventMask events)
	{
		mEvents = events;
		mLongPressRunnable = new LongPressRunnable();
		mDoubleTapRunnable = new DoubleTapRunnable();
	}
	
	/**
	 * Changing the mask also drops any pending timers and a gesture in progress.
	 */
	public void updateEvents(TouchEventMask events)
	{
		mEvents = events;
		reset();
	}

	private void reset()
	{
		mTouchCount = 0;
		mLongPressRunnable.cancel();
		mDoubleTapRunnable.cancel();
	}

	@Override
	public boolean onTouch(android.view.View v, MotionEvent event)
	{
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			// Cancelling the pending double-tap timer lets a second down within the timeout count
			// toward the same gesture.
			mTouchCount++;
			mDoubleTapRunnable.cancel();
			if( mEvents.hasEvent(TouchEventType.EVENT_LONGPRESS) )
				mLongPressRunnable.start(v);

			v.setPressed(true);

			return true;
			
		case MotionEvent.ACTION_UP:
		{
			mLongPressRunnable.cancel();
						
			// After a long press has fired, reset leaves the count at 0, so the following up falls
			// through to reset and reports nothing.
			if( mTouchCount == 1 )
			{
				if( mEvents.hasEvent(TouchEventType.EVENT_DOUBLETAP ) )
					mDoubleTapRunnable.start(v);
				else
				{
					if( mEvents.hasEvent(TouchEventType.EVENT_TAP) )
						onTap(v);

					reset();
				}
			}
			else
			if( (mTouchCount == 2) && mEvents.hasEvent(TouchEventType.EVENT_DOUBLETAP) )
			{
				onDoubleTap(v);
				reset();
			}
			else
				reset();

			v.setPressed(false);

			return true;
		}

		case MotionEvent.ACTION_CANCEL:
		{
			mLongPressRunnable.cancel();
			mDoubleTapRunnable.cancel();
			reset();
			v.setPressed(false);
			return true;
		}
			
		default:
			return false;
		}
	}
	
	protected abstract void onLongPress(final View button);
	protected abstract void onDoubleTap(final View button);
	protected abstract void onTap(final View button);

	private class DoubleTapRunnable implements Runnable
	{
		private View mView;
		
		public void start(final View view)
		{
			cancel();

			mView = view;
			AndroidUtil.handler.postDelayed(this, DOUBLE_TAP_TIMEOUT);
		}
		
		@Override
		public void run()
		{
			if( mEvents.hasEvent(TouchEventType.EVENT_TAP) )
				onTap(mView);
			
			reset();
		}
		
		public void cancel()
		{
			AndroidUtil.handler.removeCallbacks(this);
		}
	}

	private class LongPressRunnable implements Runnable
	{
		private View mView;
		
		public void start(final View view)
		{
			cancel();

			mView = view;
			AndroidUtil.handler.postDelayed(this, LONG_PRESS_TIMEOUT);
		}
		
		@Override
		public void run()
		{
			onLongPress(mView);
			reset();
		}
		
		public void cancel()
		{
			AndroidUtil.handler.removeCallbacks(this);
			// Clearing the view means a cancelled press keeps no reference to it.
			mView = null;
		}
	}
}

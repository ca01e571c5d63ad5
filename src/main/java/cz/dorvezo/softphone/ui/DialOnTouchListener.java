/*
 * Touch listener that turns tap, double tap and long press into dial requests on the application,
 * each with its own dial action set that subclasses may override. When the action set reports
 * double tap off, the event mask leaves it out, so a single tap dials on release instead of
 * waiting for a second touch. The call event comes from the constructor or from an overridden
 * getEvent.
 */
package cz.dorvezo.softphone.ui;

import android.content.Context;
import android.view.View;

import cz.dorvezo.gui.Application;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.CallEvent;

public class DialOnTouchListener extends RichOnTouchListener
{
	protected CallEvent mEvent = null;
	protected Context mContext = null;

	public DialOnTouchListener(Context context)
	{
		super(DialActionSet.doubleTapIsOff() ? TouchEventMask.tapAndLongPress() : TouchEventMask.allEvents());

		mContext = context;
	}

	public DialOnTouchListener(Context context, CallEvent event)
	{
		super(DialActionSet.doubleTapIsOff() ? TouchEventMask.tapAndLongPress() : TouchEventMask.allEvents());

		mContext = context;
		mEvent = event;
	}

	/**
	 * Subclasses built without an event must override this to pick one per view; otherwise every
	 * gesture throws here.
	 */
	protected CallEvent getEvent(View v)
	{
		if( mEvent == null)
			throw new RuntimeException("In case CallEvent is not provided in constructor, getEvent needs to be overridden");

		return mEvent;
	}

	protected DialActionSet dialActionSetForSingleTap()
	{
		return DialActionSet.dialActionSetForSingleTap();
	}

	protected DialActionSet dialActionSetForLongPress()
	{
		return DialActionSet.dialActionSetForLongPress();
	}

	protected DialActionSet dialActionSetForDoubleTap()
	{
		return DialActionSet.dialActionSetForDoubleTap();
	}

	@Override
	protected void onTap(View v)
	{
		Application.sInstance.dial(mContext, getEvent(v), dialActionSetForSingleTap());
	}

	@Override
	protected void onDoubleTap(View v)
	{
		Application.sInstance.dial(mContext, getEvent(v), dialActionSetForDoubleTap());
	}

	@Override
	protected void onLongPress(View v)
	{
		Application.sInstance.dial(mContext, getEvent(v), dialActionSetForLongPress());
	}
}

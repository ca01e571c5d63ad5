/*
 * StateButton variant whose setState only stores the state and sets the background to
 * mTopResources at that index, so the state must be a valid index into that array.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.util.AttributeSet;

public class BusinessStateButton extends StateButton
{

	public BusinessStateButton(Context context)
	{
		super(context);
	}
	
	public BusinessStateButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public BusinessStateButton(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void setState(int state)
	{
		mState = state;
		setBackgroundResource(mTopResources[mState]);
	}
}

/*
 * Date header that inflates its own layout into itself and shows a given string or character
 * sequence in one text view.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dorvezo.gui.audience.R;

public class EventDate extends RelativeLayout
{

	private TextView mDateView;

	public EventDate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as parent attaches the inflated views, so findViewById can reach the date
		// text.
		inflater.inflate(R.layout.stream_date_view, this);
		mDateView = (TextView)findViewById(R.id.date_view);
	}

	public void setEventDate(String date)
	{
		mDateView.setText(date);
	}
	
	public void setEventDate(CharSequence date)
	{
		mDateView.setText(date);
	}

}

/*
 * FrameLayout that places its first six children in two rows of three. onLayout takes the height
 * of the first child with a non-zero measured height. It then lets allignLine place each row:
 * visible children get equal horizontal gaps across the current screen width, hidden children get
 * an empty rectangle, and the rows share the leftover height as equal vertical gaps. At least six
 * children are needed, because both rows index children by position.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cz.dorvezo.util.Util;

public class Call6ButtonsLayout extends FrameLayout
{
	
	public final static int COLLS = 3;
	public final static int ROWS = 2;
	
	/**
	 * Shared row height, set in onLayout and read by getFreeSpaceHeight and allignLine.
	 */
	private int childHeight = 0;
	
	public Call6ButtonsLayout(Context context)
	{
		super(context);
	}

	public Call6ButtonsLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public int getFreeSpaceHeight()
	{
		return getMeasuredHeight() - childHeight * ROWS;
	}
	
	private void allignLine(int fromIndex,int line,int left ,int top,int right, int bottom)
	{
		/*Calculate the free horizontal space*/
		int freeWidth = Util.getCurrentScreenWidth();
		int hiddenCount = 0;
		for(int i = fromIndex;i<fromIndex+COLLS;i++)
		{
			View child = getChildAt(i);
			if(child.getVisibility()==View.VISIBLE)
			{
				freeWidth = freeWidth-child.getMeasuredWidth();
			}
			else
			{
				hiddenCount++;
			}
		}
		
		int horisontalMargin;
		int verticalMargin;
		int totalHorisontalMargin;
		if(hiddenCount==COLLS)
		{
			// A row with all three children hidden is skipped, so none of its children get new
			// bounds.
			return;
		}
		else
		{
			// The gaps are one more than the visible count, so there is space on both edges; for
			// example, a 480 px screen with two visible 100 px buttons leaves 280, which gives 93
			// px gaps and left edges at 93 and 286.
			horisontalMargin = freeWidth/(COLLS-hiddenCount+1);
			totalHorisontalMargin = horisontalMargin;
		}
			
		
		// For example, a 400 px measured height and 100 px children leave 200, so each gap is 66,
		// row 0 starts at 66 and row 1 starts at 66 + 166 = 232.
		verticalMargin = getFreeSpaceHeight()/(ROWS+1);
		
		int h = verticalMargin+(childHeight+verticalMargin)*line;
		for(int i = fromIndex; i<(fromIndex+COLLS);i++)
		{
			View child = getChildAt(i);
			if(child.getVisibility()==View.VISIBLE)
			{
				child.layout(totalHorisontalMargin, h, (totalHorisontalMargin + child.getMeasuredWidth()), (h+child.getMeasuredHeight()));
				totalHorisontalMargin += child.getMeasuredWidth()+horisontalMargin;
			}
			else
			{
				// Hidden children get a zero rectangle, so no stale position remains.
				child.layout(0, 0, 0, 0);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		
		/* Take the height of the first button with a non-zero height */
		for(int i=0;i<getChildCount();i++)
		{
			View child = getChildAt(i);
			if(child.getMeasuredHeight()!=0)
			{
				childHeight = getChildAt(i).getMeasuredHeight();
				break;
			}
		}
		
		/* Draw first line */
		allignLine(0,0,left, top, right, bottom);
				
		/* Draw second line */
		allignLine(COLLS,1,left, top, right, bottom);
	}
}

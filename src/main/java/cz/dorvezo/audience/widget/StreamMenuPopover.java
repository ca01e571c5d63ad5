/*
 * Popover whose content spans the full screen width and sits directly above or below an anchor, on
 * whichever side has more vertical room; show toggles it open or closed.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StreamMenuPopover extends BasePopoverWidget
{
    public StreamMenuPopover( Context context, int resId )
    {
        super(context);
        setContentView(resId);
    }

    @Override
    protected void onMeasureAndLayout( final Rect anchorRect, final View yourView )
    {

        yourView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Measuring at exactly the screen width with unlimited height yields the content's natural
        // height, which the placement below needs.
        yourView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int height = yourView.getMeasuredHeight();

        // Example: with screen height 1000, anchor top 700 and bottom 760, the 700 above beats the
        // 240 below, so the content goes above at ypos = 700 - height.
        boolean arrowUp = anchorRect.top > getScreenHeight() - anchorRect.bottom;
        int ypos;

        if(arrowUp)
        {
            ypos = anchorRect.top - height + 0;
        }
        else
        {
            ypos = anchorRect.bottom - 0;
        }

        setWidgetSpecs(ypos, arrowUp);
    }

    @Override
    public void show( final View anchor )
    {
        if(isShowing())
        {
            dismiss();
        }
        else
        {
            super.show(anchor);
        }

    }
}

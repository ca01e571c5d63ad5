/*
 * Layout that lets one listener take over touch interception and reports when the soft keyboard
 * opens and closes. Keyboard detection runs only between registerGlobalLayoutListener and the hide
 * callback. On each layout pass it compares the screen height with the bottom of the visible
 * window frame. After reporting a hide it unregisters itself, so callers must register again for
 * the next cycle.
 */
package cz.dorvezo.audience.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cz.dorvezo.audience.util.Utils;

public class TouchLayout extends RelativeLayout {

    /**
     * Time of the latest open detection; a hide is reported only when more than 1000 ms have
     * passed since then.
     */
    private long mLastTimeStamp;
    /**
     * Set once a gap above 100 has been seen. Cleared on hide, and on every intercepted touch
     * while an intercept listener is set.
     */
    private boolean mIsKeyboardOpne;

    private OnInterceptTouchEventListener mOnInterceptTouchEventListener;
    private OnSoftKeyboardStateListener mOnSoftKeyboardStateListener;

    private Rect mRrect = new Rect();

    public interface OnInterceptTouchEventListener {
        boolean onInterceptTouchEvent( MotionEvent ev );
    }

    public interface OnSoftKeyboardStateListener {
        void onSoftKeyboardOpened();

        void onSoftKeyboardHide();
    }

    public TouchLayout( Context context, AttributeSet attrs )
    {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev )
    {
        if(mOnInterceptTouchEventListener != null)
        {
            // With the flag cleared, a later small gap will not report a hide until another open
            // has been detected.
            mIsKeyboardOpne = false;
            return mOnInterceptTouchEventListener.onInterceptTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchEventListener( OnInterceptTouchEventListener onInterceptTouchEventListener )
    {
        mOnInterceptTouchEventListener = onInterceptTouchEventListener;
    }

    public void setOnSoftKeyboardStateListener( OnSoftKeyboardStateListener onSoftKeyboardStateListener )
    {
        mOnSoftKeyboardStateListener = onSoftKeyboardStateListener;
    }

    public void registerGlobalLayoutListener()
    {
        getViewTreeObserver().addOnGlobalLayoutListener(mgGlobalLayoutListener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void unRegisterGlobalLayoutListener()
    {
        // removeOnGlobalLayoutListener exists from API 16; older versions must use the deprecated
        // removeGlobalOnLayoutListener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getViewTreeObserver().removeOnGlobalLayoutListener(mgGlobalLayoutListener);
        }
        else
        {
            @SuppressWarnings("deprecation")
            ViewTreeObserver treeObserver = getViewTreeObserver();

            treeObserver.removeGlobalOnLayoutListener(mgGlobalLayoutListener);
        }

    }

    ViewTreeObserver.OnGlobalLayoutListener mgGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {

        public void onGlobalLayout()
        {
            long timeStamp = System.currentTimeMillis();

            // space hidden below the visible frame tells whether the soft keyboard is shown
            TouchLayout.this.getRootView().getWindowVisibleDisplayFrame(mRrect);
            int heightDifference = Utils.getScreenOrientationHeight() - mRrect.bottom;

            // Example: a screen height of 1920 and a frame bottom of 1900 give a gap of 20, under
            // 50, so a hide is reported if the keyboard was flagged open over a second ago; gaps
            // from 50 to 100 change nothing.
            if(heightDifference < 50 && mIsKeyboardOpne && timeStamp - mLastTimeStamp > 1000)
            {
                mIsKeyboardOpne = false;
                if(mOnSoftKeyboardStateListener != null)
                {
                    mOnSoftKeyboardStateListener.onSoftKeyboardHide();
                }
                unRegisterGlobalLayoutListener();
            }
            else if(heightDifference > 100)
            {
                // Fires on every layout pass while the gap stays above 100, refreshing the
                // timestamp each time.
                if(mOnSoftKeyboardStateListener != null)
                {
                    mOnSoftKeyboardStateListener.onSoftKeyboardOpened();
                }
                mIsKeyboardOpne = true;
                mLastTimeStamp = timeStamp;
            }
        }
    };
}

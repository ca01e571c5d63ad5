/*
 * Image view that runs a one-shot callback after its next draw. scheduleOnDraw stores the
 * Runnable, and onDraw posts it to AndroidUtil.handler rather than running it inside the draw
 * call. The field is then cleared, so the callback runs once.
 */
package com.cyderex.audience.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cz.dorvezo.ali.AndroidUtil;

public class SplashImageView extends AppCompatImageView {
	
    public Runnable mOnDraw;
    
    public SplashImageView(Context context) {
        super(context);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * A second call before the next draw replaces the earlier runnable, which then never runs.
     */
    public void scheduleOnDraw(Runnable r) {
        mOnDraw = r;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mOnDraw != null) {
            AndroidUtil.handler.post(mOnDraw);
            // Clearing the field keeps later redraws from posting the same runnable again.
            mOnDraw = null;
        }
    }
}

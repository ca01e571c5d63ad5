// Stand-in for the VoIP engine's Java API (its library cannot be had): view of the video the far end sends (no media here).
package cz.dorvezo.libsoftphone.video;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * Holds a blank SurfaceView that draws nothing; start ignores its call and, with stop, only sets a
 * running flag and tells the listener, which stop does only while running.
 */
public class IncomingVideoCallView extends FrameLayout {
    public interface IncomingVideoListener {
        void onIncomingVideoStarted();

        void onIncomingVideoStopped();
    }

    protected View mSurfaceView;
    private IncomingVideoListener mListener;
    private boolean mRunning;

    public IncomingVideoCallView(Context context) { this(context, null); }

    public IncomingVideoCallView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public IncomingVideoCallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onRotationChanged();
    }

    protected void onRotationChanged() { requestLayout(); }

    public void start(CallEvent call) {
        mRunning = true;
        if (mListener != null)
            mListener.onIncomingVideoStarted();
    }

    public void stop() {
        if (mRunning && mListener != null)
            mListener.onIncomingVideoStopped();
        mRunning = false;
    }

    public boolean isRunning() { return mRunning; }

    public void reset() { stop(); }

    public void setIncomingVideoListener(IncomingVideoListener listener) { mListener = listener; }
}

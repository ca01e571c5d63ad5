// Stand-in for the VoIP engine's Java API (its library cannot be had): preview of the video sent to the far end (no camera here).
package cz.dorvezo.libsoftphone.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cz.dorvezo.libsoftphone.event.CallEvent;

public class OutgoingVideoCallView extends FrameLayout {
    public interface OutgoingVideoListener {
        void onOutgoingVideoStopped();

        void onOutgingVideoStarted();
    }

    private OutgoingVideoListener mListener;
    private boolean mRunning;

    public OutgoingVideoCallView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void start(CallEvent call) {
        mRunning = true;
        if (mListener != null)
            mListener.onOutgingVideoStarted();
    }

    /** Not running any more when the listener hears of it. */
    public void stop() {
        boolean wasRunning = mRunning;
        mRunning = false;
        if (wasRunning && mListener != null)
            mListener.onOutgoingVideoStopped();
    }

    public boolean isRunning() { return mRunning; }

    public void setOutgoingVideoListener(OutgoingVideoListener listener) { mListener = listener; }
}

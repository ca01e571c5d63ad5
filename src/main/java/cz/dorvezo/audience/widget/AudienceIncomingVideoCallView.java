/*
 * Incoming video call view that, on each rotation, resizes its surface to the full screen width
 * and height from Utils before the superclass handles the rotation.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.libsoftphone.video.IncomingVideoCallView;

public class AudienceIncomingVideoCallView extends IncomingVideoCallView {

    public AudienceIncomingVideoCallView(Context context) {
        super(context);
    }

    public AudienceIncomingVideoCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudienceIncomingVideoCallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onRotationChanged() {
        // New FrameLayout params replace the earlier size on every rotation, so the surface
        // follows the current orientation's dimensions.
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(Utils.getScreenWidth(), Utils.getScreenHeight()));
        super.onRotationChanged();
    }
}

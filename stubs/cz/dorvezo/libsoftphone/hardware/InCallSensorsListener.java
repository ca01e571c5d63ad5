// Stand-in for the VoIP engine's Java API (its library cannot be had): proximity handling during calls (no sensors here).
package cz.dorvezo.libsoftphone.hardware;

import android.app.Activity;

public class InCallSensorsListener {
    private boolean mEnabled;

    public InCallSensorsListener(Activity activity) {
    }

    public boolean isEnabled() { return mEnabled; }

    public void enable() { mEnabled = true; }

    public void disable() { mEnabled = false; }
}

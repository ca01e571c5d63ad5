/*
 * Application-level GuiContext that adds preference keys for access-type switching and for
 * catching native outgoing calls. It also overrides two inherited defaults and names MainActivity
 * as the main activity.
 */
package cz.dorvezo.content;

import cz.dorvezo.audience.ui.MainActivity;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Preferences;

public class AudienceGuiContext extends GuiContext {
    private static AudienceGuiContext sInstance;
    public final Preferences.Key<Boolean> accessTypeSwitchEnabled = new Preferences.Key<>("accessTypeSwitchEnabled");
    public final Preferences.Key<Integer> accessTypeSwitchValueVersion = new Preferences.Key<>("accessTypeSwitchValueVersion");
    public final Preferences.Key<String> accessTypeSwitchValue = new Preferences.Key<>("accessTypeSwitchValue");
    public final Preferences.Key<String> catchNewNativeOutgoingCall = new Preferences.Key<>("catchNewNativeOutgoingCall");

    /**
     * The singleton is the object held in Instance.preferences, cast on first use. Any other type
     * there throws ClassCastException, and a null value is read again on the next call.
     */
    public static AudienceGuiContext instance() {
        if (sInstance == null) {
            sInstance = (AudienceGuiContext) Instance.preferences;
        }
        return sInstance;
    }

    @Override
    protected void overrideDefaults() {
        // The base defaults are applied first so that these two overrides take precedence.
        super.overrideDefaults();
        this.verifyCertificates.overrideDefault(true);
        this.useLegacyStream.overrideDefault(false);
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }
}

// Stand-in for the VoIP engine's Java API (its library cannot be had): the engine's preferences,
// kept by key name (so any Key of a name sees the same value) and persisted by Engine.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.stubs.Engine;

import java.util.HashMap;

public class Preferences {
    /** The built-in default of every key the app uses; overrideDefault changes it. */
    private static final HashMap<String, Object> DEFAULTS = new HashMap<String, Object>();

    static {
        Object[] defaults = {
            "networkUse", "off", "trafficLogging", false, "checkForVoiceMail", false, "incomingCallsMode", "fg",
            "keepAwake", "", "volumeBoostMicrophone", 0, "volumeBoostPlayback", 0, "rebootStart", false,
            "catchNewNativeOutgoingCall", "never", "iddPrefix", "00", "incomingEventsUpdateStreamParty", true,
            "runningFirstTime", true, "showDialerCallButtonAnimation", true, "lastDialedUri", "",
            "enableLandscapeOrientationSupport", true, "verifyCertificates", false, "useLegacyStream", true,
            "smartContacts.authServer", "", "smartContacts.capServer", "", "smartContacts.contactsServer", "",
            "accessTypeSwitchEnabled", true, "accessTypeSwitchValueVersion", 0, "accessTypeSwitchValue", "internet",
            "smartContactsAllowedByUser", false, "usageIncomingCalls", 0, "usageOutgoingCalls", 0,
        };
        for (int i = 0; i < defaults.length; i += 2)
            DEFAULTS.put((String) defaults[i], defaults[i + 1]);
    }

    public class Key<T> {
        public final String name;

        public Key(String name) {
            this.name = name;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            Object value = Engine.state.prefs.get(name);
            return (T) (value != null ? value : DEFAULTS.get(name));
        }

        public void set(T value) {
            Engine.state.prefs.put(name, value);
            Engine.save();
        }

        public void overrideDefault(T value) {
            DEFAULTS.put(name, value);
        }

        /** Back to the default. */
        public void reset() {
            Engine.state.prefs.remove(name);
            Engine.save();
        }
    }

    public final Key<String> networkUse = new Key<String>("networkUse");
    public final Key<Boolean> trafficLogging = new Key<Boolean>("trafficLogging");
    public final Key<Boolean> checkForVoiceMail = new Key<Boolean>("checkForVoiceMail");
    public final Key<String> incomingCallsMode = new Key<String>("incomingCallsMode");
    public final Key<String> keepAwake = new Key<String>("keepAwake");
    public final Key<Integer> volumeBoostMicrophone = new Key<Integer>("volumeBoostMicrophone");
    public final Key<Integer> volumeBoostPlayback = new Key<Integer>("volumeBoostPlayback");

    public boolean keyExists(String key) {
        return DEFAULTS.containsKey(key) || Engine.state.prefs.containsKey(key);
    }

    /** Called once by Instance.init. */
    protected void overrideDefaults() {
    }
}

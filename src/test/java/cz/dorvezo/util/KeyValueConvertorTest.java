/*
 * Checks that KeyValueConvertor turns typed text into a value of the type held by the preference
 * key it wraps.
 */
package cz.dorvezo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Preferences;

/** Typed text becomes a preference value of the type the key holds (the preference-key editor). */
@RunWith(RobolectricTestRunner.class)
public class KeyValueConvertorTest {

    private final Preferences mPreferences = new Preferences();

    private Object convert(String key, String text) {
        // Key is an inner class of Preferences, so it is created from the mPreferences instance.
        return new KeyValueConvertor(mPreferences.new Key<Object>(key)).convert(text);
    }

    @Test
    public void textTakesTheKeysType() {
        // For trafficLogging, "0" gives false and "off" gives true. Non-numeric text under
        // volumeBoostPlayback stays a String, as does text for networkUse. With a null key the
        // text comes back unchanged.
        assertEquals(false, convert("trafficLogging", "0"));
        assertEquals(true, convert("trafficLogging", "off"));
        assertEquals(-3, convert("volumeBoostPlayback", "-3"));
        assertEquals("loud", convert("volumeBoostPlayback", "loud"));
        assertEquals("on", convert("networkUse", "on"));
        assertEquals("5", new KeyValueConvertor(null).convert("5"));
    }
}

/*
 * Evaluates plist Condition dictionaries through a PreferencesFormActivity whose loadFormValue
 * reads from a map, so key conditions are checked against fixed values. holds wraps a dict
 * fragment in a plist, converts it with XMLFormElement.convertPlist and returns
 * evaluateCondition's result.
 */
package cz.dorvezo.module.settings.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.ali.XML;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.account.data.XMLFormElement;
import cz.dorvezo.module.settings.preferences.ui.PreferencesFormActivity;

import java.util.HashMap;

/** The Condition of a plist form row: a selector, a key and value, And / Or, each negatable. */
@RunWith(RobolectricTestRunner.class)
public class PlistConditionTest {

    private final HashMap<String, String> mValues = new HashMap<>();
    /**
     * The activity is only constructed, never launched; the test calls evaluateCondition on it
     * directly.
     */
    private final PlistSettingsActivity mForm = new PreferencesFormActivity() {
        @Override
        protected String loadFormValue(String key) {
            return mValues.get(key);
        }
    };

    private boolean holds(String dict) {
        FormElement condition = XMLFormElement.convertPlist(XML.parse("<plist><dict>" + dict + "</dict></plist>"));
        return mForm.evaluateCondition(condition);
    }

    @Test
    public void conditionsDecide() {
        mValues.put("mode", "3");
        mValues.put("transport", "tls");
        mValues.put("on", "1");
        mValues.put("off", "off");

        assertTrue(holds("<key>Selector</key><string>isAndroid:</string>"));
        // The selector holds with or without a trailing colon, since negated isAndroid gives
        // false.
        assertFalse(holds("<key>Selector</key><string>isAndroid</string><key>Negate</key><true/>"));
        // An unknown selector evaluates to true before the negation turns it false.
        assertFalse(holds("<key>Selector</key><string>noSuchCheck</string><key>Negate</key><true/>"));
        assertTrue(holds("<key>Selector</key><string>apiAtLeast</string><key>Value</key><integer>21</integer>"));

        assertTrue(holds("<key>Key</key><string>mode</string><key>Value</key><integer>3</integer>"));
        // Value comparison is case-sensitive: "tls" does not equal "TLS".
        assertFalse(holds("<key>Key</key><string>transport</string><key>Value</key><string>TLS</string>"));
        // For boolean values "1" counts as true and "off" as false, while a missing key does not
        // equal false.
        assertTrue(holds("<key>Key</key><string>on</string><key>Value</key><true/>"));
        assertTrue(holds("<key>Key</key><string>off</string><key>Value</key><false/>"));
        assertFalse(holds("<key>Key</key><string>missing</string><key>Value</key><false/>"));

        String yes = "<dict><key>Condition</key><dict><key>Selector</key><string>isAndroid</string></dict></dict>";
        String no = "<dict><key>Condition</key><dict><key>Key</key><string>mode</string><key>Value</key><integer>4</integer></dict></dict>";
        // And needs every element to hold, and the "no" element fails it (mode is 3, not 4). Or
        // holds as soon as one element does, whatever the order.
        assertFalse(holds("<key>And</key><array>" + yes + no + "</array>"));
        assertTrue(holds("<key>Or</key><array>" + no + yes + "</array>"));
        assertTrue(holds("<key>Or</key><array>" + no + "</array><key>Negate</key><true/>"));
        // Negate alone gives false, so a condition with nothing else in it holds.
        assertFalse(holds("<key>Negate</key><true/>"));
    }
}

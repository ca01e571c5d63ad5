/*
 * Opens the rule screen with the number-rewriting extra set to false and adds a prefix rule
 * through the shared NumberRewritingTest helper. It then checks the engine: matchAB applies the
 * new rule, while the rewriter's rule list stays empty. Finally, the Help action must open a page
 * that carries the address-book help text.
 */
package cz.dorvezo.module.settings.preferences.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.ui.SettingsBaseActivity;

/**
 * J49: the rule screens opened for address-book matching store their rule as matching rules, not
 * as number rewriting, and show the address-book help.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookMatchingTest {

    @Test
    public void ruleGoesToAddressBookMatching() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        main.startActivity(new Intent(main, RewritingActivity.class)
                .putExtra(SettingsBaseActivity.INTENT_EXTRA_TITLE, "Address book")
                .putExtra(RewritingActivity.INTENT_EXTRA_GLOBAL_SETTING, true)
                .putExtra(RewritingActivity.INTENT_EXTRA_IS_NUMBER_REWRITING, false));
        Activity rules = phone.follow();
        // The "Test" action offered on the number-rewriting screen is absent, which shows the
        // screen opened in address-book mode.
        assertFalse(Phone.screen(rules).contains("Test"));
        NumberRewritingTest.addPrefixRule(phone, rules, "0", "+420");
        // Traced: "0601" starts with "0", which the rule replaces with "+420", giving the single
        // result "+420601".
        assertArrayEquals(new String[]{"+420601"}, Instance.Contacts.NumberRewriting.matchAB("0601"));
        // Checking the rewriter's rules as well catches a rule that was saved to both places.
        assertEquals(0, Instance.Contacts.NumberRewriting.getRewriterRules(null).getChildren().length);

        Phone.tap(rules, "Help");
        assertTrue(Phone.screen(phone.follow()).contains("Numbers from the address book are matched"));
    }
}

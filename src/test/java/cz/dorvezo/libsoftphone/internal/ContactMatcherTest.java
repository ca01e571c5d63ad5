/*
 * Checks that ContactMatcher.match finds an address-book contact for a number in two ways. The
 * first is a direct number match. The second goes through the address-book matching rules: a short
 * code that matches nothing gets its prefix rewritten into the stored contact's full number.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.StreamParty;

/** J30: a number finds its contact directly, else through the address-book matching rules. */
@RunWith(RobolectricTestRunner.class)
public class ContactMatcherTest {

    @Test
    public void matchesDirectlyThenThroughMatchingRules() {
        // Runs before the contact is added, so the lookups below have a stored contact to find.
        Phone.installContacts();
        AddressBook.addContact("Alice Smith", "+12025550111");

        StreamParty direct = ContactMatcher.match("+12025550111");
        assertTrue(direct.contactId > 0);
        assertEquals("Alice Smith", direct.displayName);
        assertEquals("Mobile", direct.contactLabel);

        // Before any matching rule exists, "*1" finds no contact and reports contactId 0. This
        // shows the later match comes only from the rule.
        assertEquals(0, ContactMatcher.match("*1").contactId);

        // "*1" equals the condition; its prefix is replaced by the full number.
        Instance.Contacts.NumberRewriting.setABMatchingRules(XML.parse(
                "<rewriting><rule><condition type=\"3\">*1</condition><action type=\"1\">+12025550111</action></rule></rewriting>"));
        assertEquals("Alice Smith", ContactMatcher.match("*1").displayName);
    }
}

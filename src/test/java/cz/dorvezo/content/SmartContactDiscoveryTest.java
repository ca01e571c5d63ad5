package cz.dorvezo.content;

import static org.junit.Assert.assertArrayEquals;


import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.Softphone;

/**
 * J29: the engine asks for the address book in hash blocks; the numbers it knows as smart come
 * back to the app's listeners, again after the address book grows.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartContactDiscoveryTest {

    private static final String[][] sTold = new String[1][];

    @Test
    public void addressBookNumbersResolveToSmartContacts() {
        AddressBook.addContact("Alice", "+1 202-555-0111");
        AddressBook.addContact("Bob", "+1 202-555-0123");
        Softphone.addSmartContactsListener(uris -> sTold[0] = uris);
        Phone.signIn();
        new Phone().launch();
        assertArrayEquals(new String[] {"+12025550111@smart.provider.example"}, sTold[0]);

        AddressBook.addContact("Carol", "+1 202-555-0112");
        sTold[0] = null;
        Instance.Registration.updateAll();
        Phone.idle();
        assertArrayEquals(new String[] {"+12025550111@smart.provider.example", "+12025550112@smart.provider.example"}, sTold[0]);
        assertArrayEquals(sTold[0], Instance.Contacts.Smart.getAllKnownSmartContactUris());
    }
}

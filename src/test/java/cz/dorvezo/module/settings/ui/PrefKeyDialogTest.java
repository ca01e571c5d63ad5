/*
 * Saves one account, launches the app and uses PrefKeyDialog twice. With no account, it gets and
 * sets the global trafficLogging preference. With the default account's id, it gets and sets that
 * account's title. The global write takes effect at Set, but the account write is stored only
 * after the dialog is dismissed and the looper idles.
 */
package cz.dorvezo.module.settings.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;

/** J38: the preference-key editor reads and writes a global preference, and an account's value. */
@RunWith(RobolectricTestRunner.class)
public class PrefKeyDialogTest {

    @Test
    public void getsAndSetsGlobalAndAccountValues() {
        Instance.Registration.saveAccount(XML.parse("<account><username>12025550101</username><title>Main</title></account>"));
        Activity main = new Phone().launch();

        PrefKeyDialog global = new PrefKeyDialog(main, null);
        global.show();
        ((EditText) global.findViewById(R.id.key)).setText("trafficLogging");
        global.findViewById(R.id.get).performClick();
        // The boolean preference reads as "0" while off, and the "1" written back turns it on.
        assertEquals("0", ((EditText) global.findViewById(R.id.value)).getText().toString());
        ((EditText) global.findViewById(R.id.value)).setText("1");
        global.findViewById(R.id.set).performClick();
        assertEquals(true, Instance.preferences.trafficLogging.get());
        global.dismiss();

        String account = Instance.Registration.getDefaultAccount();
        PrefKeyDialog editor = new PrefKeyDialog(main, account);
        editor.show();
        ((EditText) editor.findViewById(R.id.key)).setText("title");
        editor.findViewById(R.id.get).performClick();
        assertEquals("Main", ((EditText) editor.findViewById(R.id.value)).getText().toString());
        ((EditText) editor.findViewById(R.id.value)).setText("Work");
        editor.findViewById(R.id.set).performClick();
        // The title is still "Main" right after Set; the account change is applied later.
        assertEquals("Main", Instance.Registration.findAccount(account).getChildValue("title"));
        editor.dismiss();
        Phone.idle();
        assertEquals("Work", Instance.Registration.findAccount(account).getChildValue("title"));
    }
}

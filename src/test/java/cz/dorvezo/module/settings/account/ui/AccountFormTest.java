package cz.dorvezo.module.settings.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.ali.XML;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.ui.SipAccountsActivity;
import cz.dorvezo.module.settings.ui.components.FormElementGuiBase;

/**
 * J46: a new account from the template's form is trimmed, validated, saved (the provider refuses to
 * register it) and listed when the accounts list comes back; its edit form opens the security
 * subpage, which warns about SDES off TLS, and saves what the subpage returns; the list comes back
 * with the edit; the signed-in account saves from its edit form as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFormTest {

    @Test
    public void addValidatesAndSavesThenEditSavesSecuritySubpage() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        main.startActivity(new Intent(main, SipAccountsActivity.class));
        Activity list = phone.follow();
        Phone.tap(list, "Add new provider");
        Activity form = phone.follow();
        ((EditText) field(form, "title")).setText("Work");
        ((EditText) field(form, "username")).setText(" 200 ");
        Phone.tap(form, "OK");
        assertEquals("Enter a domain", ShadowToast.getTextOfLatestToast());
        ((EditText) field(form, "host")).setText("sip.example.com");
        Phone.tap(form, "OK");
        assertTrue(form.isFinishing());
        XML added = Instance.Registration.getAccount(1);
        assertEquals("200", added.getChildValue("username"));
        assertEquals("403 Forbidden", ShadowToast.getTextOfLatestToast());
        assertSame(list, phone.follow());
        assertTrue(Phone.screen(list).contains("Work"));

        form = edit(phone, list, 1);
        ((EditText) field(form, "title")).setText("Office");
        Phone.tap(form, "Security");
        Activity security = phone.follow();
        assertFalse(field(security, "zrtpOutgoing").isEnabled());
        assertTrue(field(security, "sdesOutgoing").isEnabled());
        ((Spinner) field(security, "sdesOutgoing")).setSelection(1);
        Phone.idle();
        assertEquals(security.getString(R.string.sdes_warning),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Phone.tap(security, "OK");
        phone.follow();
        Phone.tap(form, "OK");
        assertSame(list, phone.follow());
        assertTrue(Phone.screen(list).contains("Office"));
        assertFalse(Phone.screen(list).contains("Work"));
        XML edited = Instance.Registration.findAccount(added.getAttribute("id"));
        assertEquals("optional", edited.getChildValue("sdesOutgoing"));
        assertEquals("sip.example.com", edited.getChildValue("host"));

        form = edit(phone, list, 0);
        Phone.tap(form, "OK");
        assertTrue(form.isFinishing());
    }

    /** Opens the edit form of the enabled account in that row of the SIP accounts list. */
    private static Activity edit(Phone phone, Activity list, int row) {
        ((ViewGroup) ((ViewGroup) list.findViewById(R.id.sip_accounts_enabled)).getChildAt(row)).getChildAt(2).performClick();
        return phone.follow();
    }

    /** The form control that edits this account key. */
    private static View field(Activity form, String key) {
        return field(form.getWindow().getDecorView(), key);
    }

    private static View field(View view, String key) {
        if (view instanceof FormElementGuiBase && key.equals(((FormElementGuiBase) view).getKey()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = field(((ViewGroup) view).getChildAt(i), key);
            if (found != null)
                return found;
        }
        return null;
    }
}

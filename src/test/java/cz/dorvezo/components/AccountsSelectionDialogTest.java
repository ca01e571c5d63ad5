package cz.dorvezo.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.ali.XML;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.stubs.FarEnd;

/**
 * J50: the dialog lists the enabled accounts only, with their new and old voicemail and their
 * registration (the provider knows Main only); tapping one makes it the default and closes. With
 * no enabled account the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsSelectionDialogTest {

    @Test
    public void tapSetsDefaultAccount() {
        for (String account : new String[]{"<account><title>Main</title><username>12025550101</username><host>sip.provider.example</host></account>",
                "<account disabled=\"1\"><title>Home</title></account>", "<account><title>Office</title></account>"})
            Instance.Registration.saveAccount(XML.parse(account));
        Activity main = new Phone().launch();
        FarEnd.voicemail(Instance.Registration.getAccountId(0), 2);
        Phone.idle();
        new AccountsSelectionDialog(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.list_accounts);
        assertEquals(3, list.getChildCount()); // Main, a line, Office
        StringBuilder texts = new StringBuilder();
        Phone.texts(list, texts);
        assertEquals("  Main\n  VoiceMail: 2/0\n  Registered\n  Office\n  Not registered\n", texts.toString());

        list.getChildAt(2).performClick();
        assertEquals(Instance.Registration.getAccountId(2), Instance.Registration.getDefaultAccount());
        assertFalse(dialog.isShowing());

        Instance.Registration.deleteAccount(Instance.Registration.getAccountId(2));
        Instance.Registration.deleteAccount(Instance.Registration.getAccountId(0));
        new AccountsSelectionDialog(main); // only Home, which is disabled
        list = ShadowDialog.getLatestDialog().findViewById(R.id.list_accounts);
        assertEquals(0, list.getChildCount());
    }
}

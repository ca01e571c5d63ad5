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

/**
 * J50: the dialog lists the enabled accounts only; tapping one makes it the default and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsSelectionDialogTest {

    @Test
    public void tapSetsDefaultAccount() {
        for (String account : new String[]{"<account><title>Main</title></account>",
                "<account disabled=\"1\"><title>Home</title></account>", "<account><title>Office</title></account>"})
            Instance.Registration.saveAccount(XML.parse(account));
        Activity main = new Phone().launch();
        new AccountsSelectionDialog(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.list_accounts);
        assertEquals(3, list.getChildCount()); // Main, a line, Office

        list.getChildAt(2).performClick();
        assertEquals(Instance.Registration.getAccountId(2), Instance.Registration.getDefaultAccount());
        assertFalse(dialog.isShowing());
    }
}

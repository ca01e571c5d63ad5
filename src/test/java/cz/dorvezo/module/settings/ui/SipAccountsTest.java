package cz.dorvezo.module.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.ali.XML;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.module.settings.account.ui.AccountFormActivity;

/**
 * J45: the SIP accounts list as the settings row opens it, in the same order at each opening: a tap
 * makes an account the default; in drag mode a row dragged by its handle moves within or between
 * the lists, which enables or disables it.
 * J52: the provider refuses the account it does not know, with a toast; an enabled one it knows registers.
 */
@RunWith(RobolectricTestRunner.class)
public class SipAccountsTest {

    @Test
    public void tapSetsDefaultAndDragEnablesAndDisables() {
        for (String account : new String[]{"<account disabled=\"1\"><title>Home</title><username>12025550102</username><host>sip.provider.example</host></account>",
                "<account><title>Main</title><username>12025550101</username><host>sip.provider.example</host></account>",
                "<account disabled=\"1\"><title>Cabin</title></account>",
                "<account><title>Office</title><username>200</username><host>sip.provider.example</host></account>"})
            Instance.Registration.saveAccount(XML.parse(account));
        Phone phone = new Phone();
        Activity main = phone.launch();
        assertEquals("403 Forbidden", ShadowToast.getTextOfLatestToast());
        assertEquals(RegistrationState.NotRegistered, Instance.Registration.getRegistrationState(Instance.Registration.getAccountId(3)));
        Activity list = open(phone, main);
        Phone.back(list);
        list = open(phone, main);
        ViewGroup enabled = list.findViewById(R.id.sip_accounts_enabled);
        ViewGroup disabled = list.findViewById(R.id.sip_accounts_disabled);

        Phone.tap(list, "Office");
        assertEquals(Instance.Registration.getAccountId(1), Instance.Registration.getDefaultAccount());

        list.findViewById(R.id.sip_account_button_drag_enable).performClick();
        Phone.idle();
        drag(list, enabled.getChildAt(1), enabled.getChildAt(0));
        assertEquals("Office", Instance.Registration.getAccount(0).getChildValue("title"));
        drag(list, disabled.getChildAt(0), enabled.getChildAt(0));
        assertEquals("Home", Instance.Registration.getAccount(0).getChildValue("title"));
        assertEquals("0", Instance.Registration.getAccount(0).getAttribute("disabled"));
        assertEquals(RegistrationState.Registered, Instance.Registration.getRegistrationState(Instance.Registration.getAccountId(0)));
        drag(list, enabled.getChildAt(2), disabled.getChildAt(0));
        assertEquals("1", Instance.Registration.getAccount(2).getAttribute("disabled"));
        assertTrue(Phone.screen(list).matches("(?s).*Enabled\n  Home\n  Office\n  Disabled\n  Main\n  Cabin\n.*"));
        // A row let go outside both lists keeps its place.
        drag(list, disabled.getChildAt(0), enabled.getChildAt(0));
        drag(list, enabled.getChildAt(0), list.findViewById(R.id.sip_outgoing));
        assertTrue(Phone.screen(list).matches("(?s).*Enabled\n  Main\n  Home\n  Office\n  Disabled\n  Cabin\n.*"));

        Phone.tap(list, "Add new provider");
        assertTrue(phone.follow() instanceof AccountFormActivity);
    }

    /** Opens the list as the settings row does: the disabled accounts after the enabled ones, each in its order. */
    private static Activity open(Phone phone, Activity main) {
        main.startActivity(new Intent(main, SipAccountsActivity.class)
                .putExtra(SettingsBaseActivity.INTENT_EXTRA_TITLE, "SIP accounts"));
        Activity list = phone.follow();
        assertTrue(Phone.screen(list).matches("(?s).*Enabled\n  Main\n  Office\n  Disabled\n  Home\n  Cabin\n.*"));
        return list;
    }

    /** Presses the row's handle (its right image), moves onto the upper half of the target and lets go. */
    private static void drag(Activity activity, View row, View target) {
        View handle = ((ViewGroup) row).getChildAt(2);
        touch(activity, MotionEvent.ACTION_DOWN, handle);
        touch(activity, MotionEvent.ACTION_MOVE, target);
        touch(activity, MotionEvent.ACTION_UP, target);
        Phone.idle();
    }

    private static void touch(Activity activity, int action, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f - 5, 0));
    }
}

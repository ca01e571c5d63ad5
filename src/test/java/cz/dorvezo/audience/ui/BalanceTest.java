/*
 * Saves two accounts, the first with a token, and launches the main screen, whose menu shows the
 * default account's balance. A balance check for the second account must leave the shown text
 * alone; Recharge opens the top-up page with the account's token; Back from that page schedules a
 * fresh balance check that fills the label again.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import android.widget.TextView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;
import com.cyderex.audience.gui.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.stubs.Engine;

/**
 * J31: the menu shows the default account's balance, not another account's; J33: Recharge opens
 * the top-up page with the account's token, and leaving it checks the balance again 5 s later.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    @Test
    public void menuShowsBalanceRefreshedAfterRecharge() {
        Instance.Registration.saveAccount(XML.parse("<account id=\"1001\"><cli>12025550101</cli><mFlashToken>4f7b2c</mFlashToken></account>"));
        Instance.Registration.saveAccount(XML.parse("<account id=\"1002\"><cli>12025550102</cli></account>"));
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        TextView balance = (TextView) main.findViewById(R.id.txt_balance);
        assertEquals("$12.50", balance.getText().toString());
        // Index 1 is the second saved account; its balance must not replace the one shown.
        Instance.Registration.checkBalance(1);
        Phone.idle();
        assertEquals("$12.50", balance.getText().toString());

        main.findViewById(R.id.recharge_btn).performClick();
        phone.follow();
        WebView page = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.stream_frame).getView();
        // The token parameter joins the account's cli and mFlashToken with a colon.
        assertEquals("https://my.portal.example/payments/top_up?token=12025550101:4f7b2c&dev=phone",
                Shadows.shadowOf(page).getLastLoadedUrl());
        Engine.balances.clear();
        // The label is blanked so that only a check run after Back can fill it again.
        balance.setText("");
        Phone.back(main);
        // Right after Back the label is still blank, so the check is not run at once.
        assertEquals("", balance.getText().toString());
        // Two idle passes are needed before the refreshed balance appears.
        Phone.idle();
        Phone.idle();
        assertEquals("$12.50", balance.getText().toString());
    }
}

/*
 * Saves an account that carries a token, opens Help from the main screen, and checks the help URL
 * built from the account. It then drives the load-error dialog twice: Retry loads the help URL
 * again, and Dismiss leaves the help fragment. loadError fires the web client's error callback by
 * hand and returns the newest alert dialog after checking its title.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;

/**
 * J62: Help opens the help page with the account's token; on a load error Retry loads it again and
 * Dismiss leaves the page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Built from the account saved below: username 12025550101 and mFlashToken 4f7b2c joined by a
     * colon after token=.
     */
    private static final String HELP = "https://my.provider.example/help/redirect?token=12025550101:4f7b2c&dev=phone";

    @Test
    public void helpPage() {
        Instance.Registration.saveAccount(XML.parse("<account><title>Audience</title><username>12025550101</username>"
                + "<cli>12025550101</cli><mFlashToken>4f7b2c</mFlashToken></account>"));
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        main.findViewById(R.id.helpViewId).performClick();
        phone.follow();
        WebView page = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.stream_frame).getView();
        ShadowWebView shadow = Shadows.shadowOf(page);
        assertEquals(HELP, shadow.getLastLoadedUrl());

        // Another history entry makes the current URL differ from HELP, so the check after Retry
        // shows a real reload.
        shadow.pushEntryToHistory("https://my.provider.example/help/calls");
        loadError(page).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(HELP, page.getUrl());

        // Dismiss takes the negative button, after which the stream frame no longer holds the help
        // fragment.
        loadError(page).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof HelpFragment);
    }

    private static AlertDialog loadError(WebView page) {
        // A host-lookup error for the help URL with an empty description.
        Shadows.shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", HELP);
        // Idling lets the dialog be shown before the latest alert dialog is read.
        Phone.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network issue", Shadows.shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}

/*
 * Walks sign-up from the registration screen into the portal web view, standing in for the browser
 * and the radio with two helpers. page records a URL in the web view's history, stores an optional
 * cookie for it and calls the view's client as a page load would; sms packs a raw SMS-DELIVER PDU
 * and broadcasts it as a received SMS. The test checks that codes from the expected sender are
 * pushed into the page as a JavaScript call, that Back goes through web history, and that only a
 * token cookie of a real account ends the flow on the main screen.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;

import cz.dorvezo.libsoftphone.Instance;

/**
 * J3 "Sign up", J5 and J61: the portal's pages, SMS codes put into the page, Back through the web
 * history, a token cookie of an unknown account keeps the portal open, the right one signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /** What the web view does on a page of the portal: history, then the client's callbacks. */
    static void page(WebView view, String url, String cookie) {
        ShadowWebView shadow = Shadows.shadowOf(view);
        shadow.pushEntryToHistory(url);
        // The cookie is set before the client callbacks run, so code reacting to the finished page
        // can already read it.
        if (cookie != null)
            CookieManager.getInstance().setCookie(url, cookie);
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.getWebViewClient().onPageFinished(view, url);
        Phone.idle();
    }

    /** An SMS as the radio delivers it: a GSM SMS-DELIVER PDU with an alphanumeric sender. */
    static void sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The sender length counts semi-octets of its 7-bit packing: "Audience" has 8 characters,
        // 56 bits, and (56 + 3) / 4 = 14.
        pdu.write((from.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.writeBytes(septets(from));
        pdu.writeBytes(new byte[] { 0, 0, 0x52, 0x10, 0x71, 0x21, 0x43, 0x65, 0 });
        // The user-data length counts characters (septets), not the packed bytes written after it.
        pdu.write(text.length());
        pdu.writeBytes(septets(text));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu.toByteArray() }));
        Phone.idle();
    }

    static byte[] septets(String text) {
        // Packing n characters of 7 bits needs ceil(7n / 8) bytes: 8 characters fill exactly 7
        // bytes, while 9 need (63 + 7) / 8 = 8.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < text.length(); i++, bit += 7) {
            // Character i starts at bit 7i; its low bits go into byte bit / 8 shifted up by bit %
            // 8, and the byte cast drops whatever runs past that byte.
            out[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // With bit % 8 of 0 or 1 all seven bits fit in the current byte; from 2 up the high
            // bits spill into the next one. For the second character, bit = 7: its lowest bit
            // lands at the top of out[0] and the other six, shifted right by 1, in out[1].
            if (bit % 8 > 1)
                out[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
        }
        return out;
    }

    @Test
    public void signsUpOnThePortal() {
        Phone phone = new Phone();
        Phone.tap(phone.launch(), "Sign up");
        SignupActivity signup = (SignupActivity) phone.follow();
        WebView web = signup.getWebView();
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertEquals("https://my.portal.example/registrations?dev=phone", shadow.getLastLoadedUrl());

        page(web, "https://my.portal.example/registrations?dev=phone", "lang=en");
        page(web, "https://my.portal.example/registrations/verify", "lang=en");
        // The code is expected from different spots of the text: after "Your code:" here, in
        // mid-sentence next.
        sms("Audience", "Your code: 4821. Welcome");
        assertEquals("javascript:populateVerificationCode(4821)", shadow.getLastLoadedUrl());
        sms("Audience", "Enter 6150 to verify");
        assertEquals("javascript:populateVerificationCode(6150)", shadow.getLastLoadedUrl());
        // A message from another sender must leave the last loaded URL at the previous code.
        sms("Other", "Your code: 9999.");
        assertEquals("javascript:populateVerificationCode(6150)", shadow.getLastLoadedUrl());
        // The long phone number in this text is not taken as the code; only 7302 is.
        sms("Audience", "Call 12025550101 and enter 7302");
        assertEquals("javascript:populateVerificationCode(7302)", shadow.getLastLoadedUrl());

        // With web history present, Back goes back once in the web view instead of finishing the
        // activity.
        Phone.back(signup);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(signup.isFinishing());

        // The token cookie is URL-encoded as account id, colon, token; a wrong token must save no
        // account and keep the portal open.
        page(web, "https://my.portal.example/registrations/done", "token=1001%3Awrong");
        assertFalse(signup.isFinishing());
        assertEquals(0, Instance.Registration.getAccountCount());
        assertEquals("1,1,44,420,421,49", Instance.Settings.getPrivateValue("hiveOpenedCountries", "keyOpenedCountries"));

        // With the matching token the account is saved as the default and the main screen follows.
        page(web, "https://my.portal.example/registrations/done", "token=1001%3A4f7b2c");
        assertTrue(phone.follow() instanceof FlashMainActivity);
        assertEquals("1001", Instance.Registration.getDefaultAccount());
    }
}

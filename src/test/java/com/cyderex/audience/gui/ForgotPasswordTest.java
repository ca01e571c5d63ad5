/*
 * Opens the reset page from the login screen, then checks that Back and Forward follow the web
 * view's history and that the screen closes once a page finishes with no cookie. Pages are
 * simulated with SignupTest.page, which takes a URL and a cookie. After Back, the page start and
 * finish callbacks are fired by hand for the first URL.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * J6: from the login screen, the reset page with Back and Forward over its history; it closes
 * when a loaded page leaves no cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void resetsPinOnThePortal() {
        Phone phone = new Phone();
        Phone.tap(phone.launch(), "Log in");
        Phone.tap(phone.follow(), "Forgot password");
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) phone.follow();
        WebView web = forgot.findViewById(R.id.forgot_pwd_web_view);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // The reset page is the first URL loaded, with dev=phone in its query.
        assertEquals("https://my.provider.example/passwords/forgot_password?dev=phone", shadow.getLastLoadedUrl());

        SignupTest.page(web, "https://my.provider.example/passwords/forgot_password?dev=phone", "session=5e1");
        // Two pages behind a session cookie: Back is offered and Forward is not.
        SignupTest.page(web, "https://my.provider.example/passwords/sent", "session=5e1");
        View back = forgot.findViewById(R.id.btn_back);
        View forward = forgot.findViewById(R.id.btn_forward);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, forward.getVisibility());

        back.performClick();
        // Fired by hand for the first page, after which nothing is behind it and one page is
        // ahead.
        shadow.getWebViewClient().onPageStarted(web, "https://my.provider.example/passwords/forgot_password?dev=phone", null);
        shadow.getWebViewClient().onPageFinished(web, "https://my.provider.example/passwords/forgot_password?dev=phone");
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());
        assertFalse(forgot.isFinishing());

        // With every cookie cleared, the next page finishes with none, which closes the screen.
        CookieManager.getInstance().removeAllCookies(null);
        SignupTest.page(web, "https://my.provider.example/passwords/done", null);
        assertTrue(forgot.isFinishing());
    }
}

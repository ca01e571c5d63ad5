/*
 * Hosts a signup web page in a WebView and watches its cookies for a token that completes
 * registration. After each page finishes, the cookie string for that URL is searched with
 * TOKEN_PATTERN. On a match the progress dialog is made non-cancelable, and the account is
 * requested with the token's number and decoded value. The account listener then fetches the
 * opened countries and stores their codes in private settings. The activity returns RESULT_OK
 * through finishActivity only when both requests succeed; otherwise the dialog is closed and the
 * page stays. Back moves through the web history before it leaves the activity.
 */
package com.cyderex.audience.gui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyderex.audience.content.MFlashContext;
import com.cyderex.audience.content.MFlashProvisioning;

import cz.dorvezo.ali.JSON;
import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.content.Provisioning;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CountryInfo;

import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web View for the mFlash user to be able to enter his account information during the signup process
 */
public class SignupActivity extends InterceptSmsActivity {
    public static final String TAG = SignupActivity.class.getName();
    /** The mFlash signup WebView component */
    private WebView            mSignupWebView;
    /** The generic waiting dialog during the signup process */
    private ProgressDialog     mProgressDialog;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CookieSyncManager.createInstance must be called before CookieManager is used on older
        // platform versions, and accepting cookies lets the page set the token cookie.
        CookieSyncManager.createInstance(this);
        mSignupWebView = new WebView(this);
        mSignupWebView.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        mSignupWebView.setWebViewClient(signupWebViewClient);
        setContentView(mSignupWebView);
        mSignupWebView.loadUrl("https://my.portal.example/registrations?dev=phone");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mProgressDialog = new ProgressDialog(this);

        // Canceling the dialog with back, which is possible whenever it is cancelable, finishes
        // the activity.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void finishActivity() {
        Bundle bundle = new Bundle();

        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        // When this activity is embedded in a parent, the result must be set on the parent for the
        // caller to receive it; the extras bundle is empty.
        if (getParent() == null) {
            setResult(RESULT_OK, mIntent);
        } else {
            getParent().setResult(RESULT_OK, mIntent);
        }
        finish();
    }

    /**
     * The WebView client to follow the loading of the web pages; once the signup page sets the token
     * cookie, it fetches the account and the opened countries and then finishes the activity.
     */
    private WebViewClient signupWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(url);
            // Pages with no cookie, or with no token cookie, just close the dialog that
            // onPageStarted opened.
            if (cookie == null) {
                closeProgressDialog();
                return;
            }
            Matcher matcher = TOKEN_PATTERN.matcher(cookie);
            if (!matcher.find()) {
                closeProgressDialog();
                return;
            }
            // Locked while the account and country requests run, so back cannot finish the
            // activity midway; closeProgressDialog unlocks it.
            mProgressDialog.setCancelable(false);
            // group(1) is the numeric part before the encoded colon and group(2) is the rest,
            // URL-decoded; a false return means the request did not start.
            boolean result = AudienceGuiContext.instance().getProvisioning()
                    .startGetAccount(matcher.group(1), URL.decode(matcher.group(2)),
                            new Provisioning.GetAccountListener() {

                                public void onGetAccount(final String error) {
                                    // Countries are fetched whatever error the account request
                                    // reported; that error is checked only after the countries are
                                    // stored.
                                    MFlashContext.instance().getProvisioning().fetchCountries(new MFlashProvisioning.CountriesListener() {

                                        @Override
                                        public void onCountries(String countriesError, String jsonResult) {
                                            closeProgressDialog();

                                            if (countriesError != null) {
                                                return;
                                            }
                                            JSON.Dict json = JSON.Dict.parse(jsonResult);
                                            JSON.Array countries = json.get("countries").asArray();

                                            StringBuffer sb = new StringBuffer();

                                            Iterator iterator = countries.iterator();
                                            while (iterator.hasNext()) {
                                                JSON country = (JSON) iterator.next();
                                                CountryInfo ci = new CountryInfo();
                                                // Locale.US keeps the upper-casing independent of
                                                // the device language before the name is looked up
                                                // in CountryInfo.
                                                String name = country.asString().toUpperCase(Locale.US);
                                                ci.find(name);
                                                sb.append(ci.mCode).append(",");
                                            }
                                            // Removes the trailing comma, so two countries turn
                                            // "A,B," into "A,B"; an empty array stores an empty
                                            // string.
                                            if (sb.length() > 0)
                                                sb.delete(sb.length() - 1, sb.length());
                                            Instance.Settings.setPrivateValue("hiveOpenedCountries",
                                                    "keyOpenedCountries", sb.toString());
                                            closeProgressDialog();

                                            if (error != null) {
                                                return;
                                            }
                                            finishActivity();
                                        }
                                    });
                                }
                            });
            if (!result) {
                closeProgressDialog();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog(getString(R.string.loading), getString(com.cyderex.audience.android.R.string.please_wait));
        }

    };

    /**
     * Matches a cookie named token, at the start of the string or after a semicolon, ignoring
     * case. Its value must be digits, then the encoded colon %3A, then characters that are neither
     * ';' nor whitespace. For "sid=1; token=42%3Aabc", group 1 is "42" and group 2 is "abc".
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile(
            "(?:\\A|;\\s*)token\\s*=\\s*([0-9]+)%3A([[^;]&&\\S]+)(?:\\s*;|\\z)",
            Pattern.CASE_INSENSITIVE);

    private void showProgressDialog(String title, String msg) {
        if (isAlive()) {
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    private void closeProgressDialog() {
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // Always re-enables cancel, which undoes the lock set before the account request.
        mProgressDialog.setCancelable(true);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the signup page history first and leaves the activity only when there
        // is no history left.
        if (mSignupWebView.canGoBack()) {
            mSignupWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgressDialog();
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }

    @Override
    public WebView getWebView() {
        return mSignupWebView;
    }
}

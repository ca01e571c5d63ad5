/*
 * onCreate clears all cookies, then loads the forgot-password page or restores the saved WebView
 * state. The WebViewClient shows a progress dialog when each page starts. When the page finishes
 * it closes the dialog, sets the back and forward buttons, and reads the page URL's cookie. Saving
 * and restoring the instance state keep the page history across re-creation.
 */
package com.cyderex.audience.gui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;

/**
 * Shows the forgot password web page with back and forward navigation.
 * The activity finishes when a loaded page leaves no cookie.
 */
public class ForgotPasswordActivity extends InterceptSmsActivity
{
    private final static String TAG = "ForgotPasswordActivity";

    private WebView mForgotPasswordWebView;
    private TextView mBackTextView;
    private TextView mForwardTextView;

    private ProgressDialog mProgressDialog;
    private boolean mPageLoaded;

    private WebViewClient mForgotPasswordWebViewClient = new WebViewClient()
    {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // The buttons are updated only on the first finish after a page start. Further finish
            // callbacks that come without a new start leave them unchanged.
            if (!mPageLoaded)
            {

                mBackTextView.setVisibility(mForgotPasswordWebView.canGoBack() ? View.VISIBLE : View.GONE);
                mForwardTextView.setVisibility(mForgotPasswordWebView.canGoForward() ? View.VISIBLE : View.GONE);
            }

            mPageLoaded = true;
            closeProgressDialog();

            String ret = CookieManager.getInstance().getCookie(url);

            // A cookie keeps the activity open. A page that leaves none closes the screen.
            if (ret != null)
            {
                URL.decode(ret);
            }
            else
            {
                finish();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Marks a new load, so the next onPageFinished updates the navigation buttons.
            mPageLoaded = false;
            showProgressDialog(getString(R.string.loading), getString(com.cyderex.audience.android.R.string.please_wait));
        }
    };

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Creates the CookieSyncManager instance before CookieManager is used below.
        CookieSyncManager.createInstance(this);
        setContentView(com.cyderex.audience.android.R.layout.forgot_password);

        mBackTextView = (TextView) findViewById(com.cyderex.audience.android.R.id.btn_back);
        mForwardTextView = (TextView) findViewById(com.cyderex.audience.android.R.id.btn_forward);
        mForgotPasswordWebView = (WebView) findViewById(com.cyderex.audience.android.R.id.forgot_pwd_web_view);

        mForgotPasswordWebView.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);

        mForgotPasswordWebView.setWebViewClient(mForgotPasswordWebViewClient);
        // Clears all cookies before the first load, so the cookie check in onPageFinished depends
        // only on cookies this flow sets.
        CookieManager.getInstance().removeAllCookie();

        // Allocate progress dialog
        mProgressDialog = new ProgressDialog(this);

        // A fresh start loads the page, and a re-creation restores the saved history instead.
        if (savedInstanceState == null)
        {
            mForgotPasswordWebView.loadUrl("https://my.provider.example/passwords/forgot_password?dev=phone");
        }
        else
        {
            mForgotPasswordWebView.restoreState(savedInstanceState);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("page_state", mPageLoaded);
        mForgotPasswordWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {

        super.onRestoreInstanceState(savedInstanceState);
        // Restores only when the history is empty, so a state that onCreate already restored is
        // not loaded twice.
        if (mForgotPasswordWebView.copyBackForwardList().getSize() == 0)
            mForgotPasswordWebView.restoreState(savedInstanceState);
    }

    private void showProgressDialog(String heading, String message)
    {
        // isAlive() is false once the activity is no longer active, and then no dialog is shown.
        if (!isAlive())
        {
            // DO NOT SHOW PROGRESS DIALOG if activity is no longer active.
            return;
        }

        // Any dialog already showing is closed first, so repeated page starts never stack dialogs.
        closeProgressDialog();
        ProgressBar pb = new ProgressBar(this);
        // Shows an empty dialog and replaces its content with a bare ProgressBar.
        mProgressDialog = ProgressDialog.show(this, null, null);
        mProgressDialog.setContentView(pb);

    }

    /**
     * Works whether mProgressDialog is null or already dismissed.
     */
    private void closeProgressDialog()
    {
        if (mProgressDialog != null)
        {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }

    public void onCancelClicked(View v)
    {
        finish();
    }

    /**
     * Navigates back in the web view history.
     */
    public void onBackClicked(View v)
    {
        mForgotPasswordWebView.goBack();
    }

    /**
     * Navigates forward in the web view history.
     */
    public void onForwardClicked(View v)
    {

        mForgotPasswordWebView.goForward();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismisses the dialog when the activity is destroyed, so its window does not outlive the
        // activity.
        closeProgressDialog();
    }

    @Override
    public String getTrackingTag()
    {
        return TAG;
    }

    /**
     * Gives the base class this activity's web view.
     */
    @Override
    public WebView getWebView()
    {
        return mForgotPasswordWebView;
    }

}

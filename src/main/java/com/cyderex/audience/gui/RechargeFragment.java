/*
 * Displays a top-up web page in a WebView built in code. The page is addressed with the default
 * account's cli and mFlashToken values, joined by a colon and URL-encoded into the token query
 * parameter. A WebViewClient shows a non-cancelable progress dialog when each page starts and
 * dismisses it when the page finishes, and onDestroyView dismisses it as well. Multiple-window
 * support sends any popup the page opens through onCreateWindow, whose hidden WebView forwards its
 * navigation into the visible one.
 */
package com.cyderex.audience.gui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.dorvezo.ali.XML;
import cz.dorvezo.audience.CentralFragment;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;

public class RechargeFragment extends CentralFragment {
    private WebView        mRechargeWebView;
    private ProgressDialog mProgressDialog;

    @Override
    public String getTitle() {
        return getString(com.cyderex.audience.android.R.string.lbl_recharge);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRechargeWebView = new WebView(getActivity()); 
        // JavaScript is enabled for the payment page, and multiple-window support makes the page's
        // window-open requests reach onCreateWindow instead of loading in place.
        mRechargeWebView.getSettings().setJavaScriptEnabled(true);
        mRechargeWebView.getSettings().setSupportMultipleWindows(true);
        mRechargeWebView.setWebChromeClient(mRechargeWebChromeClient);
        mRechargeWebView.setWebViewClient(mRechargeWebViewClient);
        StringBuffer sb = new StringBuffer();
        sb.append("https://my.portal.example/payments/top_up?token=");
        // The default account supplies both credential values, and each is URL-encoded so
        // characters such as ':' or '&' in them cannot break the query string.
        XML account = Instance.Registration.getAccount(Instance.Registration.getDefaultAccountIndex());
        sb.append(URL.encode(account.getChildValue("cli"))).append(":").append(URL.encode(account.getChildValue("mFlashToken"))).append("&dev=phone");
        mRechargeWebView.loadUrl(sb.toString());
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it with back while a page loads; only
        // closeProgressDialog removes it, from onPageFinished or onDestroyView.
        mProgressDialog.setCancelable(false);
        return mRechargeWebView;
    }    

    private void showProgressDialog(String title, String msg) {
        if (isAlive()) {
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    private void closeProgressDialog() {
        // The null check lets this be called before onCreateView has created the dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    WebChromeClient mRechargeWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(view.getContext());
            // The new window is never shown itself, so its navigation is loaded in the visible view.
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, String url) {
                    // Returning true cancels the load inside the hidden popup, so the URL is
                    // displayed only in mRechargeWebView.
                    mRechargeWebView.loadUrl(url);
                    return true;
                }
            });
            // Handing the new WebView back through the transport message completes the window
            // creation, and returning true tells WebView that a window was provided.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    };

    private WebViewClient mRechargeWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog(getString(R.string.loading), getString(com.cyderex.audience.android.R.string.please_wait));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeProgressDialog();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeProgressDialog();
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }

    public static final String TAG = RechargeFragment.class.getSimpleName();    
}

/*
 * Shows the help page in the app's WebView widget. The URL carries a token built from the default
 * account's cli and mFlashToken. If the page fails to load, the view is blanked and a dialog
 * offers retry or leaving the help screen.
 */
package com.cyderex.audience.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.cyderex.audience.android.R;
import com.cyderex.audience.widget.WebView;

import cz.dorvezo.ali.XML;
import cz.dorvezo.audience.CentralFragment;
import cz.dorvezo.content.URL;
import cz.dorvezo.libsoftphone.Instance;

public class HelpFragment extends CentralFragment
{

    public final static String TAG = "HelpFragment";

    private WebView mWebView;
    private AlertDialog mErrorDialog;

    private StringBuffer mUrl;

    @Override
    public String getTitle()
    {
        return getString(R.string.menu_help);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The URL is built again on each onCreateView. The token is the URL-encoded cli, then ':',
        // then the URL-encoded mFlashToken, followed by &dev=phone.
        mUrl = new StringBuffer();
        mUrl.append("https://my.provider.example/help/redirect?token=");
        XML account = Instance.Registration.getAccount(Instance.Registration.getDefaultAccountIndex());
        mUrl.append(URL.encode(account.getChildValue("cli")));
        mUrl.append(":");
        mUrl.append(URL.encode(account.getChildValue("mFlashToken")));
        mUrl.append("&dev=phone");
        mWebView = new WebView(getActivity(), mUrl.toString(), true);
        mWebView.setWebViewClient(new WebViewClient()
        {
            // Overrides the older error callback, which takes an error code, description and
            // failing URL.
            @Deprecated
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Loads empty HTML, so the failed page's content is not left on screen behind the
                // dialog.
                mWebView.loadData("", "text/html", "UTF-8");
                showErrorAlert();
            }
        });
        return mWebView;
    }

    private void showErrorAlert()
    {
        // The dialog is created once and reused on later errors, and its retry button reads mUrl
        // when clicked.
        if (mErrorDialog == null)
        {
            mErrorDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.network_issue)).setMessage(getString(R.string.no_connection_to_internet))
                    .setPositiveButton(getString(cz.dorvezo.gui.R.string.retry), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Retry reloads the same help URL. If it fails again, the error
                            // callback shows the dialog again.
                            mWebView.loadUrl(mUrl.toString());
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(cz.dorvezo.gui.R.string.dismiss), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Dismiss pops the back stack, which leaves the help screen.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }).create();
        }
        mErrorDialog.show();
    }

    @Override
    public String getTrackingTag()
    {
        return TAG;
    }
}

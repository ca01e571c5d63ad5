/*
 * WebView subclass that loads a given URL on construction, with JavaScript and cookies enabled. A
 * progress dialog is shown between each page's start and finish callbacks. When backKeyEnabled is
 * true, the back key steps through the page history and passes through to the host only when no
 * history is left.
 */
package com.cyderex.audience.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import cz.dorvezo.gui.R;

public class WebView extends android.webkit.WebView{

	private Context mContext;
	
	private ProgressDialog mProgressDialog;
	
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(android.webkit.WebView webview, String url) {
			super.onPageFinished(webview, url);

			closeProgressDialog();
		}

		@Override
		public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The strings come from the context stored in the constructor.
			showProgressDialog(mContext.getString(R.string.loading), mContext.getString(com.cyderex.audience.android.R.string.please_wait));
		}

	};

	@SuppressLint("SetJavaScriptEnabled")
	public WebView(Context context, String url, boolean backKeyEnabled) {
		super(context);
		
		mContext = context;
		
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(mWebViewClient);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		setFocusableInTouchMode(true);

		loadUrl(url);

		// Assigned after loadUrl; page callbacks arrive later on the main thread, so the dialog
		// exists by then.
		mProgressDialog = new ProgressDialog(mContext);

		if (backKeyEnabled) {
			setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						// Returning false lets the back key reach the host, for example to close
						// the screen.
						if (! canGoBack()) {
							return false;
						}

						// goBack runs only on ACTION_DOWN, but the matching ACTION_UP is consumed
						// too, so one press steps back one page.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							goBack();
						}

						return true;
					}

					return false;
				}
			});
		}

	}
	
	public void loadWebUrl(String url)
	{
		loadUrl(url);
	}
	
	public void showProgressDialog(String title, final String message) {

		// Any exception from showing the dialog is printed and swallowed, so page loading
		// continues.
		try
		{
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
		catch(final Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public void closeProgressDialog() {
		try
		{
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
		catch(final Exception exception)
		{
			exception.printStackTrace();
		}
	}

}

/*
 * Hosts a full-screen WebView that loads a fixed video page with JavaScript enabled. The
 * WebViewClient's start and finish callbacks show and close a non-cancelable progress dialog for
 * each page load. onDestroy closes the dialog as well, so it is not left showing when the activity
 * ends.
 */
package com.cyderex.audience.gui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.R;

public class TutorialVideoActivity extends Activity {


	public static final String TAG = "TutorialVideoActivity";
	
	private WebView mVideoWebView;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Shows the loading dialog on onPageStarted and hides it on onPageFinished, once for each page
	 * navigation.
	 */
	private WebViewClient mLoadVideoWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			
			closeProgressDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// The title and the message come from two different resource packages.
			showProgressDialog(getString(R.string.loading), getString(com.cyderex.audience.android.R.string.please_wait));
		}

	};
	
	
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mVideoWebView = new WebView(this);
		mVideoWebView.getSettings().setJavaScriptEnabled(true);
		mVideoWebView.setWebViewClient(mLoadVideoWebViewClient);
		
		setContentView(mVideoWebView);

		mVideoWebView.loadUrl("http://www.vendor.example/video");
		
		// The dialog is created after loadUrl. Page callbacks are delivered on the main thread
		// only after onCreate returns, so the field is already set when onPageStarted uses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
	}
	
	private void showProgressDialog(String title, final String message){
		
		// isAlive comes from the base Activity; the dialog is shown only when it returns true.
		if (isAlive())
		{
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}
	
	private void closeProgressDialog()
	{
		// The null check covers a call made before onCreate has assigned the dialog.
		if ((mProgressDialog != null) && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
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

}

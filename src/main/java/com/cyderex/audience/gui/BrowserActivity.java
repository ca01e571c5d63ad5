package com.cyderex.audience.gui;

import android.os.Bundle;

import com.cyderex.audience.widget.WebView;

import cz.dorvezo.gui.Activity;

/**
 * Shows the page of the "_url" extra; Back walks the page history first.
 */
public class BrowserActivity extends Activity {

    public static final String TAG = "BrowserActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new WebView(this, getIntent().getStringExtra("_url"), true));
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }
}

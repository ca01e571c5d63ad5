/*
 * Picks the first screen: the registration flow when no account is registered, otherwise the main
 * activity, and finishes the splash either way. If the library is not running yet, the splash
 * layout is shown. The library is then started from a runnable handed to the splash image's
 * scheduleOnDraw, followed by the same choice of screen.
 */
package com.cyderex.audience.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyderex.audience.android.R;
import com.cyderex.audience.widget.SplashImageView;

import cz.dorvezo.gui.Application;
import cz.dorvezo.libsoftphone.Instance;

public class Splash extends Activity {

    public final Runnable mStartRunnable = new Runnable() {
        
        @Override
        public void run() {
            // The account count is read only after the library is running, through either path in
            // onCreate.
            startActivity(new Intent(Splash.this,
                    Instance.Registration.getAccountCount() == 0 ? RegistrationActivity.class : FlashMainActivity.class));
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library is already running. Immediately go to the next activity.
        if (Instance.library != null) {
            mStartRunnable.run();
            return;
        }
        
        // Display a splash image and start the library asynchronously while we do so.
        setContentView(R.layout.splash);
        
        SplashImageView splashImageView = (SplashImageView)findViewById(R.id.splash);
        splashImageView.scheduleOnDraw(new Runnable() {
            
            @Override
            public void run() {
                Application.start(Splash.this);
                mStartRunnable.run();
            }
        });
    }
}

/*
 * Shows the splash layout, then runs a single 200 ms CountDownTimer whose onFinish starts the main
 * activity class provided by AudienceGuiContext and finishes the splash.
 */
package cz.dorvezo.audience.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.audience.R;

/**
 * A splash activity shown when the application is starting.
 */
public class SplashActivity extends Activity {
    public static final String TAG = "SplashActivity";
    private final int TIME_TO_WAIT = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = this.getLayoutInflater().inflate(R.layout.splash, null);
        setContentView(view);
        // The interval equals the total duration, so the timer does no periodic work and onTick is
        // left empty; only onFinish matters.
        new StartActivityTimer(TIME_TO_WAIT, TIME_TO_WAIT).start();
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }

    class StartActivityTimer extends CountDownTimer {
        StartActivityTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(getApplicationContext(), AudienceGuiContext.instance().getMainActivityClass());
            startActivity(intent);
            // Finishing the splash removes it from the back stack, so Back from the main activity
            // does not return here.
            finish();
        }
    }
}

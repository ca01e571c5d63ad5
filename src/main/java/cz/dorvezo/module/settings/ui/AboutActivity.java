/*
 * Shows the About screen. onCreate inflates the about layout and passes its root to the static
 * initControls, which fills in three things: a version line, an Android release line and a logo
 * taken from the current theme. Because initControls is static and needs only a root view, it can
 * fill any view tree that contains the same ids.
 */
package cz.dorvezo.module.settings.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.SDK;

/**
 * About Activity.
 */
public class AboutActivity extends cz.dorvezo.gui.Activity {
    private final static String TAG = "AboutActivity";

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState The Bundle that contains the data most recently supplied in
     * {@link #onSaveInstanceState(android.os.Bundle)}. It is null if there was no previous state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        initControls(getContentView());
    }

    /**
     * Inits all controls.
     */
    public static void initControls(View root) {
        TextView lblVersion = (TextView) root.findViewById(R.id.about_line1);
        String string = AndroidUtil.getString(R.string.version);
        string = String.format(string, AndroidUtil.getApplicationVersion());
        // A build number of 0 picks the development wording. Any other number is added to the
        // build wording, so build 57 formats version_build with the version string and 57.
        if (SDK.build == 0) {
            string = String.format(AndroidUtil.getString(R.string.version_development), string);
        }
        else {
            string = String.format(AndroidUtil.getString(R.string.version_build), string, SDK.build);
        }
        lblVersion.setText(string);

        TextView lblAndroidVersion = (TextView) root.findViewById(R.id.about_line2);
        string = String.format(AndroidUtil.getString(R.string.version_android), Build.VERSION.RELEASE);
        lblAndroidVersion.setText(string);

        ImageView imgLogo = (ImageView) root.findViewById(R.id.about_logo);
        // The logo is loaded through a theme: URL instead of a fixed drawable resource, so it
        // follows the active theme.
        imgLogo.setImageDrawable(new URL("theme:about_logo.png").asDrawable());
    }


    @Override
    public String getTrackingTag() {
        return TAG;
    }


    /**
     * The View parameter gives this method the shape of a click handler. It ignores the view and
     * runs the normal back handling.
     */
    public void onBackPressed(View v){
        super.onBackPressed();
    }
}

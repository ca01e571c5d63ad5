/*
 * Opens the settings page from the signed-in main screen, then About, and reads the whole screen's
 * text for the app version and the Android release the test runs on. The last child of the About
 * fragment's root view is clicked as its Back button, after which the centre frame must hold the
 * settings fragment again.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.ViewGroup;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** J64: About, from the settings page, shows the app and Android versions; its Back button returns. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersions() {
        Phone.signIn();
        Phone phone = new Phone();
        MainActivity main = (MainActivity) phone.launch();
        main.findViewById(R.id.settingsViewId).performClick();
        phone.follow();
        main.findViewById(R.id.lbl_about).performClick();
        phone.follow();
        String screen = Phone.screen(main);
        assertTrue(screen, screen.contains("Version 1.0 (development)"));
        assertTrue(screen, screen.contains("Android " + Build.VERSION.RELEASE));

        ViewGroup about = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.stream_frame).getView();
        // The Back button is taken as the last child of the About root view, so reordering that
        // layout would click something else.
        about.getChildAt(about.getChildCount() - 1).performClick();
        Phone.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof SettingsFragment);
    }
}

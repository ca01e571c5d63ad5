/*
 * Launches the app with no account, which lands on the registration screen, and checks its welcome
 * pager. Clicking the fifth bullet must move the pager to its last page and give that bullet a
 * drawable of its own while the other bullets share one; the tutorial icon on that last page must
 * then start a view intent for the video.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** J3 and J63: the welcome pager's bullets turn its five pages; the last page plays the tutorial video. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePagerTest {

    @Test
    public void bulletsTurnPagesAndLastPagePlaysVideo() {
        RegistrationActivity welcome = (RegistrationActivity) new Phone().launch();
        ViewPager pager = welcome.findViewById(R.id.mflash_pager);
        ViewGroup bullets = welcome.findViewById(R.id.nav_bullets);
        assertEquals(5, bullets.getChildCount());

        bullets.getChildAt(4).performClick();
        Phone.idle();
        assertEquals(4, pager.getCurrentItem());
        ImageView on = (ImageView) bullets.getChildAt(4);
        // Drawables are compared by identity: the selected bullet holds a different object,
        // unselected ones the same instance.
        assertNotSame(((ImageView) bullets.getChildAt(0)).getDrawable(), on.getDrawable());
        assertSame(((ImageView) bullets.getChildAt(0)).getDrawable(), ((ImageView) bullets.getChildAt(3)).getDrawable());

        // Page number 4 is the zero-based last of five, so only the last page's tutorial icon is
        // clicked.
        for (Fragment page : welcome.getSupportFragmentManager().getFragments())
            if (((TutorialFragment) page).getPageNumber() == 4)
                page.getView().findViewById(R.id.tour_icon).performClick();
        // The video is handed off as an ACTION_VIEW intent typed video/mp4 on a remote URL, for
        // another app to play.
        Intent video = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertEquals("http://www.vendor.example/images/Video/tour_EN.mp4", video.getDataString());
    }
}

/*
 * Drives the signed-in main screen through a first launch, a Back-driven exit, a second launch and
 * a recreation from saved state, checking which fragment fills each frame and whether the sliding
 * menu is open. Both launches share the sign-in from Phone.signIn, so the second launch showing
 * the stream instead of the keypad depends on the first having run earlier in the same test.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.audience.ui.ContactsFragment;
import cz.dorvezo.audience.ui.StreamFragment;

/**
 * J7: the main screen's menu, contacts panel and centre page; the keypad and an opened menu on the
 * first run, the history later; Back leaves from the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void firstRunShowsKeypadAndMenuThenHistory() {
        Phone.signIn();
        FlashMainActivity main = (FlashMainActivity) new Phone().launch();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof MFlashDialerFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof LeftMenuFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(ContactsFragment.TAG.name) instanceof RightContactsFragment);
        assertTrue(main.getSliderView().isMenuShowing());
        assertTrue(Phone.screen(main).contains("History"));

        // The first Back only closes the open menu and the activity keeps running, so a second
        // Back is needed before it finishes.
        Phone.back(main);
        assertFalse(main.getSliderView().isMenuShowing());
        assertFalse(main.isFinishing());
        Phone.back(main);
        assertTrue(main.isFinishing());

        // A second launch is no longer a first run: the centre frame holds the stream with its
        // history list, and the menu starts closed.
        FlashMainActivity later = (FlashMainActivity) new Phone().launch();
        assertTrue(later.getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof StreamFragment);
        assertNotNull(later.findViewById(R.id.streamExpandableListView));
        assertFalse(later.getSliderView().isMenuShowing());

        // Recreated from its saved state, as after the process's death, it keeps its panels' state.
        ActivityController<FlashMainActivity> controller = Robolectric.buildActivity(FlashMainActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.contact_search_field)).setText("bo");
        // recreate() destroys and rebuilds the activity through its saved instance state; the
        // contacts panel must be found again by the same tag and still hold the search text typed
        // before.
        FlashMainActivity recreated = controller.recreate().get();
        assertTrue(recreated.getSupportFragmentManager().findFragmentByTag(ContactsFragment.TAG.name) instanceof RightContactsFragment);
        assertEquals("bo", ((EditText) recreated.findViewById(R.id.contact_search_field)).getText().toString());
    }
}

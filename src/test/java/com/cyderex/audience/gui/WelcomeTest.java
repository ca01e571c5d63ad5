package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;

/**
 * J8: the first start adds the info contact and a welcome message from it; it is the only recent
 * conversation, and it offers no call or message actions. Later starts add nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void firstStartWelcomesFromInfoContact() {
        Phone.signIn();
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        String contact = main.getString(R.string.local_call_number_name_first) + " " + main.getString(R.string.lbl_info);

        ViewGroup recents = (ViewGroup) main.findViewById(R.id.recents_events);
        assertEquals(1, recents.getChildCount());
        assertTrue(Phone.screen(main).contains(contact));
        recents.getChildAt(0).performClick();
        phone.follow();
        assertTrue(Phone.screen(main).contains(main.getString(R.string.start_up_message)));
        assertTrue(Phone.screen(main).contains(main.getString(R.string.app_info_cli)));
        assertEquals(View.GONE, main.findViewById(R.id.event_action_controls).getVisibility());

        new Phone().launch();
        assertEquals(1, Instance.Events.fetch(new FetchConstraint()).totalCount);
    }
}

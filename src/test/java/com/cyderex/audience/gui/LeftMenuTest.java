/*
 * Signs in, lets three far ends each send a message, and works the left menu of the main screen.
 * It checks the unread badge on History, the recent list as More and Less grow and shrink it,
 * opening a conversation (which marks it seen), deleting one by long-press, and opening the
 * contacts. Last it colours a conversation by the state of its call. Rows are read by position, so
 * each check depends on the order left by the steps before it. The helpers read the badge text and
 * a row's name view.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.stubs.FarEnd;

/**
 * J9: the left menu counts unread events on History (fewer once a conversation is read), lists recent conversations three at a time
 * (More / Less), opens one on tap and marks it seen, deletes one on long-press, opens the contacts;
 * a conversation with a call shows green while the call runs, red while it is held.
 */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

    @Test
    public void recentConversations() {
        Phone.signIn();
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        for (int i = 1; i <= 3; i++) {
            FarEnd.message("+1202555012" + i, "hi");
            // Idling after each message lets it be handled before the next arrives.
            Phone.idle();
        }
        // Four conversations now exist, since More later shows four rows, while only three are
        // listed at first.
        assertEquals("4", unread(main));
        ViewGroup recents = (ViewGroup) main.findViewById(R.id.recents_events);
        assertEquals(3, recents.getChildCount());
        main.findViewById(R.id.btn_more).performClick();
        assertEquals(4, recents.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.btn_more).getVisibility());
        main.findViewById(R.id.btn_less).performClick();
        assertEquals(3, recents.getChildCount());

        // Row 0 is +12025550123, the last to send a message.
        recents.getChildAt(0).performClick();
        phone.follow();
        assertTrue(Phone.screen(main).contains("+12025550123"));
        // Reopening the menu refreshes it: one fewer unread, and the opened row's name is coloured
        // apart from the unseen row below it.
        main.onLeftMenuClick(null);
        phone.follow();
        assertEquals("3", unread(main));
        assertNotEquals(name(recents, 1).getCurrentTextColor(), name(recents, 0).getCurrentTextColor());

        // Deletes +12025550122; the list refills to three as the fourth conversation moves up.
        Phone.contextMenu(recents.getChildAt(1), main.getString(R.string.lbl_event_delete));
        assertNull(EventStream.load("+12025550122"));
        assertEquals(3, recents.getChildCount());

        main.findViewById(R.id.contactsViewId).performClick();
        Phone.idle();
        assertTrue(main.getSliderView().isRightMenuShowing());

        // Placing a call to +12025550111 puts that conversation at the top, row 0.
        RuntimeEnvironment.getApplication().startActivity(new Intent(FlashMainActivity.ACTION_INTERNET_CALL)
                .putExtra("extraNumberTodial", "+12025550111").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.follow();
        FarEnd.answer("+12025550111");
        phone.follow();
        // Green while the answered call runs; after Hold the same row turns red.
        assertEquals(Color.GREEN, name(recents, 0).getCurrentTextColor());
        main.findViewById(R.id.btn_hold).performClick();
        phone.follow();
        assertEquals(Color.RED, name(recents, 0).getCurrentTextColor());
    }

    /** The History entry's unread badge. */
    private static String unread(FlashMainActivity main) {
        return ((TextView) main.findViewById(R.id.historyViewId).findViewById(R.id.unread_count)).getText().toString();
    }

    private static TextView name(ViewGroup recents, int row) {
        return (TextView) recents.getChildAt(row).findViewById(R.id.recent_stream_name);
    }
}

/*
 * Adds two address-book contacts as favorites through the pick-contact intent, drags the second
 * one's handle to the top, and leaves edit mode. It then goes back twice and reopens the favorites
 * so the list is built again from storage. openFavorites opens the favorites list from the
 * right-hand menu and returns the main activity, and name reads a row's contact name. The final
 * asserts check the saved order and that no entry was duplicated.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


/**
 * J27: in edit mode favorites are picked from the phone's contacts and dragged into another
 * order; leaving edit mode saves them to files/favorite_contacts.xml, which the next start reads.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Opens the right-hand menu, then the buddy list button, and follows to whatever activity that
     * starts.
     */
    private static Activity openFavorites() {
        Phone phone = new Phone();
        Activity main = phone.launch();
        main.findViewById(R.id.main_right_menu_button).performClick();
        main.findViewById(R.id.btn_buddy_list).performClick();
        phone.follow();
        return main;
    }

    /**
     * Reads the contact-name view of a visible row; the row index is a child index, so it only
     * works for rows on screen.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.contact_name)).getText().toString();
    }

    @Test
    public void pickDragSaveAndReload() {
        AddressBook.addContact("Alice", "+1 202-555-0111");
        AddressBook.addContact("Bob", "+1 202-555-0123");
        Phone.signIn();
        Activity main = openFavorites();
        main.findViewById(R.id.button_edit_favorites).performClick();
        // With two data rows per contact, rows 1 and 3 are the names and rows 2 and 4 the numbers.
        for (long phoneRow : new long[] {2, 4}) { // each contact's name row comes first
            main.findViewById(R.id.add_favourite_contact).performClick();
            // Taking the pending pick request also consumes it, so the next loop pass sees the
            // next request.
            Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phoneRow)));
            // Lets the result be handled before the next pick is started.
            Phone.idle();
        }
        ListView list = (ListView) main.findViewById(R.id.contacts_list);
        assertEquals("Alice", name(list, 0));
        assertEquals("Bob", name(list, 1));

        // Bob's drag handle to the top row.
        View handle = list.getChildAt(1).findViewById(R.id.drag_handle);
        // The rectangle starts in the handle's own coordinates and is moved into the list's, so
        // its centre is where the drag begins.
        Rect at = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        list.offsetDescendantRectToMyCoords(handle, at);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        // A y of 1 is the top of the list, above the centre of the first row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at.centerX(), 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.centerX(), 1, 0));
        // Leaving edit mode is what saves the new order.
        main.findViewById(R.id.button_edit_favorites).performClick();
        Phone.idle();
        assertEquals("Bob", name(list, 0));

        Phone.back(main);
        Phone.back(main);
        ListView again = (ListView) openFavorites().findViewById(R.id.contacts_list);
        // A count of 2 after reloading shows that the saved file holds each favorite once.
        assertEquals(2, again.getCount());
        assertEquals("Bob", name(again, 0));
        assertEquals("Alice", name(again, 1));
    }
}

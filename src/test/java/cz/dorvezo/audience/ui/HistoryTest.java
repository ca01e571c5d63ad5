/*
 * Fills history with text conversations and checks paging, deletion and opening. First the initial
 * page and the larger count after scrolling to the end. Then a long-press delete of a whole
 * conversation, the arrow expanding a conversation's events, and a long-press delete of one event.
 * Last, a tap opens the conversation, whose fragment is tagged with its stream key.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;
import com.cyderex.audience.gui.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.stubs.FarEnd;

/**
 * J21: history lists 15 conversations and loads more at the end of the list; the arrow expands a
 * conversation's events; long-press deletes an event or a conversation; a tap opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void browseHistory() {
        Phone.signIn();
        new Phone().launch().finish();
        // Eighteen messages: i from 10 to 26 each send hi from a number ending in i, and the last,
        // i = 27, sends again from the number ending in 10.
        for (int i = 10; i < 28; i++) {
            FarEnd.message("+120255501" + (i < 27 ? i : 10), i < 27 ? "hi" : "again");
            // Each message is processed before the next is sent, so arrival order is fixed.
            Phone.idle();
        }
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.streamExpandableListView);
        assertEquals(15, list.getExpandableListAdapter().getGroupCount());
        // Selecting the last row reaches the end of the list, which loads the next page.
        list.setSelection(list.getCount() - 1);
        phone.follow();
        assertEquals(18, list.getExpandableListAdapter().getGroupCount());

        list.setSelection(0);
        phone.follow();
        // The number ending in 10 got the latest message, so it heads the list, and row 1 is the
        // next newest, the number ending in 26.
        Phone.contextMenu(list.getChildAt(1), main.getString(R.string.lbl_event_delete));
        assertNull(EventStream.load("+12025550126"));

        phone.follow();
        // Expands the top conversation, which holds the hi and the again from that number.
        list.getChildAt(0).findViewById(R.id.stream_arrow).performClick();
        phone.follow();
        assertTrue(list.isGroupExpanded(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Row 0 is the group and rows 1 and 2 its events; deleting row 2, the earlier hi, leaves
        // only again, as the fetch then shows.
        Phone.contextMenu(list.getChildAt(2), main.getString(R.string.lbl_event_delete));
        FetchConstraint stream = new FetchConstraint();
        stream.streamKey = "+12025550110";
        assertEquals(1, Instance.Events.fetch(stream).totalCount);
        assertEquals("again", ((MessageEvent) Instance.Events.fetch(stream).events[0]).getBody());

        phone.follow();
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.follow();
        // The opened conversation's fragment uses the stream key as its tag.
        assertEquals("+12025550110", main.getSupportFragmentManager().findFragmentById(R.id.stream_frame).getTag());
    }
}

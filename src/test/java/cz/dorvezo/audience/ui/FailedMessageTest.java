/*
 * Checks two ways a text fails to send in an opened conversation. When the provider refuses it,
 * the sent row shows the SIP error in red, exactly one toast appears, and a resend from the
 * context menu adds another. With no network, sending leaves the text stored as the conversation's
 * draft and shows the connectivity toast.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;
import com.cyderex.audience.gui.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.stubs.FarEnd;

/**
 * J22, failures: a text the provider refuses shows its error in red and one failure toast, and can
 * be sent again from its menu; without a network the text stays a draft, with its own toast.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedMessageTest {

    @Test
    public void failedAndOfflineSends() {
        Phone.signIn();
        // The first launch is finished before the far end's message arrives, so the second launch
        // finds that conversation in history.
        new Phone().launch().finish();
        FarEnd.message("+33123456789", "bonjour");
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        ListView history = (ListView) main.findViewById(R.id.streamExpandableListView);
        // Row 0 is the only conversation, the one the far end started.
        history.performItemClick(history.getChildAt(0), 0, 0);
        phone.follow();

        main.findViewById(R.id.compose_action_view).performClick();
        EditText text = (EditText) main.findViewById(R.id.message_text);
        text.setText("merci");
        main.findViewById(R.id.send_message_view).performClick();
        phone.follow();
        assertEquals(main.getString(R.string.failed_to_send_msg), ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so the refused send did not show a second failure toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // Row 0 of the event list is the received message and row 1 is the refused reply.
        TextView error = (TextView) ((ListView) main.findViewById(R.id.event_list)).getChildAt(1).findViewById(R.id.my_chat_time);
        assertEquals(main.getString(R.string.sip_error_forbidden), error.getText().toString());
        assertEquals(Color.RED, error.getCurrentTextColor());
        Phone.contextMenu(((ListView) main.findViewById(R.id.event_list)).getChildAt(1), main.getString(R.string.lbl_event_resend));
        // The count moving from 1 to 2 shows that the resend failed again with its own toast.
        assertEquals(2, ShadowToast.shownToastCount());

        // A null active network makes the app see no connectivity.
        Shadows.shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        text.setText("plus tard");
        main.findViewById(R.id.send_message_view).performClick();
        assertEquals(main.getString(R.string.msg_failed_no_connectivity), ShadowToast.getTextOfLatestToast());
        // The draft is stored under the far end's number, the conversation's key.
        assertEquals("plus tard", ((MessageEvent) Instance.Events.fetchDraft("+33123456789")).getBody());
    }
}

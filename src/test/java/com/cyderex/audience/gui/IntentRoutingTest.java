/*
 * Sends intents for the main screen through the application context and checks which conversation
 * shows by the tag of the fragment in the stream frame. Conversations are opened to be read, to
 * compose, or with a voice call placed from them. send adds FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when an activity is started from a context that is not an activity, and then follows
 * the started activity. The last step finishes the main screen first, so the intent has to start a
 * new one.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.stubs.FarEnd;

/**
 * J10: intents for the main screen (as notifications and the outgoing-call handling send them)
 * open a conversation, open it for composing, or place a call from it; also when they start it.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentRoutingTest {

    /**
     * Prefix of the app's own actions; the action name is appended to it.
     */
    private static final String APP = "com.cyderex.audience.android.";

    @Test
    public void actionsOpenConversationsAndCalls() {
        Phone.signIn();
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        String[] actions = {"INCOMING_MESSAGE", "IN_CALL", "MISSED_CALL"};
        // Each action opens its own stream: i = 2 sends MISSED_CALL for +12025550122.
        for (int i = 0; i < actions.length; i++) {
            FarEnd.message("+1202555012" + i, "hi");
            send(phone, new Intent(APP + actions[i]).putExtra("event_stream_key", "+1202555012" + i));
            assertEquals("+1202555012" + i, shown(main));
        }
        // With no stream key, the screen shows +12025550122, which is both the last conversation
        // opened and the last to get a message.
        send(phone, new Intent(APP + "INCOMING_MESSAGE"));
        assertEquals("+12025550122", shown(main));

        send(phone, new Intent(FlashMainActivity.ACTION_SEND_MESSAGE).putExtra("extraStreamKeyForMessage", "+12025550120"));
        assertEquals("+12025550120", shown(main));
        // ACTION_SEND_MESSAGE also shows the compose area.
        assertTrue(main.findViewById(R.id.message_compose_container).isShown());

        send(phone, new Intent(FlashMainActivity.ACTION_INTERNET_CALL).putExtra("extraNumberTodial", "+12025550111"));
        assertEquals("VoiceCall", lastEvent("+12025550111").transients.get("dialAction"));
        // The call is ended before the next intent places another.
        FarEnd.end("+12025550111");
        // The outgoing-call intent names the number in its own URI extra and gets the same voice
        // call as ACTION_INTERNET_CALL.
        send(phone, new Intent("cz.dorvezo.audience.HANDLE_OUTGOING_CALL").putExtra("cz.dorvezo.audience.OUTGOING_CALL_URI", "+12025550130"));
        assertEquals("+12025550130", shown(main));
        assertEquals("VoiceCall", lastEvent("+12025550130").transients.get("dialAction"));

        main.finish();
        send(phone, new Intent(APP + "MISSED_CALL").putExtra("event_stream_key", "+12025550121"));
        // top gives the main screen this intent started, since the earlier one was finished.
        assertEquals("+12025550121", shown((FlashMainActivity) phone.top()));
    }

    private static void send(Phone phone, Intent intent) {
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.follow();
    }

    private static String shown(FlashMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.stream_frame).getTag();
    }

    private static Event lastEvent(String streamKey) {
        FetchConstraint newest = new FetchConstraint();
        newest.streamKey = streamKey;
        // Only streamKey is set, and the first event fetched is taken as the newest; a stream with
        // no events would throw ArrayIndexOutOfBoundsException.
        return Instance.Events.fetch(newest).events[0];
    }
}

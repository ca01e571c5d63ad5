/*
 * Prepares an account with a portal token, lets the far end send texts, a picture and a plain-text
 * file from one number, and drives that conversation through the main screen. Each step builds on
 * the last: the row indexes 3, 4 and 5 count the messages added so far, oldest first (hello, the
 * link, there?, thanks, beach, notes). open clicks the top row of the history and follows what it
 * starts.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;
import com.cyderex.audience.gui.BrowserActivity;
import com.cyderex.audience.gui.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.history.StreamFetchConstraint;
import cz.dorvezo.stubs.FarEnd;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * J22: a conversation shows its messages oldest first and marks them seen; the portal link of an
 * incoming text opens the browser with the account's token; a sent text joins the list (no failure
 * toast, though a text came in meanwhile) and can be copied; a picture that comes in shows its
 * preview, is downloaded among the app's files and opens in a viewer; unsent text is kept as a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Test
    public void readAndSendMessages() throws Exception {
        Instance.Registration.saveAccount(XML.parse("<account><username>12025550101</username><host>sip.provider.example</host><cli>12025550101</cli><mFlashToken>4f7b2c</mFlashToken></account>"));
        // The first launch is finished before any message arrives, so the next launch finds the
        // messages in its history.
        new Phone().launch().finish();
        FarEnd.message("+12025550120", "hello");
        // The idle pass lets the first message be handled before the second arrives, keeping their
        // order.
        Phone.idle();
        FarEnd.message("+12025550120", "my.portal.example/account to top up");
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        open(phone, main);
        assertEquals(1, Instance.Events.getTotalUnreadCount(new StreamFetchConstraint()));
        ListView events = (ListView) main.findViewById(R.id.event_list);
        assertEquals("hello", ((TextView) events.getChildAt(0).findViewById(R.id.user_chat_text)).getText().toString());
        Spanned link = (Spanned) ((TextView) events.getChildAt(1).findViewById(R.id.user_chat_text)).getText();
        // The portal address in the text is a clickable span; calling its onClick stands in for a
        // tap.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(null);
        Intent browser = phone.follow().getIntent();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The link is opened with https, the account's cli and token joined by a colon, and
        // dev=phone, passed in the _url extra.
        assertEquals("https://my.portal.example/account?token=12025550101:4f7b2c&dev=phone", browser.getStringExtra("_url"));
        // Finishing the browser returns to the conversation.
        phone.top().finish();

        // A text arrives while the reply is composed; the send must still succeed, which the
        // absent failure toast shows.
        FarEnd.message("+12025550120", "there?");
        main.findViewById(R.id.compose_action_view).performClick();
        EditText text = (EditText) main.findViewById(R.id.message_text);
        text.setText("thanks");
        main.findViewById(R.id.send_message_view).performClick();
        phone.follow();
        assertEquals("", text.getText().toString());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("thanks", ((TextView) row(events, 3).findViewById(R.id.my_chat_text)).getText().toString());
        // The copy item of the row's context menu must put the message text on the clipboard.
        Phone.contextMenu(row(events, 3), main.getString(R.string.lbl_event_copy));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("thanks", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A real 64 by 48 PNG is written so the preview can be decoded and the downloaded copy
        // compared byte for byte.
        File picture = File.createTempFile("beach", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FarEnd.message("+12025550120", "beach", "image/png", picture, picture);
        phone.follow();
        View beach = row(events, 4);
        // A left compound drawable on the text carries the preview, and the gone progress bar
        // shows the download has finished.
        assertNotNull(((TextView) beach.findViewById(R.id.user_chat_text)).getCompoundDrawables()[0]);
        assertEquals(View.GONE, beach.findViewById(R.id.user_attachment_progress1).getVisibility());
        // Clicking the row opens an image viewer on the downloaded copy, which must sit under the
        // app's files directory and match the sent bytes.
        events.performItemClick(beach, 4, 0);
        Intent viewer = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("image/*", viewer.getType());
        File fetched = new File(viewer.getData().getPath());
        assertTrue(fetched.getPath().startsWith(main.getFilesDir().getPath()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(fetched.toPath()));

        // Text typed but not sent must survive Back and reopening as the conversation's draft.
        text.setText("see you");
        Phone.back(main);
        phone.follow();
        open(phone, main);
        assertEquals("see you", ((EditText) main.findViewById(R.id.message_text)).getText().toString());

        // An attachment that is neither a picture nor a video opens no viewer.
        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "see attached".getBytes());
        FarEnd.message("+12025550120", "notes", "text/plain", notes, notes);
        phone.follow();
        // The list is fetched again because the conversation was reopened since the earlier
        // lookup.
        events = (ListView) main.findViewById(R.id.event_list);
        events.performItemClick(row(events, 5), 5, 0);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /**
     * ListView only holds children for visible rows, so the adapter position minus the first
     * visible position gives the child index; it is valid only while that row is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the newest conversation of the history. */
    private static void open(Phone phone, FlashMainActivity main) {
        ListView history = (ListView) main.findViewById(R.id.streamExpandableListView);
        // Clicking child 0 at position 0 assumes the history is scrolled to its top.
        history.performItemClick(history.getChildAt(0), 0, 0);
        phone.follow();
    }
}

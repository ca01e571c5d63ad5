/*
 * Drives a stranger's contact stream from the message menu through the system picker and back,
 * then checks what was stored and what a tap on it opens. It runs as one sequence: sign in, add
 * the contact, receive a message from that contact, open the stream, pick a picture, read the sent
 * message back from the event store, and tap its row. Each UI step is followed by phone.follow()
 * so that the next activity or fragment is in place before the test looks up views on it.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;
import com.cyderex.audience.gui.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.MessageAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.stubs.FarEnd;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J23: the message menu of a smart contact offers a picture; the one picked from the gallery is
 * saved as a JPEG with a 360-pixel-high preview and sent; tapping it opens a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class SendPictureTest {

    @Test
    public void sendPicture() throws Exception {
        Phone.signIn();
        AddressBook.addContact("Ann Smart", "+12025550111");
        // The first launch is finished right away. The second launch, after the incoming message,
        // is the one whose history list the test reads.
        new Phone().launch().finish();
        FarEnd.message("+12025550111", "send me a picture");
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        ListView history = (ListView) main.findViewById(R.id.streamExpandableListView);
        // Opens the stream at the top of the history, which the test expects to hold the
        // conversation just started by the far end.
        history.performItemClick(history.getChildAt(0), 0, 0);
        phone.follow();

        main.findViewById(R.id.message_menu_button).performClick();
        main.findViewById(R.id.share_image_item).performClick();
        phone.follow();
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The app starts a chooser rather than the picker itself, so the pick intent is read back
        // from the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 640 by 480 PNG is written so that the result has real, decodable pixels for the
            // app to convert and scale.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file to the same request the chooser was started with, as if the
        // user had chosen it in a gallery.
        Shadows.shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        phone.follow();

        FetchConstraint stream = new FetchConstraint();
        stream.streamKey = "+12025550111";
        // Reads the stream by its key and expects the first event returned to be the sent picture
        // message.
        MessageAttachment sent = ((MessageEvent) Instance.Events.fetch(stream).events[0]).getAttachmentAt(0);
        // The picture was picked as a PNG but is expected to be stored as a JPEG.
        assertEquals("image/jpeg", sent.contentType);
        assertTrue(new File(sent.path).getParentFile().getName().equals("pictures") && new File(sent.path).isFile());
        // The preview keeps the 4:3 shape of the source at a height of 360: 640 × 360 / 480 = 480
        // wide.
        assertEquals(480, sent.previewWidth);
        assertEquals(360, sent.previewHeight);
        assertTrue(new File(sent.previewPath).isFile());

        ListView events = (ListView) main.findViewById(R.id.event_list);
        // Taps the last row of the event list, which is where the test expects the sent picture to
        // appear.
        events.performItemClick(events.getChildAt(events.getChildCount() - 1), events.getCount() - 1, 0);
        Intent viewer = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("file://" + sent.path), viewer.getData());
    }
}

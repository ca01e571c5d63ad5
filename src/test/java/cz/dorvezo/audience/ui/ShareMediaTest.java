/*
 * Shares a picture into the app from outside and checks the contact dialog it opens. Two contacts
 * are added, but the dialog's list must hold only one, and tapping it sends the picture to that
 * contact's stream. The test then expects a success toast, a finishing dialog and a stored JPEG
 * attachment.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J24: a picture shared from another app goes to the smart contact picked (only smart contacts
 * are offered) as a message; the dialog says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMediaTest {

    @Test
    public void shareToSmartContact() throws Exception {
        Phone.signIn();
        AddressBook.addContact("Ann Smart", "+12025550111");
        AddressBook.addContact("Bob Plain", "+12025550130");
        Phone phone = new Phone();
        phone.launch();
        // The picture goes in the application's cache directory, so the file can be handed over as
        // a file: URI.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Starting an activity from the application context rather than from an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // phone.follow() is expected to return the activity that the share intent started.
        Activity dialog = phone.follow();
        assertTrue(dialog instanceof ShareMediaDialog);

        ListView contacts = (ListView) dialog.findViewById(R.id.contacts_list);
        // One entry out of the two contacts added: the dialog filters the address book.
        assertEquals(1, contacts.getCount());
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        assertEquals(dialog.getString(R.string.msg_sent_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        FetchConstraint stream = new FetchConstraint();
        stream.streamKey = "+12025550111";
        // A PNG was shared, but the attachment is stored as a JPEG, just as a picture picked
        // inside the app is.
        assertEquals("image/jpeg", ((MessageEvent) Instance.Events.fetch(stream).events[0]).getAttachmentAt(0).contentType);
    }
}

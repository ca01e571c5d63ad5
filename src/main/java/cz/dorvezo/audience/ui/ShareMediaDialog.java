/*
 * Handles media shared into the app with ACTION_SEND: onCreate shows a ContactsFragment, and when
 * an entry is picked the StreamClickListener callback onItemClicked turns the shared stream into a
 * message attachment for that party. Images are decoded, re-encoded as a JPEG file under
 * MediaUtils.getPicturesPath() and sent with a thumbnail, while videos are sent from their
 * resolved file path with a thumbnail generated from it. postMessageResult maps the post result
 * code to a toast and closes the activity.
 */
package cz.dorvezo.audience.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import cz.dorvezo.ali.Log;
import cz.dorvezo.audience.ui.listener.StreamClickListener;
import cz.dorvezo.audience.util.MediaUtils;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This dialog is opened when a user shares a media using other apps with this application.
 */
public class ShareMediaDialog extends Activity implements StreamClickListener {

    private static final Log.Tag TAG = new Log.Tag(ShareMediaDialog.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_media_dialog);
        ContactsFragment fragment = new ContactsFragment(true);
        // The fragment fills the center_fragment container of share_media_dialog, replacing
        // whatever it holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.center_fragment, fragment).commit();
    }

    @Override
    public void setMainTitle(String title) {

    }

    @Override
    public void onItemDeleted(String itemId) {

    }

    @Override
    public void onInviteFriendClicked() {

    }

    @Override
    public void onShowLeftIconClicked() {

    }

    @Override
    public String getTrackingTag() {
        return TAG.name;
    }

    @Override
    public void onItemClicked(String itemId, StreamParty party) {
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Intents that are not ACTION_SEND or lack EXTRA_STREAM fall through with no action, and
        // the dialog stays open.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && extras.containsKey(Intent.EXTRA_STREAM)) {
            Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
            if (intent.getType().contains("image")) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    String path = MediaUtils.getPicturesPath();
                    Bitmap imageSmallPreview = MediaUtils.getThumbnailPreview(bitmap);
                    // The name is "i" plus the current time in milliseconds, which keeps
                    // successive shares from overwriting each other's files.
                    File fout = new File(path, "i" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(fout)) {
                        // Quality 100 keeps the JPEG as close to the decoded bitmap as possible;
                        // try-with-resources closes the stream before sending, so the file is
                        // complete when attached.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    // The absolute path of the new copy is used both as the attachment Uri and as
                    // the metadata argument, so the message points at the local JPEG rather than
                    // the shared Uri.
                    sendMessageWithAttachment(party, "image/jpeg", Uri.parse(fout.getAbsolutePath()),
                            fout.getAbsolutePath(), imageSmallPreview);
                } catch (IOException e) {
                    // Covers decoding, file writing and the FileNotFoundException declared by
                    // sendMessageWithAttachment: a failure shows the generic failure toast and
                    // closes the dialog.
                    android.util.Log.e(TAG.name, e.getMessage(), e);
                    Toast.makeText(this, R.string.msg_failed, Toast.LENGTH_LONG).show();
                    this.finish();
                }
            } else if (intent.getType().contains("video")) {
                // The file path is resolved through the MediaStore DATA column and passed to
                // createVideoThumbnail, which reads the video from that path.
                String path = Utils.getFilePathFromMediaUri(this, uri, MediaStore.Images.Media.DATA);
                try {
                    Bitmap videoThumbnailPreview = MediaUtils.getThumbnailPreview(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
                    sendMessageWithAttachment(party, "video/mp4", uri, path, videoThumbnailPreview);
                } catch (Exception e) {
                    // Unlike the image branch, a video failure is only logged: no toast is shown
                    // and the dialog stays open.
                    android.util.Log.e(TAG.name, e.getMessage(), e);
                }
            }
        }
    }

    private void sendMessageWithAttachment(StreamParty party, String type, Uri uri, String imageMetaData, Bitmap thumbnail) throws FileNotFoundException {
        MessageEvent messageEvent = MediaUtils.getMessageWithAttachment(party.toRemoteUser(), type, uri, imageMetaData, thumbnail);
        postMessageResult(messageEvent);
    }

    private void postMessageResult(MessageEvent messageEvent) {
        // The result code picks the toast: 0 shows the sent message, 1 and 1100 show their
        // specific failure messages, and any other code shows the generic failure.
        int error = Instance.Events.post(messageEvent);
        if (error == 0) {
            Toast.makeText(this, R.string.msg_sent_successfully, Toast.LENGTH_LONG).show();
        } else if (error == 1) {
            Toast.makeText(this, R.string.msg_failed_no_connectivity, Toast.LENGTH_LONG).show();
        } else if (error == 1100) {
            Toast.makeText(this, R.string.msg_failed_processing_error, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.msg_failed, Toast.LENGTH_LONG).show();
        }
        // The dialog closes after every post, whatever its result.
        this.finish();
    }
}

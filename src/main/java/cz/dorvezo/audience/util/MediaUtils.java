/*
 * Prepares media for messages. It builds a MessageEvent for one remote user with an attachment,
 * and writes the attachment's JPEG preview to a previews folder under the app-private data
 * directory. It also scales bitmaps to a 360-pixel-high preview and supplies a pictures folder
 * under the app's external files directory.
 */
package cz.dorvezo.audience.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.event.MessageAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaUtils {

  public static MessageEvent getMessageWithAttachment(RemoteUser pRemoteUser, String contentType, Uri mediaUri, String pathToMedia, Bitmap mediaPreview) throws FileNotFoundException {
    Context mContext = AndroidUtil.getContext();

    // Prepare a new event
    MessageEvent event = MessageEvent.create();
    event.addRemoteUser(pRemoteUser);

    // Add the attachment
    MessageAttachment attachment = MessageAttachment.create(pathToMedia, contentType);

    // Compress and save the preview image
    File folderPreviews = new File(mContext.getDir("data", Context.MODE_PRIVATE).getAbsolutePath(), "previews");
    // mkdir creates only this last level and its result is ignored, so a folder that already
    // exists is fine.
    folderPreviews.mkdir();
    File previewFile = new File(folderPreviews, GuiContext.generateFileId() + ".jpg");
    // A FileNotFoundException from opening the preview file reaches the caller before any
    // attachment is added.
    FileOutputStream previewOut = new FileOutputStream(previewFile);
    try {
      mediaPreview.compress(Bitmap.CompressFormat.JPEG, 80, previewOut);
    } finally {
      try {
        previewOut.close();
      } catch (IOException ignored) {
        // Nothing more can be done if closing fails
      }
    }
    attachment.previewPath = previewFile.getAbsolutePath();
    attachment.previewWidth = mediaPreview.getWidth();
    attachment.previewHeight = mediaPreview.getHeight();
    event.addAttachment(attachment);

    return event;
  }

  public static Bitmap getThumbnailPreview(final Bitmap bitMap) {
    // Scale to a fixed height, keeping the aspect ratio
    int maxHeight = 360;
    // The scale comes from the height: 1920x1080 gives 3, so the width becomes 640 and the result
    // is 640x360. A 180-high image gives 0.5 and is scaled up.
    float scale = bitMap.getHeight() / (float) maxHeight;
    int maxWidth = Math.round(bitMap.getWidth() / scale);
    return ThumbnailUtils.extractThumbnail(bitMap, maxWidth, maxHeight);
  }

  public static String getPicturesPath() {
    String picturesPath = AndroidUtil.getContext().getExternalFilesDir(null) + "/pictures";
    new File(picturesPath).mkdir();
    return picturesPath;
  }
}

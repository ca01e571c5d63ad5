// Stand-in for the VoIP engine's Java API (its library cannot be had): a text message with attachments.
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.stubs.Engine;

import java.util.ArrayList;

public class MessageEvent extends Event {
    public String mBody;
    public String mSender;
    /** 4 = sending failed. */
    public int mResult;
    /** key, contentType, path, previewPath, contentUrl, previewWidth, previewHeight. */
    public final ArrayList<String[]> mAttachments = new ArrayList<String[]>();

    public static MessageEvent create() { return new MessageEvent(); }

    public String getBody() { return mBody; }

    public void setBody(String body) { mBody = body; }

    public void setDirection(int direction) { mDirection = direction; }

    public void setSender(String sender) { mSender = sender; }

    public void setAttribute(String name, String value) { mAttributes.put(name, value); }

    public void setStream(EventStream stream) { mStreamKey = stream.streamKey; }

    /** Stores the message in the history (new) or keeps its changes. */
    public void save() { Engine.store(this); }

    public int getMessageResult() { return mResult; }

    public int getAttachmentCount() { return mAttachments.size(); }

    public MessageAttachment getAttachmentAt(int index) {
        String[] a = mAttachments.get(index);
        MessageAttachment attachment = new MessageAttachment();
        attachment.key = a[0];
        attachment.contentType = a[1];
        attachment.path = a[2];
        attachment.previewPath = a[3];
        attachment.contentUrl = a[4];
        attachment.previewWidth = Integer.parseInt(a[5]);
        attachment.previewHeight = Integer.parseInt(a[6]);
        return attachment;
    }

    public void addAttachment(MessageAttachment a) {
        mAttachments.add(new String[] {a.key, a.contentType, a.path, a.previewPath, a.contentUrl, "" + a.previewWidth, "" + a.previewHeight});
    }
}

/*
 * A progress count against a total for one attachment, identified by its message and attachment
 * key.
 */
package cz.dorvezo.libsoftphone.data;

import cz.dorvezo.libsoftphone.event.MessageEvent;

public final class AttachmentProgressInfo {

    public MessageEvent mMessage;
    public String mAttachmentKey;
    public long mProgress;
    public long mTotal;
}

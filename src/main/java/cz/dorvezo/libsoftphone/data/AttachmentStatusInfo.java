/*
 * A boolean status for one attachment, identified by its message and key.
 */
package cz.dorvezo.libsoftphone.data;

import cz.dorvezo.libsoftphone.event.MessageEvent;

public final class AttachmentStatusInfo {

    public MessageEvent mMessage;
    public String mAttachmentKey;
    public boolean mStatus;
}

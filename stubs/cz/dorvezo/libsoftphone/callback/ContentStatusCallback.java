// Stand-in for the VoIP engine's Java API (its library cannot be had): attachment transfer status.
package cz.dorvezo.libsoftphone.callback;

import cz.dorvezo.libsoftphone.data.AttachmentStatusInfo;

public interface ContentStatusCallback {
    void onContentStatus(AttachmentStatusInfo info);
}

// Stand-in for the VoIP engine's Java API (its library cannot be had): attachment transfer progress.
package cz.dorvezo.libsoftphone.callback;

import cz.dorvezo.libsoftphone.data.AttachmentProgressInfo;

public interface ContentProgressCallback {
    void onContentProgress(AttachmentProgressInfo info);
}

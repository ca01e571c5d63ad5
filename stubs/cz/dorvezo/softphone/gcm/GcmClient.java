// Stand-in for the Google Cloud Messaging client behind GcmHandler (a Google service that is not
// served): registering with a sender id succeeds at once and only keeps the id; no push comes from it.
package cz.dorvezo.softphone.gcm;

public class GcmClient implements GcmHandler {
    /** The sender id registered with; null before registration. */
    public static String senderId;

    @Override
    public boolean isGcmAvailable() {
        return true;
    }

    @Override
    public boolean isGcmRegistered() {
        return senderId != null;
    }

    @Override
    public void registerGcm(String senderId) {
        GcmClient.senderId = senderId;
    }
}

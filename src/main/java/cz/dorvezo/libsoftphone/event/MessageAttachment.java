/*
 * Holds a message attachment's data in public fields, with a native factory building instances
 * from a key and content type.
 */
package cz.dorvezo.libsoftphone.event;

public class MessageAttachment {

	public static native MessageAttachment create(String key, String contentType);

    public native String getKey();

    public String key = null;
    public String contentType = null;
    public String path = null;
    public int previewWidth = 0;
    public int previewHeight = 0;
    public String previewPath = null;
    public String contentUrl = null;
}

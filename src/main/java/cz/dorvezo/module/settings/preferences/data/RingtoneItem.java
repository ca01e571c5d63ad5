package cz.dorvezo.module.settings.preferences.data;

import android.net.Uri;

/**
 * Data for ringtone list.
 */
public class RingtoneItem {

    /**
     * The constructor always overwrites this default, so a null title passed in stays null.
     */
    private String mTitle = "";
    private Object mResource;

    /**
     * Create ringtone list item
     * @param aTitle ringtone title
     * @param aResource object which holds resource for sound
     * (should be Uri, but can be some reserved String for default sounds)
     */
    public RingtoneItem(String aTitle, Object aResource) {
        mTitle = aTitle;
        mResource = aResource;
    }

    /**
     * Returns ringtone title
     * @return ringtone title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns ringtone resource object (should be a reference to sound in device)
     * @return resource object
     */
    public Object getResource() {
        return mResource;
    }

    /**
     * Returns string value of ringtone resource object (should contain uri address
     * to ringtone uri)
     * @return URI string for actually selected ringtone
     */
    public String getResourceAsString() {
        // A Uri is converted with toString, a String or null is returned as is, and any other type
        // throws ClassCastException.
        if (mResource instanceof Uri) {
            return mResource.toString();
        }
        return (String) mResource;
    }

    /**
     * Return string value of this item (display it in list)
     * @return ringtone title
     */
    @Override
    public String toString() {
        return mTitle;
    }
}

/*
 * Watches the contacts URI and its descendants, delivering changes on AndroidUtil.handler to
 * native onChange; hook registers a new observer each time it is called.
 */
package cz.dorvezo.libsoftphone.internal;

import android.database.ContentObserver;
import android.provider.ContactsContract;

import cz.dorvezo.ali.AndroidUtil;

public class ContactsObserver extends ContentObserver {
    private ContactsObserver() {
        super(AndroidUtil.handler);
    }

    public static void hook() {
        AndroidUtil.getContext().getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, new ContactsObserver());
    }

    @Override
    public native void onChange(boolean self);
}

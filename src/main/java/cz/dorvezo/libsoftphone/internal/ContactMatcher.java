/*
 * Looks up a phone number in device contacts and fills a StreamParty with the first match's
 * contact id, display name and phone-type label. match queries with PHONE_NUMBERS_EQUAL; if
 * nothing matches and NumberRewriting is enabled, it tries each number from matchAB in turn. Api10
 * and Api11 choose the display-name column by platform level.
 */
package cz.dorvezo.libsoftphone.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SDK;
import cz.dorvezo.libsoftphone.event.StreamParty;

public class ContactMatcher {
    private static class Api10 {
        public String getDisplayName() {
            return ContactsContract.Contacts.DISPLAY_NAME;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class Api11 extends Api10 {
        @Override
        public String getDisplayName() {
            return ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY;
        }
    }

    /**
     * Chosen once at class load: on Honeycomb (API 11) and newer the primary display name column
     * of the phone data kind is used, otherwise the Contacts display name column.
     */
    private static final Api10 API = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new Api11() : new Api10();
    /**
     * Column order is fixed as contact id, display name, type, label, which match reads by index 0
     * to 3.
     */
    private static final String[] PROJECTION = {
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        API.getDisplayName(),
        ContactsContract.CommonDataKinds.Phone.TYPE,
        ContactsContract.CommonDataKinds.Phone.LABEL,
    };

    /**
     * Compares numbers with SQLite's PHONE_NUMBERS_EQUAL and passes the number as a bound
     * argument; no sort order is given, so the first row is whichever the provider returns first.
     */
    private static Cursor getMatchCursor(Context c, String number) {
        return c.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION,
                "PHONE_NUMBERS_EQUAL(" +
                ContactsContract.CommonDataKinds.Phone.NUMBER +
                ",?)",
                new String[]{number},
                null);
    }

    public static StreamParty match(String number) {
        final Context c = AndroidUtil.getApplicationContext();
        final StreamParty result = new StreamParty(number);
        Cursor cursor = getMatchCursor(c, number);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                if (!AndroidUtil.contains(SDK.features, SDK.Feature.NumberRewriting))
                    return result;
                // the unmatched cursor gets replaced by the rewritten lookups
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                final String[] matches = Instance.Contacts.NumberRewriting.matchAB(number);
                for (String match : matches) {
                    // Stops at the first rewritten number whose query has a row; empty cursors are
                    // closed here so only the matching one reaches finally.
                    if ((cursor = getMatchCursor(c, match)) != null) {
                        if (cursor.moveToFirst())
                            break;
                        cursor.close();
                        cursor = null;
                    }
                }
                if (cursor == null)
                    return result;
            }
            if (cursor.getCount() == 0)
                return result;

            result.contactId = cursor.getLong(0);
            result.displayName = cursor.getString(1);
            final int type = cursor.getInt(2);
            final String label = cursor.getString(3);
            final CharSequence chars = ContactsContract.CommonDataKinds.Phone.getTypeLabel(c.getResources(), type, label);
            result.contactLabel = chars.toString();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }
}

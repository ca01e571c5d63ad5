package com.cyderex.audience;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book (Robolectric has no contacts provider): raw contacts and their data rows
 * in an in-memory SQLite database, each raw contact being a contact of its own (contact id = raw
 * contact id, lookup key = that id). It serves the ContactsContract URIs the app uses: raw_contacts
 * and data (query, insert, update, so applyBatch), data/ID, data/phones and data/emails,
 * phone_lookup/NUMBER and contacts/ID/photo. As a phone's, it notifies each change once, a batch
 * once as a whole. Phone.installContacts() registers it.
 */
public class AddressBook extends ContentProvider {

    private static final String PHONE = "'" + Phone.CONTENT_ITEM_TYPE + "'";

    /**
     * A data row with its contact's columns; the names come from the StructuredName row. The CAST
     * gives has_phone_number integer affinity, so "has_phone_number > ?" with "0" compares numbers.
     */
    private static final String VIEW_DATA = "CREATE VIEW view_data AS SELECT d.*,"
            + " d.raw_contact_id AS contact_id, d.raw_contact_id AS lookup,"
            + " n.data1 AS display_name, n.data1 AS sort_key, COALESCE(n.data3 || ', ' || n.data2, n.data1) AS sort_key_alt,"
            + " CAST(EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = " + PHONE + ") AS INTEGER) AS has_phone_number,"
            + " (SELECT MIN(f._id) FROM data f WHERE f.raw_contact_id = d.raw_contact_id AND f.data15 IS NOT NULL) AS photo_id"
            + " FROM data d LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'";

    private static final String RAW = "(SELECT *, _id AS contact_id FROM raw_contacts)";

    private static final String LOOKUP = "(SELECT contact_id AS _id, lookup, display_name, data1 AS number,"
            + " data2 AS type, data3 AS label FROM view_data WHERE mimetype = " + PHONE + ")";

    private static final String PHOTO = "(SELECT raw_contact_id AS contact_id, data15 FROM data WHERE data15 IS NOT NULL)";

    private SQLiteDatabase mDb;
    private boolean mInBatch;

    /** Adds a contact with one mobile number, as the phone's contacts app would. */
    public static void addContact(String name, String number) {
        com.cyderex.audience.Phone.installContacts();
        ContentValues values = new ContentValues();
        values.putNull(RawContacts.ACCOUNT_TYPE);
        values.putNull(RawContacts.ACCOUNT_NAME);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 15; i++)
            data.append(", data").append(i).append(" TEXT");
        mDb.execSQL(data.append(')').toString());
        mDb.execSQL(VIEW_DATA);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table, where = null, arg = null;
        switch (path.get(0)) {
            case "raw_contacts":
                table = RAW;
                break;
            case "data": // data, data/ID (a picked row), data/phones, data/emails
                table = "view_data";
                if (path.size() > 1 && TextUtils.isDigitsOnly(path.get(1))) {
                    where = Data._ID + " = ?";
                    arg = path.get(1);
                } else if (path.size() > 1) {
                    where = Data.MIMETYPE + " = ?";
                    arg = path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
                }
                break;
            case "phone_lookup":
                table = LOOKUP;
                where = "PHONE_NUMBERS_EQUAL(number, ?)";
                arg = path.get(1);
                break;
            case "contacts": // contacts/ID/photo
                table = PHOTO;
                where = "contact_id = ?";
                arg = path.get(1);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (where != null) {
            selection = DatabaseUtils.concatenateWhere(selection, where);
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { arg });
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Into raw_contacts or data. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(uri.getPathSegments().get(0), null, values);
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    /** Data rows; the selection may name the contact's columns too. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update("data", values, "_id IN (SELECT _id FROM view_data WHERE " + selection + ")", selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        mInBatch = true;
        try {
            return super.applyBatch(operations);
        } finally {
            mInBatch = false;
            notifyChange();
        }
    }

    /** The app deletes no contacts. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A phone tells every observer under the authority; Robolectric tells only those of the URI
     * notified (or of its ancestors, with descendants), so the URIs the app observes are told.
     */
    private void notifyChange() {
        if (mInBatch)
            return;
        getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }
}

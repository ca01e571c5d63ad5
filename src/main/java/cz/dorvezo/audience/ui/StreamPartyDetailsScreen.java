/*
 * Shows the first party of an event stream: its name, its avatar and, when it is linked to a
 * contact, that contact's phone numbers in a list. The stream key comes from the launching intent.
 * With a contact id, the numbers are queried asynchronously and handed to
 * StreamPartyDetailsAdapter; otherwise a button offers to create a contact for the party's number.
 * Tapping a number builds a party for it, finds the single-party stream for that party, and
 * returns that stream's key to the caller as RESULT_OK. After the contact editor returns, the
 * party is re-matched and the stream is updated.
 */
package cz.dorvezo.audience.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.audience.widget.StreamIcon;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.StreamParty;

public class StreamPartyDetailsScreen extends Activity {

    private static final String TAG = "StreamPartyDetailsScreen";

    /**
     * Extra names read in onCreate. The result intent built in onItemClick uses the same
     * "streamKey" name as a literal.
     */
    public static final String EXTRA_STREAM_KEY = "streamKey";
    public static final String EXTRA_SELECTED_NUMBER_KEY = "selectedNumberKey";

    public static final int EDIT_CONTACT_CODE = 1001;

    private String mStreamKey;
    private String mSelectedNumber;

    private TextView mContactName;
    private TextView mContactName2;

    private TextView mEditContact;

    private TextView mButtonAddToContacts;

    private StreamIcon mContactImage;

    private StreamPartyDetailsAdapter mStreamPartyDetailsAdapter;

    private ListView mListView;

    private EventStream mEventStream;

    private StreamParty mStreamParty;

    /**
     * Latest cursor from the phone query, kept for item clicks. It is also the adapter's cursor,
     * so the adapter closes it when the cursor is replaced.
     */
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stream_party_details_screen);

        mContactName = (TextView) findViewById(R.id.lbl_contact_name);
        mContactName2 = (TextView) findViewById(R.id.lbl_contact_name2);

        mButtonAddToContacts = (TextView) findViewById(R.id.btn_add_to_contacts);

        mContactImage = (StreamIcon) findViewById(R.id.contact_image);
        mListView = (ListView) findViewById(android.R.id.list);

        mEditContact = (TextView) findViewById(R.id.edit_contact);

        mListView.setOnItemClickListener(mOnItemClickListener);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mStreamKey = extras.getString(EXTRA_STREAM_KEY);
            mSelectedNumber = extras.getString(EXTRA_SELECTED_NUMBER_KEY);
        }

        mEventStream = EventStream.load(mStreamKey);
        // Only the first party of the stream is shown.
        mStreamParty = mEventStream.getStreamParty(0);

        mContactName.setText(mStreamParty.displayName);
        mContactName2.setText(mStreamParty.displayName);

        if(mStreamParty.contactId > 0) {
            // The query result arrives later in QueryHandler, so the list starts empty with a null
            // cursor in the adapter.
            queryContacts();

            mButtonAddToContacts.setVisibility(View.GONE);
            mEditContact.setVisibility(View.VISIBLE);

            final Bitmap avatar = DrawableUtils.getContactBitmap(getContentResolver(), mStreamParty.contactId);

            if (avatar != null) {
                mContactImage.setStreamIcon(avatar);
            } else {
                mContactImage.setStreamIcon(DrawableUtils.getDefaultBitmap(null));
                mContactImage.setStreamText(mStreamParty.displayName);
            }

            // The party's current transport URI is the number the adapter highlights.
            mStreamPartyDetailsAdapter = new StreamPartyDetailsAdapter(this, null, mStreamParty.currentTransportUri);
            setListAdapter(mStreamPartyDetailsAdapter);
        } else {
            mContactImage.setStreamIcon(DrawableUtils.getDefaultBitmap(null));

            mButtonAddToContacts.setVisibility(View.VISIBLE);

            mButtonAddToContacts.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the contacts app's show-or-create flow, prefilled with a tel: URI for
                    // the party's number.
                    final Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT",
                            Uri.parse("tel:" + mStreamParty.currentTransportUri));
                    startActivity(intent);
                }
            });
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has rows only after the query has set mCursor, so the clicked position maps
            // directly onto that cursor.
            mCursor.moveToPosition(position);

            final String number = mCursor.getString(mCursor.getColumnIndex(Phone.NUMBER));

            // The party is built from the selected row, so the stream looked up below belongs to
            // that exact number and contact.
            final StreamParty party = new StreamParty();
            party.displayName = mCursor.getString(mCursor.getColumnIndex(Phone.DISPLAY_NAME));
            party.currentTransportUri = number;
            party.contactId = mCursor.getLong(mCursor.getColumnIndex(Phone.CONTACT_ID));
            party.contactLabel = Phone.getTypeLabel(getResources(), mCursor.getInt(
                    mCursor.getColumnIndex(Phone.TYPE)), "").toString();
            party.match(null);

            // getSingle returns the stream whose key is sent back, and updateStreamParty stores
            // the row's details on it.
            final EventStream eventStream = EventStream.getSingle(party);
            eventStream.updateStreamParty(party);

            final Bundle extras = new Bundle();
            extras.putString("streamKey", eventStream.streamKey);

            final Intent broadcastIntent = new Intent();
            broadcastIntent.putExtras(extras);

            // When this screen is embedded in a parent activity, the result is set on the parent
            // rather than on this activity.
            if (StreamPartyDetailsScreen.this.getParent() == null) {
                StreamPartyDetailsScreen.this.setResult(RESULT_OK, broadcastIntent);
            } else {
                StreamPartyDetailsScreen.this.getParent().setResult(RESULT_OK, broadcastIntent);
            }
            finishScreen();
        }
    };

    private void setListAdapter(ListAdapter listAdapter) {
        mListView.setAdapter(listAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishScreen();
    }

    private void finishScreen() {
        finish();
        // No enter animation, and the screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        if (mStreamPartyDetailsAdapter != null) {
            // changeCursor(null) closes the cursor the adapter currently holds.
            mStreamPartyDetailsAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    public void onEditContactClicked(View view) {
        final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mStreamParty.contactId);
        startActivityForResult(new Intent(Intent.ACTION_EDIT, uri), EDIT_CONTACT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EDIT_CONTACT_CODE) {
            // Any return from the editor triggers a refresh, whatever the result code.
            queryContacts();
            // The identity fields are cleared and the party is re-matched; the resulting display
            // name is then shown and stored on the stream.
            mStreamParty.contactId = 0;
            mStreamParty.contactLabel = "";
            mStreamParty.displayName = "";
            mStreamParty.match(null);
            mContactName.setText(mStreamParty.displayName);
            mContactName2.setText(mStreamParty.displayName);
            mEventStream.updateStreamParty(mStreamParty);

        }
    }

    private String getFilter() {
        // Selects the raw contacts of this contact that also meet the contacts screen's
        // raw-contact selection.
        String filter = Data.CONTACT_ID + "=" + mStreamParty.contactId + " AND ("
                + ContactsFragment.SELECTION_FOR_RAW_CONTACT + ")";

        // Runs synchronously on the calling thread, unlike the phone query that follows.
        final Cursor cursor = getContentResolver().query(
                RawContacts.CONTENT_URI,
                ContactsFragment.RAW_PROJECTION,
                filter,
                null,
                null);

        // The helper turns the cursor into the id list placed inside the IN clause of
        // queryContacts.
        return Utils.getRawContactIds(cursor);
    }

    private void queryContacts() {
        final QueryHandler handler = new QueryHandler(getContentResolver());

        final String selection = Phone.RAW_CONTACT_ID + " IN (" + getFilter() + ")";

        // Token and cookie are not used. A null projection returns all phone columns, and the
        // result arrives in onQueryComplete.
        handler.startQuery(0, null, Phone.CONTENT_URI, null, selection, null, null);
    }

    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // The handler is created on the main thread, so onQueryComplete runs there and can
            // change the adapter directly; changeCursor closes the previous cursor.
            mCursor = cursor;
            mStreamPartyDetailsAdapter.changeCursor(cursor);
        }
    }
}

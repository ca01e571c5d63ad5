/*
 * Lets the user pick contacts and invite them, by SMS to phone numbers or by email addresses,
 * depending on the flag stored by newInstance. When the view is created, three asynchronous
 * queries run in a chain through QueryHandler: raw contacts, then third-party raw contacts, then
 * phone or email rows. Each result arrives in cursorOnQueryComplete, which starts the next query,
 * and the last one fills the adapter. Every edit of the search field re-runs the final query
 * through refreshContacts. The send button texts each selected number in SMS mode, passes all
 * selected values to Instance.Contacts.Smart.invite and pops the back stack. A content observer on
 * the SMS provider sets a flag that onActivityResult reads.
 */
package cz.dorvezo.audience.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.audience.ui.listener.InviteSmsStatusReceiver;
import cz.dorvezo.audience.ui.util.NumberData;
import cz.dorvezo.audience.util.QueryHandler;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.audience.widget.TouchLayout;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.Fragment;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

@SuppressLint("ValidFragment")

public class SelectContactsForInviteScreen extends Fragment implements MainActivity.OnQueryComplete {

    /**
     * Query tokens tell cursorOnQueryComplete which query finished. They run in the order 1, then
     * 2, then 0, and later search queries reuse 0.
     */
    private static final int TOKEN_QUERY_CONTACTS = 0;
    private static final int TOKEN_QUERY_RAW_CONTACTS = 1;
    private static final int TOKEN_QUERY_3RD_PARTY_RAW_CONTACT = 2;
    /**
     * The request code that onActivityResult checks before deciding whether to show the cancel
     * message.
     */
    private static final int SENT_SMS_REQUEST_CODE = 1001;
    /**
     * The observer is registered on this URI with descendants included, so a change to any message
     * under it sets mInviteSmsSent.
     */
    private static final String CONTENT_SMS = "content://sms/";
    private InviteContactsAdapter mInviteContactsAdapter;
    private QueryHandler mQueryHandler;
    private Button mButtonSendInvites;
    private Button mButtonCancel;
    private Button mCancelKeyboardView;
    private ListView mListView;
    private EditText mSearchView;
    private TextView mEmptyView;
    private InputMethodManager mInputMethodManager;
    private SpannableString mSearchHint;
    private Drawable mSearchDrawable;
    private SmsContentObserver mSmsContentObserver;
    private ContentResolver mContentResolver;
    /**
     * Set to true by SmsContentObserver and never reset here, so once any SMS provider change is
     * seen it stays true for the life of the fragment.
     */
    private boolean mInviteSmsSent;
    private TouchLayout mTouchLayout;
    /**
     * Stays null when the setting is empty, and then isNumberValidForInvite rejects every phone
     * number.
     */
    private String[] mCountryCodes;
    /**
     * True for SMS invites with phone rows, false for email invites. It is read from the arguments
     * in onCreateView before any query is started.
     */
    private boolean mStartedForSmsInvite;
    /**
     * Holds the raw contacts result until the third-party query completes, so that both cursors
     * can be combined.
     */
    private Cursor mRawIdsCursor;
    /**
     * Id list built from both raw contact cursors. queryContacts pastes it into SQL as written,
     * and refreshContacts splits it on ", ".
     */
    private String mRawContactIds;

    public static final String TAG = SelectContactsForInviteScreen.class.getSimpleName();
    public static final String ACTION_INVITE_CONTACTS_BY_EMAIL = "cz.dorvezo.audience.ui.SelectContactsForInviteScreen.invite.by.email";
    public static final String ACTION_INVITE_CONTACTS_BY_SMS = "cz.dorvezo.audience.ui.SelectContactsForInviteScreen.invite.by.sms";
    private static final String argShowPhoneElseEmail = "argShowPhoneElseEmail";

    /**
     * The mode goes into the arguments bundle rather than a field, so the fragment reads it again
     * after the system recreates it.
     */
    public static SelectContactsForInviteScreen newInstance(boolean showPhoneElseEmail) {
        SelectContactsForInviteScreen f = new SelectContactsForInviteScreen();

        Bundle args = new Bundle();
        args.putBoolean(argShowPhoneElseEmail, showPhoneElseEmail);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The two leading spaces let the first one be replaced by the search icon span, which
        // covers index 0 to 1, while the second keeps a gap before the text.
        mSearchHint = new SpannableString("  " + getString(R.string.menu_search));
        mSearchDrawable = new URL("theme:search.png").asDrawable();
        // ImageSpan draws the drawable within its bounds, so without setBounds the icon would have
        // zero size.
        mSearchDrawable.setBounds(0, 0, mSearchDrawable.getIntrinsicWidth(), mSearchDrawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(mSearchDrawable, ImageSpan.ALIGN_BASELINE);
        mSearchHint.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The Handler is created on the calling thread, so onChange runs there rather than on a
        // binder thread.
        mSmsContentObserver = new SmsContentObserver(new Handler());
        mContentResolver = getActivity().getContentResolver();


        // A comma-separated list. For example "420, 421" splits into "420" and " 421", and the
        // padding is trimmed later in isNumberValidForInvite.
        String countryCodes = Instance.Settings.getPrivateValue("hiveOpenedCountries", "keyOpenedCountries");
        if (!TextUtils.isEmpty(countryCodes)) {
            mCountryCodes = countryCodes.split(",");
        }

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.select_contacts_for_invite_screen, null);
        mStartedForSmsInvite = getArguments().getBoolean(argShowPhoneElseEmail);
        mQueryHandler = new QueryHandler(getActivity().getContentResolver(), this);
        mButtonSendInvites = (Button) view.findViewById(R.id.button_send_invites);
        mButtonCancel = (Button) view.findViewById(R.id.button_cancel_invites);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mSearchView = (EditText) view.findViewById(R.id.contact_search_field);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mCancelKeyboardView = (Button) view.findViewById(R.id.btn_cancel);

        // At rest the icon is inside the centered hint. When focused or holding text, the icon
        // moves to the left compound drawable and the hint becomes plain left-aligned text.
        adjustSearchField(null, mSearchHint, Gravity.CENTER);
        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    adjustSearchField(mSearchDrawable, getString(R.string.menu_search), Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    // Reverts only when the field is empty, so typed text keeps its left-aligned
                    // layout after focus is lost.
                    if (TextUtils.isEmpty(mSearchView.getText())) {
                        adjustSearchField(null, mSearchHint, Gravity.CENTER);
                    }
                }
            }
        });

        // Starts the query chain. The rows reach the adapter only after the third query completes
        // in cursorOnQueryComplete.
        queryRawContacts();

        mButtonSendInvites.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A set, so a number or address selected through several rows is invited only
                // once.
                HashSet<String> numberOrEmail = mInviteContactsAdapter.getSelectedNumbersOEmails();

                if (mStartedForSmsInvite) {
                    SmsManager sms = SmsManager.getDefault();
                    PendingIntent sentIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(getActivity(), InviteSmsStatusReceiver.class), 0);
                    ArrayList<PendingIntent> sentIntentList = new ArrayList<PendingIntent>();
                    sentIntentList.add(sentIntent);
                    for (String s : numberOrEmail) {
                        // The canonized form of each selected number is the destination.
                        // divideMessage splits the invite text into parts that each fit one SMS.
                        CanonizedPhoneNumber phoneNumber = CanonizedPhoneNumber.create(s);
                        sms.sendMultipartTextMessage(phoneNumber.getNumber(), null, sms.divideMessage(getString(R.string.invite_sms_text)), sentIntentList,
                                null);
                    }
                }
                // Runs in both modes: in SMS mode after the messages are handed to SmsManager, in
                // email mode as the only invite step.
                tempArrayForSdk = new String[numberOrEmail.size()];
                numberOrEmail.toArray(tempArrayForSdk);
                Instance.Contacts.Smart.invite(tempArrayForSdk);
                // Restores the right menu, then leaves this screen.
                MainActivity activity = (MainActivity) getActivity();
                activity.showRightMenu();
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving so it is not left open after the screen is
                // popped.
                hideSoftInput();
                ((MainActivity) getActivity()).getSupportFragmentManager().popBackStackImmediate();
            }
        });

        mCancelKeyboardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The delayed clear fires afterTextChanged, which reloads the list with an empty
                // filter.
                clearText();
            }
        });

        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the field's look in step with its content, as the focus listener does.
                if (TextUtils.isEmpty(mSearchView.getText())) {
                    adjustSearchField(null, mSearchHint, Gravity.CENTER);
                } else {
                    adjustSearchField(mSearchDrawable, getString(R.string.menu_search), Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new contacts query with the current text as the filter.
                refreshContacts();
            }
        });

        mInviteContactsAdapter = new InviteContactsAdapter(getActivity(), mButtonSendInvites);
        mListView.setAdapter(mInviteContactsAdapter);
        // Shown each time the view is created, including after a configuration change.
        showInfoDialog();

        // The layout root must be a TouchLayout, or this cast fails.
        mTouchLayout = (TouchLayout) view;
        mTouchLayout.setOnInterceptTouchEventListener(mOnInterceptTouchEventListener);
        mTouchLayout.setOnSoftKeyboardStateListener(mOnSoftKeyboardStateListener);
        // onSoftKeyboardHide registers this listener again after the keyboard closes.
        mTouchLayout.registerGlobalLayoutListener();
        return view;
    }

    /**
     * SMS mode lists phone rows of contacts that have a number, limited to the given raw contact
     * ids. Email mode ignores the ids and lists every email row with a non-empty address. Both
     * sort by upper-cased name, so ordering ignores letter case.
     */
    private void queryContacts(String rawContactIds) {
        if (mStartedForSmsInvite) {
            mQueryHandler.startQuery(TOKEN_QUERY_CONTACTS, null, CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID}, PhoneLookup.HAS_PHONE_NUMBER + " > ? AND "
                            + Phone.RAW_CONTACT_ID + " IN (" + rawContactIds + ")", new String[] {"0"}, "UPPER(" + PhoneLookup.DISPLAY_NAME
                            + ") asc");
        } else {
            mQueryHandler.startQuery(TOKEN_QUERY_CONTACTS, null, Email.CONTENT_URI,
                    new String[] {Email._ID, Email.DISPLAY_NAME, Email.ADDRESS, Email.CONTACT_ID},
                    Email.ADDRESS + " NOT LIKE ''", null, "UPPER(" + Email.DISPLAY_NAME + ") asc");
        }
    }

    /**
     * Filled on each send click with the selected values, as an array for the invite call.
     */
    String[] tempArrayForSdk;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The warning dialog appears only for the SMS request code when no SMS provider change has
        // been seen. Any other combination, including other request codes, pops the screen.
        if (!mInviteSmsSent && requestCode == SENT_SMS_REQUEST_CODE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.invite));
            builder.setMessage(getString(R.string.invite_cancel_msg));
            builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            ((MainActivity) getActivity()).getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setMainTitle(getString(R.string.invite_friends));
        // Unregistering first stops the observer from being registered twice when the fragment
        // resumes again.
        mContentResolver.unregisterContentObserver(mSmsContentObserver);
        mContentResolver.registerContentObserver(Uri.parse(CONTENT_SMS), true, mSmsContentObserver);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only when the whole application is in the background. A pause while the app
        // stays in front keeps the observer, so SMS changes made while this screen is covered
        // still set the flag.
        if (Instance.System.isApplicationInBackground()) {
            mContentResolver.unregisterContentObserver(mSmsContentObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Final unregister, tied to the view's lifetime.
        mContentResolver.unregisterContentObserver(mSmsContentObserver);
    }

    @Override
    public void cursorOnQueryComplete(int token, Cursor cursor) {
        if (token == TOKEN_QUERY_CONTACTS) {
            ArrayList<ContactData> contactsData = new ArrayList<ContactData>();

            try {
                // A null or empty cursor yields an empty list, which shows the empty view below.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Phone and Email share the display_name and contact_id column names, so
                        // these Phone constants also read the email cursor correctly.
                        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                        String phoneOrEmail;
                        if (mStartedForSmsInvite) {
                            phoneOrEmail = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        } else {
                            phoneOrEmail = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
                        }

                        long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                        NumberData numberData = NumberData.getDataForNumber(phoneOrEmail);
                        // Email rows are always kept. Phone rows are kept only when the number
                        // passes the country and smart checks.
                        if (!mStartedForSmsInvite || isNumberValidForInvite(phoneOrEmail, numberData)) {
                            contactsData.add(new ContactData(contactId, name, phoneOrEmail, numberData));
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            mEmptyView.setVisibility(contactsData.size() > 0 ? View.GONE : View.VISIBLE);
            mInviteContactsAdapter.setContactsData(contactsData);
            mInviteContactsAdapter.notifyDataSetChanged();
        } else if (token == TOKEN_QUERY_RAW_CONTACTS) {
            // Kept open here because Utils.getRawContactIds still needs it after the next query
            // returns.
            mRawIdsCursor = cursor;
            mQueryHandler.startQuery(TOKEN_QUERY_3RD_PARTY_RAW_CONTACT, null, RawContacts.CONTENT_URI, ContactsFragment.RAW_PROJECTION,
                    Utils.getThirdPartyRawContactsSelection(getActivity()), null, null);
        } else if (token == TOKEN_QUERY_3RD_PARTY_RAW_CONTACT) {
            // Stored so that later searches in refreshContacts reuse the same raw contact
            // restriction.
            mRawContactIds = Utils.getRawContactIds(mRawIdsCursor, cursor);
            queryContacts(mRawContactIds);
        }
    }

    /**
     * With codes {"420"}: "+420123456789" and "00420123456789" pass, "0123456" passes as a
     * national number, "0049123" fails, and "123456" fails. Smart numbers and an empty code list
     * always fail.
     */
    private boolean isNumberValidForInvite(String phoneOrEmail, NumberData numberData) {
        if (mCountryCodes == null || mCountryCodes.length == 0) {
            return false;
        }

        CanonizedPhoneNumber phoneNumber = CanonizedPhoneNumber.create(phoneOrEmail);
        String canonizedNumber = phoneNumber.getNumber();

        if (numberData.mIsSmart) {
            return false;
        }

        for (int i = 0, countLen = mCountryCodes.length; i < countLen; i++) {
            // Trimming removes padding such as " 421" left by the comma split.
            String countryCode = mCountryCodes[i].trim();
            
            if (canonizedNumber.startsWith("+" + countryCode)) {
                return true;
            }

            if (canonizedNumber.startsWith("00" + countryCode)) {
                return true;
            }
        }

        // The check on the second character excludes "00" international prefixes of countries not
        // in the list, so only single-zero national numbers longer than two characters pass.
        if (canonizedNumber.length() > 2 && canonizedNumber.startsWith("0") && canonizedNumber.charAt(1) != '0') {
            return true;
        }

        return false;
    }


    @Override
    public String getTrackingTag() {
        return TAG;
    }

    /**
     * Hides the keyboard on any touch, yet returns false, so the touch still reaches the child
     * views.
     */
    TouchLayout.OnInterceptTouchEventListener mOnInterceptTouchEventListener = new TouchLayout.OnInterceptTouchEventListener() {
        public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
            hideSoftInput();

            // The cancel button is visible only while the keyboard is open, so the delayed hide
            // runs only then.
            if (mCancelKeyboardView.getVisibility() == View.VISIBLE) {
                // the keyboard disappears only after its animation, so this call is delayed a little
                AndroidUtil.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOnSoftKeyboardStateListener.onSoftKeyboardHide();
                    }
                }, 500);
            }

            return false;
        };
    };
    /**
     * Shows the cancel button while the keyboard is open. On hide it removes the button and
     * registers the layout listener again so the next opening is reported.
     */
    TouchLayout.OnSoftKeyboardStateListener mOnSoftKeyboardStateListener = new TouchLayout.OnSoftKeyboardStateListener() {
        public void onSoftKeyboardOpened() {
            mCancelKeyboardView.setVisibility(View.VISIBLE);
        };

        public void onSoftKeyboardHide() {
            mCancelKeyboardView.setVisibility(View.GONE);
            mTouchLayout.registerGlobalLayoutListener();
        };
    };

    /**
     * An inner class, so onChange can set the fragment's mInviteSmsSent flag directly.
     */
    class SmsContentObserver extends ContentObserver {

        public SmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            mInviteSmsSent = true;
        }

    }

    /**
     * An informational dialog whose only button dismisses it.
     */
    private void showInfoDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.invite)).setMessage(getString(R.string.invite_friend_info_text))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void refreshContacts() {
        // The LIKE pattern wraps the search text. Empty text gives "%%", which matches every name.
        String s = "%" + mSearchView.getText().toString() + "%";
        String selection;
        String[] selectionArgs;

        if (s.length() > 1) {
            selection = PhoneLookup.HAS_PHONE_NUMBER + ">? AND " + PhoneLookup.DISPLAY_NAME + " like ? ";
            selectionArgs = new String[] {"0", s};
        } else {
            selection = PhoneLookup.HAS_PHONE_NUMBER + ">?";
            selectionArgs = new String[] {"0"};
        }

        // The email search filters on name and non-empty address, and does not use the raw contact
        // ids.
        if (!mStartedForSmsInvite) {
            mQueryHandler.startQuery(TOKEN_QUERY_CONTACTS, null, Email.CONTENT_URI,
                    new String[] {Email._ID, Email.DISPLAY_NAME, Email.ADDRESS, Email.CONTACT_ID},
                    Email.ADDRESS + " NOT LIKE '' AND " + Email.DISPLAY_NAME + " like ? ", new String[] {s},
                    "UPPER(" + Email.DISPLAY_NAME + ") asc");
            return;
        }
        // Each id becomes its own bound argument. For example, "3, 7" with search text "ab" gives
        // "IN (?,?)" and arguments "0", "%ab%", "3", "7". An empty id string gives no
        // placeholders.
        String[] rawContactIds = TextUtils.isEmpty(mRawContactIds) ? new String[0] : mRawContactIds.split(", ");
        selection += " AND " + Phone.RAW_CONTACT_ID + " IN (" + TextUtils.join(",", Collections.nCopies(rawContactIds.length, "?")) + ")";
        selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, rawContactIds);
        mQueryHandler.startQuery(TOKEN_QUERY_CONTACTS, null, Phone.CONTENT_URI,
                new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID}, selection, selectionArgs, "UPPER(" + Phone.DISPLAY_NAME
                        + ") asc");
    }

    private void hideSoftInput() {
        // getCurrentFocus is null when no view has focus, and calling getWindowToken on it would
        // throw.
        if (getActivity().getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void clearText() {
        // Clears the text after 200 ms on this thread's Handler instead of at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.getText().clear();
            }
        }, 200);
    }

    /**
     * Passing null as the drawable removes the left icon, which the centered-hint state relies on.
     */
    private void adjustSearchField(Drawable drawable, CharSequence hint, int gravity) {
        mSearchView.setHint(hint);
        mSearchView.setGravity(gravity);
        mSearchView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * The first query of the chain. Its projection and selection come from ContactsFragment and
     * Utils.
     */
    private void queryRawContacts() {
        mQueryHandler.startQuery(TOKEN_QUERY_RAW_CONTACTS, null, RawContacts.CONTENT_URI, ContactsFragment.RAW_PROJECTION,
                Utils.getRawContactsSelection(getActivity()), null, null);
    }

    /**
     * One row for the adapter: a contact's name with one phone number or email address and the
     * NumberData looked up for that value.
     */
    public static final class ContactData {
        public final long contactId;
        public final String displayName;
        public final String phoneOrEmail;
        public final NumberData numberData;


        public ContactData(long contactId, String displayName, String phoneOrEmail, NumberData numberData) {
            this.contactId = contactId;
            this.displayName = displayName;
            this.phoneOrEmail = phoneOrEmail;
            this.numberData = numberData;
        }
    }

}

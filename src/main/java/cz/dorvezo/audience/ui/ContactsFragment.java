/*
 * Shows the device address book and a user-ordered favorites list in one drag-and-drop list,
 * switching the list's adapter between them with two tab buttons, and turns a tapped row into an
 * event stream handed to the hosting activity. Loading is a chain of token-tagged queries: raw
 * contact ids from two selections are merged into one id list, which then drives the searchable
 * contacts query and a favorites query ordered by a CASE over the saved numbers. A content
 * observer on phone data restarts that chain, and smart-contact resolution reruns the contacts and
 * favorites queries. Favorite numbers live in an ordered list that is loaded from an XML file in
 * onCreate and written back when favorites edit mode ends. When started for media sharing, editing
 * controls are hidden and both lists are narrowed to smart contacts.
 */
package cz.dorvezo.audience.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.XML;
import cz.dorvezo.audience.ui.listener.StreamClickListener;
import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.util.QueryHandler;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.audience.widget.TouchLayout;
import cz.dorvezo.gui.Fragment;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.gui.theme.Theme;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.softphone.Softphone;

import java.util.LinkedList;

public class ContactsFragment extends Fragment implements MainActivity.OnQueryComplete, Softphone.SmartContactsListener {

    /**
     * Stored under the activity's files directory; entries are children named "0", "1", … in list
     * order, which is both the read format in onCreate and the write format in
     * saveFavoritesToFile.
     */
    public static final String FAVORITE_CONTACTS_FILE_NAME = "favorite_contacts.xml";
    public static final Log.Tag TAG = new Log.Tag(ContactsFragment.class);
    /**
     * Tokens tag each query started through mQueryHandler so cursorOnQueryComplete can tell the
     * results apart; the raw and 3rd-party tokens form a two-step chain that must finish before
     * contacts and favorites are queried.
     */
    private static final int TOKEN_CONTACT_QUERY = 0;
    private static final int TOKEN_FAVORITES_QUERY = 1;
    private static final int TOKEN_RAW_CONTACT_QUERY = 2;
    private static final int TOKEN_3RD_PARTY_RAW_CONTACT_QUERY = 3;
    private static final int REQUEST_SELECT_PHONE_NUMBER_FOR_FAVORITE = 100;
    /**
     * Column set shared by the contacts and favorites queries; the click handler and adapters read
     * columns by name, so dropping one here breaks them.
     */
    public final static String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.Contacts.LOOKUP_KEY,
    };

    public final static String[] RAW_PROJECTION = { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_TYPE };
    /**
     * Filled from Utils on every onCreate and used by refreshRawContacts and the second raw query;
     * they are static, so the last created fragment's values win.
     */
    public static String SELECTION_FOR_RAW_CONTACT;
    public static String SELECTION_FOR_3RD_PARTY_RAW_CONTACT;
    private QueryHandler mQueryHandler;
    private ContactBookAdapter mContactBookAdapter;
    protected FavoriteContactsAdapter mFavoriteContactsAdapter;
    private Cursor mContactsCursor;
    private Button mContacts;
    private Button mBuddies;
    private ImageView mAddBuddy;
    private DragAndDropListView mContactsListView;
    private ProgressDialog mProgressDialog;
    private EditText mSearchView;
    private SpannableString mSearchHint;
    private Drawable mSearchDrawable;
    private TextView mEmptyTextView;
    private ContactsContentObserver mContactsContentObserver;
    private TouchLayout mTouchLayout;
    /**
     * Chooses which branch onItemClick takes: true reads the row's view holder (favorites), false
     * reads mContactsCursor (address book).
     */
    boolean showingFavorites = false;
    protected StreamClickListener mStreamClickListener;
    protected boolean mStartedForShareMedia;
    /**
     * Display order of favorites, persisted order in the XML file, and the order dragged rows are
     * moved in; refreshFavorites builds its ORDER BY from it.
     */
    protected LinkedList<String> mFavoriteNumbers = new LinkedList<String>();
    private View mAddFavoritePhoneNumberView;
    private Button mCancelKeyboardView;
    private View mBtnSlideLeft;
    private Cursor mFavoritesCursor;
    private Cursor mRawIdsCursor;
    private Button mEditFavorites;
    private int mNormalTextColor;
    private int mSelectedTextColor;
    /**
     * Set only when the 3rd-party raw contact query completes, and placed between parentheses in
     * the IN clause of refreshContacts.
     */
    private String mRawContactsIds;
    /**
     * Called when the user drops an item.
     */
    private DropListener mDropListener = new DropListener() {

        // from is clamped to the last index, e.g. with 3 favorites a from of 5 becomes 2; the item
        // is then removed and reinserted at to, which is an index into the list after removal.
        public void onDrop(int from, int to) {
            String item;

            from = from >= mFavoriteNumbers.size() ? mFavoriteNumbers.size() - 1 : from;
            item = mFavoriteNumbers.remove(from);
            mFavoriteNumbers.add(to, item);

            // Only the adapter is notified; the new order reaches the file when edit mode ends and
            // saveFavoritesToFile runs.
            mFavoriteContactsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Any change to phone data reruns the raw-id query, which in turn re-issues the contacts and
     * favorites queries through cursorOnQueryComplete.
     */
    class ContactsContentObserver extends ContentObserver {
        public ContactsContentObserver(android.os.Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshRawContacts();
        }
    }

    private static final String STATE_STARTED_FOR_SHARE_MEDIA = "startedForShareMedia";

    /**
     * Used when the system recreates the fragment; the share-media flag then comes back from the
     * saved state in onCreate instead of the constructor argument.
     */
    public ContactsFragment() {
        this(false);
    }

    public ContactsFragment(boolean startForShareMedia) {
        super();
        mStartedForShareMedia = startForShareMedia;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment, built through the no-argument constructor, keeps the
        // mode.
        outState.putBoolean(STATE_STARTED_FOR_SHARE_MEDIA, mStartedForShareMedia);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mStartedForShareMedia = savedInstanceState.getBoolean(STATE_STARTED_FOR_SHARE_MEDIA, mStartedForShareMedia);
        }

        // Query results are delivered back to this fragment's cursorOnQueryComplete, since it is
        // passed as the completion listener.
        mQueryHandler = new QueryHandler(getActivity().getContentResolver(), this);
        mContactBookAdapter = new ContactBookAdapter(getActivity(), null);

        mSelectedTextColor = getResources().getColor(R.color.white_color);
        mNormalTextColor = getResources().getColor(R.color.menu_divider_color);

        mContactsContentObserver = new ContactsContentObserver(new android.os.Handler());

        // Children are read by index from "0" upward and the loop stops at the first missing
        // index, so a gap ends the list there.
        XML favoriteContacts = XML.load(getActivity().getFilesDir().getAbsolutePath() + "/" + FAVORITE_CONTACTS_FILE_NAME);
        if (favoriteContacts != null) {
            String favoriteNumber;
            int n = 0;
            while (favoriteContacts.getChild(String.valueOf(n)) != null) {
                favoriteNumber = favoriteContacts.getChildValue(String.valueOf(n++));
                // In share-media mode only numbers the smart contact check accepts are kept; since
                // saveFavoritesToFile is skipped in that mode, the dropped numbers stay in the
                // file.
                if (!mStartedForShareMedia || Instance.Contacts.Smart.check(CanonizedPhoneNumber.create(favoriteNumber))) {
                    mFavoriteNumbers.add(favoriteNumber);
                }
            }
        }
        mFavoriteContactsAdapter = new FavoriteContactsAdapter(getActivity(), null, this);
        // The two leading spaces leave room for the search icon, which the ImageSpan draws over
        // the first character (0 to 1).
        mSearchHint = new SpannableString("  " + getString(R.string.menu_search));
        mSearchDrawable = Theme.loadDrawable("theme:search.png");
        // An ImageSpan draws a drawable at its bounds, so the bounds must be set to its intrinsic
        // size before use.
        mSearchDrawable.setBounds(0, 0, mSearchDrawable.getIntrinsicWidth(), mSearchDrawable.getIntrinsicHeight());

        ImageSpan imageSpan = new ImageSpan(mSearchDrawable, ImageSpan.ALIGN_BASELINE);
        mSearchHint.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SELECTION_FOR_RAW_CONTACT = Utils.getRawContactsSelection(getActivity());
        SELECTION_FOR_3RD_PARTY_RAW_CONTACT = Utils.getThirdPartyRawContactsSelection(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_fragment, container, false);
        mBuddies = (Button) view.findViewById(R.id.btn_buddy_list);
        mContacts = (Button) view.findViewById(R.id.btn_contact_list);
        mAddBuddy = (ImageView) view.findViewById(R.id.add_buddy);
        mEditFavorites = (Button) view.findViewById(R.id.button_edit_favorites);
        mContactsListView = (DragAndDropListView) view.findViewById(R.id.contacts_list);
        mSearchView = (EditText) view.findViewById(R.id.contact_search_field);
        mBtnSlideLeft = view.findViewById(R.id.btnSlideLeftOnContactFragment);
        mAddFavoritePhoneNumberView = view.findViewById(R.id.add_favourite_contact);
        mEmptyTextView = (TextView) view.findViewById(R.id.empty_view);
        mCancelKeyboardView = (Button) view.findViewById(R.id.btn_cancel);

        mContactsListView.setDropListener(mDropListener);
        mContactsListView.setDragHandleId(R.id.drag_handle);

        Drawable contactSearchBg = Theme.loadDrawable("theme:search_field_bg.png");
        DrawableUtils.setDrawableColor(contactSearchBg, AndroidUtil.getColor(R.color.search_field_color));
        DrawableUtils.setBackground(mSearchView, contactSearchBg);

        // Below API 11 the tab buttons get the gingerbread backgrounds here; the same split is
        // repeated in the tab click handlers.
        if (Build.VERSION.SDK_INT < 11) {
            mBuddies.setBackgroundResource(R.drawable.buddies_gradient_normal_gingerbread);
            mContacts.setBackgroundResource(R.drawable.contacts_gradient_selected_gingerbread);
        }
        // Registered with notifyForDescendants false, so only changes reported on the phone
        // content URI itself trigger it; unregistered in onDestroyView.
        getActivity().getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, mContactsContentObserver);

        // Share-media mode hides editing, buddy and slide controls, keeps the keyboard hidden,
        // centers the tabs and retitles the screen as a contact picker.
        if (mStartedForShareMedia) {
            mBtnSlideLeft.setVisibility(View.GONE);
            mAddBuddy.setVisibility(View.GONE);
            mAddFavoritePhoneNumberView.setVisibility(View.GONE);
            mEditFavorites.setVisibility(View.GONE);
            mSearchView.clearFocus();
            hideSoftInput();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            view.findViewById(R.id.inviteFriendView).setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.contacts_tabs).getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            view.findViewById(R.id.contacts_tabs).setLayoutParams(layoutParams);
            ((TextView)view.findViewById(R.id.txtContactsTitle)).setText(getString(R.string.pick_contact));
        }

        registerForContextMenu(mContactsListView);

        mSearchView.setHint(mSearchHint);
        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus the icon moves into the left compound drawable and the hint becomes
                // plain text; on losing focus the centered icon hint is restored only if nothing
                // was typed.
                if (hasFocus) {
                    adjustSearchField(mSearchDrawable, getString(R.string.menu_search), Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    if (TextUtils.isEmpty(mSearchView.getText())) {
                        adjustSearchField(null, mSearchHint, Gravity.CENTER);
                    }
                }
            }

        });

        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same switch driven by content, so the field keeps the left-aligned look while
                // text is present even without focus.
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
                // Every edit reruns the contacts query with the new LIKE filter.
                refreshContacts();
            }
        });

        mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showingFavorites) {
                    // Favorites rows carry their data in the view tag set by the adapter, so no
                    // cursor is read here.
                    BaseCursorAdapter.ContactViewHolder holder = (BaseCursorAdapter.ContactViewHolder) view.getTag();
                    StreamParty streamParty = new StreamParty();
                    streamParty.displayName = holder.contactDisplayName;
                    streamParty.currentTransportUri = holder.phoneNumber;
                    streamParty.contactId = holder.contactId;
                    // Both branches build a StreamParty, fetch the single stream for it and notify
                    // the activity with the stream key; the listener can be null if the activity
                    // cast failed in onAttach.
                    streamParty.match(null);

                    final EventStream stream = EventStream.getSingle(streamParty);
                    stream.updateStreamParty(streamParty);
                    if (mStreamClickListener != null) {
                        hideSoftInput();
                        mStreamClickListener.setMainTitle(holder.contactDisplayName);
                        mStreamClickListener.onItemClicked(stream.streamKey, streamParty);
                    }

                } else {
                    // The cursor is shared with the adapter, so its position is saved and restored
                    // around the read to avoid disturbing the list.
                    int curPos = mContactsCursor.getPosition();
                    mContactsCursor.moveToPosition(position);
                    StreamParty streamParty = new StreamParty();
                    streamParty.displayName = mContactsCursor.getString(mContactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    streamParty.currentTransportUri = mContactsCursor.getString(mContactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    streamParty.contactId = mContactsCursor.getLong(mContactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    // The type column is turned into a localized label such as Mobile, with an
                    // empty custom label.
                    streamParty.contactLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
                            mContactsCursor.getInt(mContactsCursor.getColumnIndex((ContactsContract.CommonDataKinds.Phone.TYPE))), "").toString();
                    streamParty.match(null);
                    final EventStream stream = EventStream.getSingle(streamParty);
                    stream.updateStreamParty(streamParty);
                    if (mStreamClickListener != null) {
                        hideSoftInput();
                        mStreamClickListener.setMainTitle(streamParty.displayName);
                        mStreamClickListener.onItemClicked(stream.streamKey, streamParty);
                    }
                    mContactsCursor.moveToPosition(curPos);
                    // Clearing the search triggers afterTextChanged, which requeries the
                    // unfiltered contacts.
                    mSearchView.getText().clear();
                }
            }

        });

        // The label reflects the adapter's current mode, which can outlive the view.
        mEditFavorites.setText(mFavoriteContactsAdapter.isEditMode() ? R.string.terminate : R.string.modify);
        mEditFavorites.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean edit = !mFavoriteContactsAdapter.isEditMode();
                favoritesEditMode(edit);
            }
        });

        mBtnSlideLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check on the listener.
                mStreamClickListener.onShowLeftIconClicked();
            }
        });

        mAddFavoritePhoneNumberView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system phone picker; the chosen number is handled in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, REQUEST_SELECT_PHONE_NUMBER_FOR_FAVORITE);
            }
        });
        mCancelKeyboardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The text is cleared after a delay, see clearText.
                clearText();
            }
        });
        // The root of the inflated layout must be a TouchLayout; it reports touches and soft
        // keyboard state to the two listeners below.
        mTouchLayout = (TouchLayout) view;
        mTouchLayout.setOnInterceptTouchEventListener(mOnInterceptTouchEventListener);
        mTouchLayout.setOnSoftKeyboardStateListener(mOnSoftKeyboardStateListener);
        mTouchLayout.registerGlobalLayoutListener();
        final Drawable addContact = Theme.loadDrawable("theme:addcontact2.png");
        DrawableUtils.setDrawableColor(addContact, AndroidUtil.getColor(R.color.menu_divider_color));
        mAddBuddy.setImageDrawable(addContact);

        // Balanced by removeSmartContactsListener in onDestroyView.
        Softphone.addSmartContactsListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The dialog shows only a spinner; it stays up until the first query result arrives in
            // cursorOnQueryComplete or the view is destroyed.
            ProgressBar bar = new ProgressBar(activity);
            mProgressDialog = ProgressDialog.show(activity, null, null);
            mProgressDialog.setContentView(bar);
            // A failed cast is rethrown with a clearer message; any other exception is ignored,
            // leaving the dialog or listener possibly unset.
            mStreamClickListener = (StreamClickListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement StreamClickListener");
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        // The adapter's cached contact info is dropped on each resume, so details edited elsewhere
        // are read again.
        if (mContactBookAdapter.mContactInfoCache != null) {
            // reset the contact info cache
            mContactBookAdapter.mContactInfoCache.clear();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends edit mode, which saves the favorites order to the file.
        favoritesEditMode(false);
    }

    private void saveFavoritesToFile() {
        // Skipped in share-media mode, where mFavoriteNumbers may hold only a filtered subset of
        // the saved numbers.
        if (!mStartedForShareMedia) {
            XML favoriteContacts = new XML(FAVORITE_CONTACTS_FILE_NAME);
            try {
                if (favoriteContacts != null) {
                    int n = 0;
                    for (String favoriteNumber : mFavoriteNumbers) {
                        // Children are written as "0".."n-1" in list order, the layout onCreate
                        // reads back.
                        favoriteContacts.replaceChild(String.valueOf(n++), favoriteNumber);
                    }
                }
                favoriteContacts.save(getActivity().getFilesDir().getAbsolutePath() + "/" + FAVORITE_CONTACTS_FILE_NAME);
            } finally {
                // Closed in finally so the XML object is released even if save throws.
                favoriteContacts.close();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the query chain that fills the contacts list; until it completes the adapter has
        // no cursor.
        refreshRawContacts();
        mContactsListView.setDividerHeight(0);
        mContactsListView.setAdapter(mContactBookAdapter);
        // Switching to the favorites tab: swap adapter, drop the context menu, stop keyboard
        // layout tracking, hide search and the keyboard, and show the empty text if there are no
        // favorite numbers.
        mBuddies.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > 10) {
                    changeButtonStyle(mBuddies, R.drawable.buddies_gradient_normal, R.drawable.buddies_gradient_selected, true);
                    changeButtonStyle(mContacts, R.drawable.contacts_gradient_normal, R.drawable.contacts_gradient_selected, false);
                } else {
                    changeButtonStyle(mBuddies, R.drawable.buddies_gradient_normal_gingerbread, R.drawable.buddies_gradient_selected_gingerbread, true);
                    changeButtonStyle(mContacts, R.drawable.contacts_gradient_normal_gingerbread, R.drawable.contacts_gradient_selected_gingerbread, false);
                }
                mSearchView.setVisibility(View.GONE);
                if (!mStartedForShareMedia) {
                    mEditFavorites.setVisibility(View.VISIBLE);
                }
                mAddBuddy.setVisibility(View.GONE);
                mContactsListView.setDividerHeight(1);
                mContactsListView.setAdapter(mFavoriteContactsAdapter);
                unregisterForContextMenu(mContactsListView);
                mTouchLayout.unRegisterGlobalLayoutListener();
                mCancelKeyboardView.setVisibility(View.GONE);
                hideSoftInput();
                showEmptyView(mFavoriteNumbers.size() != 0 ? View.GONE : View.VISIBLE, getString(R.string.empty_favorites));
                showingFavorites = true;
            }

        });

        // Switching back to contacts restores the address book adapter, context menu, search field
        // and layout tracking, disables dragging, and leaves edit mode, which saves favorites.
        mContacts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > 10) {
                    changeButtonStyle(mBuddies, R.drawable.buddies_gradient_normal, R.drawable.buddies_gradient_selected, false);
                    changeButtonStyle(mContacts, R.drawable.contacts_gradient_normal, R.drawable.contacts_gradient_selected, true);
                } else {
                    changeButtonStyle(mBuddies, R.drawable.buddies_gradient_normal_gingerbread, R.drawable.buddies_gradient_selected_gingerbread, false);
                    changeButtonStyle(mContacts, R.drawable.contacts_gradient_normal_gingerbread, R.drawable.contacts_gradient_selected_gingerbread, true);
                }
                registerForContextMenu(mContactsListView);
                mContactsListView.setAdapter(mContactBookAdapter);
                mContactsListView.setDragEnabled(false);
                mContactsListView.setDividerHeight(0);
                mSearchView.setVisibility(View.VISIBLE);
                mEditFavorites.setVisibility(View.GONE);
                if (!mStartedForShareMedia) {
                    mAddBuddy.setVisibility(View.VISIBLE);
                }
                mTouchLayout.registerGlobalLayoutListener();
                // A missing or empty contacts cursor shows the no-contacts text.
                showEmptyView(mContactsCursor == null || mContactsCursor.getCount() == 0 ? View.VISIBLE : View.GONE, getString(R.string.lbl_no_contacts));
                showingFavorites = false;
                favoritesEditMode();
            }
        });

        mAddBuddy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addBuddy();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registrations made in onCreateView; the cursors are closed here since the
        // views that use them are gone.
        Softphone.removeSmartContactsListener(this);
        if (mFavoritesCursor != null) mFavoritesCursor.close();
        if (mContactsCursor != null) mContactsCursor.close();

        cancelDailog();
        if (mContactsContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContactsContentObserver);
        }
        if (mContactsListView != null) {
            unregisterForContextMenu(mContactsListView);
        }
    }

    /**
     * Builds an IN list and a matching CASE for ORDER BY so rows come back in list order, e.g.
     * favorites "111","222" give IN ('111','222') and CASE number WHEN '111' THEN 1 WHEN '222'
     * THEN 2 END.
     */
    protected void refreshFavorites() {

        StringBuffer phoneNumbers = new StringBuffer();
        StringBuffer orderBy = new StringBuffer();
        orderBy.append("CASE ");
        orderBy.append(ContactsContract.CommonDataKinds.Phone.NUMBER);
        orderBy.append("\n");
        int formattedNumbers = 1;
        if (mFavoriteNumbers.size() > 0) {
            phoneNumbers.append("(");
            for (String phoneNumber : mFavoriteNumbers) {
                // In share-media mode numbers failing the smart check are left out of both the IN
                // list and the CASE, and the rank counter does not advance for them.
                if (mStartedForShareMedia && !Instance.Contacts.Smart.check(CanonizedPhoneNumber.create(phoneNumber))) continue;
                orderBy.append("WHEN ");
                // Numbers are SQL-escaped since they are inlined into the selection and sort
                // order.
                orderBy.append(DatabaseUtils.sqlEscapeString(phoneNumber));
                orderBy.append(" ");
                orderBy.append("THEN ");
                orderBy.append(formattedNumbers++);
                orderBy.append("\n");
                phoneNumbers.append(DatabaseUtils.sqlEscapeString(phoneNumber));
                phoneNumbers.append(",");
            }
            // Drops the comma left after the last number.
            if (phoneNumbers.charAt(phoneNumbers.length() - 1) == ',') {
                phoneNumbers.replace(phoneNumbers.length() - 1, phoneNumbers.length(), "");
            }
            phoneNumbers.append(")");
        }
        // Visibility follows the unfiltered list size, not how many numbers made it into the
        // query.
        showEmptyView(mFavoriteNumbers.size() == 0 ? View.VISIBLE : View.GONE, getString(R.string.empty_favorites));
        orderBy.append("END");
        // With no favorites the buffer stays empty and no query is started, so the favorites
        // cursor keeps its previous rows.
        if (phoneNumbers.length() > 0) {
            mQueryHandler.startQuery(TOKEN_FAVORITES_QUERY, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                    ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = " + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " +
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " IN " + phoneNumbers.toString(), null, orderBy.toString());
        }
    }

    protected void refreshContacts() {
        // The search text is wrapped for LIKE; with an empty search the string is just "%%" of
        // length 2, so the name filter is added only when something was typed, e.g. "ab" gives
        // "%ab%".
        String filter = "%" + mSearchView.getText().toString().trim() + "%";
        String selection = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " IN " + "(" + mRawContactsIds + ")";
        String[] selectionArgs = null;
        if (filter.length() > 2 ) {// only when a search word was entered
            selection += " AND " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? ";
            // The filter is passed as a selection argument, so typed text is bound rather than
            // inlined.
            selectionArgs = new String[]{ filter };
        }

        if (mStartedForShareMedia) {
            // In share-media mode rows are further limited to numbers found for known smart
            // contacts.
            StringBuffer phoneNumbers = getSmartContactFilter();
            if (phoneNumbers.length() > 0) {
                selection += " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " IN " + phoneNumbers.toString();
            }
        }

        // Sorted by the contacts app's chosen sort key, compared with the localized collation.
        mQueryHandler.startQuery(TOKEN_CONTACT_QUERY, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, selection,
                selectionArgs, getOrderKey(getActivity().getContentResolver()) + " COLLATE LOCALIZED ASC" );
    }

    /**
     * Returns a parenthesized list for an IN clause; its queries run synchronously on the calling
     * thread, one lookup per smart contact URI.
     */
    private StringBuffer getSmartContactFilter() {
        StringBuffer phoneNumbers = new StringBuffer();
        phoneNumbers.append("(");
            String[] allSmartContactUris = Instance.Contacts.Smart.getAllKnownSmartContactUris();
            if (allSmartContactUris != null) {
                // This check always passes because the buffer already holds the opening
                // parenthesis.
                if (phoneNumbers.length() > 0) {
                    for (String uri: allSmartContactUris) {
                        // Only the part before "@" is looked up, e.g. "123@host" becomes "123",
                        // and every matching stored number is added, escaped.
                        String sipNumber = uri.split("@")[0];
                        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(sipNumber));
                        Cursor c = getActivity().getContentResolver().query(lookupUri,
                                new String[] {
                                        ContactsContract.PhoneLookup.NUMBER,
                                }, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            do {
                                String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
                                phoneNumbers.append(DatabaseUtils.sqlEscapeString(phoneNumber));
                                phoneNumbers.append(",");
                            } while (c.moveToNext());
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                    // Removes the trailing comma; if nothing matched, the last character is the
                    // opening parenthesis and the result is "()".
                    if (phoneNumbers.charAt(phoneNumbers.length() - 1) == ',') {
                        phoneNumbers.replace(phoneNumbers.length() - 1, phoneNumbers.length(), "");
                    }
                }
            }
            phoneNumbers.append(")");
        return phoneNumbers;
    }

    /**
     * Both queries need mRawContactsIds, so this is called once the raw-id chain completes or when
     * smart contacts change.
     */
    public void refresh() {
        refreshContacts();
        refreshFavorites();
    }

    /**
     * First step of the chain: the result comes back with TOKEN_RAW_CONTACT_QUERY and triggers the
     * 3rd-party query.
     */
    private void refreshRawContacts() {
        mQueryHandler.startQuery(TOKEN_RAW_CONTACT_QUERY, null, ContactsContract.RawContacts.CONTENT_URI, RAW_PROJECTION, SELECTION_FOR_RAW_CONTACT,
                null,
                null);
    }

    @SuppressLint("InlinedApi")
    public String getOrderKey(ContentResolver cr) {
        // Below API 11 the sort keys are not available, so display name is used.
        if (Build.VERSION.SDK_INT > 10) {
            try {
                // ContactsContract.Preferences.SORT_ORDER and SORT_ORDER_ALTERNATIVE are hidden constants.
                if (Settings.System.getInt(cr, "android.contacts.SORT_ORDER") == 2) {
                    return ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;
                }
                return ContactsContract.Contacts.SORT_KEY_PRIMARY;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return ContactsContract.Contacts.DISPLAY_NAME;
            }
        } else {
            return ContactsContract.Contacts.DISPLAY_NAME;
        }
    }

    @Override
    public void cursorOnQueryComplete(int token, Cursor cursor) {
        // Results arriving after the fragment is detached are closed and dropped so no cursor
        // leaks.
        if (!isAdded()) {
            if (cursor != null) cursor.close();
            return;
        }
        // Any completed query ends the progress dialog shown in onAttach.
        cancelDailog();
        if (token == TOKEN_CONTACT_QUERY) {
            mContactsCursor = cursor;
            // The cursor is kept in mContactsCursor as well because onItemClick and the tab switch
            // read it directly.
            mContactBookAdapter.changeCursor(mContactsCursor);
            mContactBookAdapter.notifyDataSetChanged();
            showEmptyView(mContactsCursor == null || mContactsCursor.getCount() == 0 ? View.VISIBLE : View.GONE, getString(R.string.lbl_no_contacts));
        } else if (token == TOKEN_FAVORITES_QUERY) {
            mFavoritesCursor = cursor;
            mFavoriteContactsAdapter.changeCursor(mFavoritesCursor);
            mFavoriteContactsAdapter.notifyDataSetChanged();
        } else if (token == TOKEN_RAW_CONTACT_QUERY) {
            // Held until the 3rd-party query finishes, when both cursors are merged into one id
            // list.
            mRawIdsCursor = cursor;
            mQueryHandler.startQuery(TOKEN_3RD_PARTY_RAW_CONTACT_QUERY, null, ContactsContract.RawContacts.CONTENT_URI, RAW_PROJECTION, SELECTION_FOR_3RD_PARTY_RAW_CONTACT,
                    null, null);
        } else if (token == TOKEN_3RD_PARTY_RAW_CONTACT_QUERY) {
            // The merged id list is the input refreshContacts needs, so both lists are requeried
            // now.
            mRawContactsIds = Utils.getRawContactIds(mRawIdsCursor, cursor);
            refresh();
        }
    }

    private void showEmptyView(int visibility, String string) {
        mEmptyTextView.setText(string);
        mEmptyTextView.setVisibility(visibility);
    }

    public void cancelDailog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * forward picks the selected background and white text, otherwise the normal background and
     * divider-colored text.
     */
    private void changeButtonStyle(Button button, int drawableResId, int farwordDrawableResId, boolean forward) {
        button.setBackgroundResource(forward ? farwordDrawableResId : drawableResId);
        button.setTextColor(forward ? mSelectedTextColor : mNormalTextColor);
    }

    public void hideSoftInput() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the search field's window token, so it needs the view to be
        // attached.
        mgr.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    protected Cursor getContactCursor() {
        return mContactsCursor;
    }

    @Override
    public String getTrackingTag() {
        return TAG.name;
    }

    /**
     * Returns the live list, not a copy; callers changing it affect order and what is saved.
     */
    public LinkedList<String> getFavoriteNumbers() {
        return mFavoriteNumbers;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_PHONE_NUMBER_FOR_FAVORITE) {
            // The picker's result URI is queried for its number column; only the first row is
            // used.
            Cursor cursor = getActivity().getContentResolver().query(data.getData(), new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
            if (cursor.moveToFirst()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Empty numbers and duplicates are ignored, so each number appears at most once;
                // the addition is saved only when edit mode ends.
                if (!TextUtils.isEmpty(phoneNumber) && !mFavoriteNumbers.contains(phoneNumber)) {
                    mFavoriteNumbers.add(mFavoriteNumbers.size(), phoneNumber);
                    refreshFavorites();
                }
            }
            cursor.close();
        }
    }

    protected void addBuddy() {
        Intent intent = new Intent(getActivity(), AddNewBuddyActivity.class);
        startActivity(intent);
    }

    /**
     * Applies the hint, gravity and left drawable together, so the icon appears either inside the
     * hint or as a compound drawable, never both.
     */
    private void adjustSearchField(Drawable drawable, CharSequence hint, int gravity) {
        mSearchView.setHint(hint);
        mSearchView.setGravity(gravity);
        mSearchView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void favoritesEditMode(boolean edit) {
        mFavoriteContactsAdapter.setEditMode(edit);
        mFavoriteContactsAdapter.notifyDataSetChanged();
        // Dragging follows the adapter's mode read back after setting it.
        mContactsListView.setDragEnabled(mFavoriteContactsAdapter.isEditMode());
        if (mFavoriteContactsAdapter.isEditMode()) {
            if (!mStartedForShareMedia) {
                mAddFavoritePhoneNumberView.setVisibility(View.VISIBLE);
            }
            mEditFavorites.setText(R.string.terminate);
        } else {
            // Leaving edit mode is the only place favorites are persisted, apart from the
            // share-media skip.
            mAddFavoritePhoneNumberView.setVisibility(View.GONE);
            mEditFavorites.setText(R.string.modify);
            saveFavoritesToFile();
        }
    }

    /**
     * Exits edit mode only when active, so switching tabs does not rewrite the file needlessly.
     */
    public void favoritesEditMode() {
        if (mFavoriteContactsAdapter.isEditMode()) {
            favoritesEditMode(false);
        }
    }

    public void clearText() {
        // The Handler is bound to the calling thread's looper; the 200 ms delay lets the keyboard
        // hide first.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                mSearchView.getText().clear();
            }
        }, 200);

    }

    TouchLayout.OnSoftKeyboardStateListener mOnSoftKeyboardStateListener = new TouchLayout.OnSoftKeyboardStateListener() {

        @Override
        public void onSoftKeyboardOpened() {
            mCancelKeyboardView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSoftKeyboardHide() {
            // Once the keyboard is gone the cancel button hides and layout tracking is
            // re-registered so the next keyboard opening is detected.
            mCancelKeyboardView.setVisibility(View.GONE);
            mTouchLayout.registerGlobalLayoutListener();
        }
    };

    TouchLayout.OnInterceptTouchEventListener mOnInterceptTouchEventListener = new TouchLayout.OnInterceptTouchEventListener() {

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Any touch on the layout hides the keyboard; returning false lets the touch reach the
            // list and buttons.
            hideSoftInput();
            if (mCancelKeyboardView.getVisibility() == View.VISIBLE) {
                // If the cancel button was showing, the hide callback is run after 500 ms to hide
                // the button and resume tracking.
                AndroidUtil.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOnSoftKeyboardStateListener.onSoftKeyboardHide();
                    }
                }, 500);
            }
            return false;
        }
    };

    @Override
    public void onSmartContactsResolved(String[] smartAliases) {
        Log.info(TAG, "New smart contacts resolved, refreshing");
        // Newly resolved smart contacts can change which numbers pass the share-media filters, so
        // both lists are requeried.
        refresh();
    }
}

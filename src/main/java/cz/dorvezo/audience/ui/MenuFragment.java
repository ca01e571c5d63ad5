/*
 * Builds the main menu screen: a balance line, a promo label, history, keypad and settings entries
 * that forward to the hosting activity, and a paged list of recent streams. loadStreams fetches a
 * page of streams starting at mPage, takes the newest event of each into mEventList and advances
 * mPage. setRecentsStreams then rebuilds every row view from mEventList, so it must run after
 * loadStreams. The More and Less buttons grow or trim that list, and onEventStateChanged resets
 * paging and reloads the first page. onAttach requires the activity to implement
 * MenuFragmentListener, which every click handler calls.
 */
package cz.dorvezo.audience.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.dorvezo.audience.ui.listener.StreamClickListener;
import cz.dorvezo.audience.util.CallUtils;
import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.widget.StreamIcon;
import cz.dorvezo.audience.widget.StreamMenuItem;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Balance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.libsoftphone.event.history.FetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamFetchConstraint;
import cz.dorvezo.softphone.Softphone;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseEventFragment implements Softphone.BalanceListener {

    public static final String TAG = "MenuFragment";

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Page size for the stream list; the Less button and the end-of-list check also use it.
     */
    public static final int EVENTS_FIRST_REQUEST = 3;
    public static final int EVENTS_NEXT_REQUEST = 5;
    private static final String KEY_DIAL_METHOD_SET_TO_INTERNET = "hasSetDialMethodToInternet";
    private static final String HIVE_DIAL_METHOD_SET_TO_INTERNET = "hiveSetDialMethodToInternet";

    /**
     * Count of events loaded so far, used as the startAt offset of the next stream fetch and as
     * the basis for trimming.
     */
    private int mPage;
    /**
     * Page size passed to each fetch; onCreate sets it to EVENTS_FIRST_REQUEST and nothing shown
     * changes it.
     */
    private int mLimit;

    private RelativeLayout mRecentStreams;
    private ViewGroup mRecentsStreams;
    private TextView mLessButton;
    private TextView mMoreButton;
    private TextView mRecentStreamCategory;
    private TextView mBalanceView;
    private TextView mFlashView;
    private View mKeypadView;
    private View mSettingsView;
    protected View mHistoryView;
    private String mLastText;
    /**
     * Holds the newest event of each loaded stream, in fetch order; after setRecentsStreams the
     * row views match it one to one.
     */
    private List<Event> mEventList;
    private ScrollView mScrollView;
    protected MenuFragmentListener mMenuFragmentListener;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventList = new ArrayList<Event>();
        // Registers for balance updates, which arrive through onBalance.
        Softphone.setBalanceListener(this);
        mPage = 0;
        mLimit = EVENTS_FIRST_REQUEST;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.menu_fragment, null);
        mHistoryView = view.findViewById(R.id.historyViewId);
        mKeypadView = view.findViewById(R.id.keypadViewId);
        mSettingsView = view.findViewById(R.id.settingsViewId);
        mMoreButton = (TextView) view.findViewById(R.id.btn_more);
        mLessButton = (TextView) view.findViewById(R.id.btn_less);
        mRecentStreamCategory = (TextView) view.findViewById(R.id.recent_stream_cat);
        mBalanceView = (TextView) view.findViewById(R.id.txt_balance);
        mFlashView = (TextView) view.findViewById(R.id.txt_mflash);
        mRecentsStreams = (ViewGroup)view.findViewById(R.id.recents_events);
        mScrollView = (ScrollView) view.findViewById(R.id.menu_scroll_view);

        mFlashView.setText(Html.fromHtml(getString(R.string.lbl_mflash)));

        // Account 0 may have no balance record yet, so the text is set only when a record and its
        // string both exist.
        if (Instance.Registration.getBalance(0) != null && Instance.Registration.getBalance(0).balanceString != null) {
            mBalanceView.setText(Instance.Registration.getBalance(0).balanceString);
        }

        // mEventList is created in onCreate and survives view recreation, so it is cleared here;
        // otherwise a recreated view would append a second copy of the list.
        mEventList.clear();
        mPage = 0;
        loadStreams();
        setRecentsStreams();


        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Appends the next page to the list, then redraws all rows from it.
                loadStreams();
                setRecentsStreams();

            }
        });

        mLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remove the last loaded page (a full page when the count divides evenly)
                int streamsCount = mPage % EVENTS_FIRST_REQUEST != 0 ? mPage % EVENTS_FIRST_REQUEST : EVENTS_FIRST_REQUEST;

                // Rows and events are removed from the end together so views stay aligned with
                // mEventList. For example, mPage 8 gives 8 % 3 = 2, so 2 rows are removed and
                // mPage becomes 6. From 6, the remainder is 0, so a full 3 are removed.
                for(int i = 1; i <= streamsCount; i++)
                {
                    mRecentsStreams.removeViewAt(mRecentsStreams.getChildCount() - 1);
                    mEventList.remove(mEventList.size() - 1);
                }
                mPage = mPage - streamsCount;

                // Less is hidden once only the first page remains (mPage at most 3).
                mLessButton.setVisibility(mPage > EVENTS_FIRST_REQUEST ? View.VISIBLE : View.GONE);
                mMoreButton.setVisibility(View.VISIBLE);

            }
        });

        mHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMenuFragmentListener is set in onAttach, so these handlers rely on the fragment
                // being attached.
                mMenuFragmentListener.onHistoryClicked();
                mMenuFragmentListener.setMainTitle(getString(R.string.menu_history));

            }
        });

        mKeypadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuFragmentListener.onKeyPadClicked();
                mMenuFragmentListener.setMainTitle(getString(R.string.dialer));
            }
        });


        mSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuFragmentListener.onSettingsClicked();
            }
        });



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests a balance check, then shows whatever record getBalance(0) returns now, if it
        // has a string.
        Instance.Registration.checkBalance(0);
        if (Instance.Registration.getBalance(0) != null && Instance.Registration.getBalance(0).balanceString != null) {
            mBalanceView.setText(Instance.Registration.getBalance(0).balanceString);
        }
    }

    private void setRecentsStreams(){
        // Rebuilds from scratch, so repeated calls never duplicate rows.
        mRecentsStreams.removeAllViews();

        for (final Event event : mEventList) {
            View v = getLayoutInflater().inflate(R.layout.recents_stream, null);

            final StreamIcon streamIcon = (StreamIcon) v.findViewById(R.id.recent_stream_icon);
            final TextView streamName = (TextView) v.findViewById(R.id.recent_stream_name);
            final ImageView iconCallStatus = (ImageView) v.findViewById(R.id.call_status_icon);
            // highlight unseen incoming events
            if(event.getStream().getLastSeenTimestamp().value < event.getTimestamp().value && event.getDirection() == 1){
                streamName.setTextColor(getResources().getColor(R.color.menu_balance_color));
            }

            String name = null;

                // The stream key tag is read by the row click handler and by the context-menu
                // delete action.
                v.setTag(event.getStream().streamKey);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMenuFragmentListener != null) {
                            // The title comes from the stream_name_key tag set further down, after
                            // the final name is known.
                            mMenuFragmentListener.setMainTitle((String) v.getTag(R.string.stream_name_key));
                            mMenuFragmentListener.onItemClicked((String) v.getTag(), null);
                            // Saving the event's timestamp as last seen means the unseen highlight
                            // no longer applies when the row is redrawn.
                            event.getStream().setLastSeenTimestamp(event.getTimestamp());
                            event.getStream().save();
                        }
                    }
                });
            iconCallStatus.setVisibility(View.GONE);
            event.getStream().getStreamParty(0).match(null);
            name = event.getStream().getStreamParty(0).displayName;

            Bitmap streamLogo = null;
            if (event.getStream().getStreamParty(0).contactId != 0) { // if it is a contact
                streamLogo = DrawableUtils.getContactBitmap(getActivity().getContentResolver(), event.getStream().getStreamParty(0).contactId);
                // With a contact photo the icon shows no text; without one it shows the name.
                streamIcon.setStreamText(streamLogo != null ? "" : name);
            } else { // if it is from another source
                // Non-contact streams show the transport URI instead of the display name, and
                // their icon text is left untouched.
                name = event.getStream().getStreamParty(0).currentTransportUri;
            }
            streamName.setText(name);

                if (event instanceof CallEvent)
                {
                    CallEvent callEvent = (CallEvent) event;
                    // Only established calls get a status. If either side is held, the row turns
                    // red with a hold icon. Otherwise, a locally active call turns the row green
                    // with an active icon.
                    if (CallUtils.isCallEstablished(callEvent))
                    {
                        Call.HoldStates holdState = Instance.Calls.isHeld(callEvent);
                        if (holdState.local == Call.HoldState.Held || holdState.remote == Call.HoldState.Held) {
                            // The call is on hold.
                            streamName.setTextColor(Color.RED);
                            iconCallStatus.setVisibility(View.VISIBLE);
                            iconCallStatus.setImageDrawable(StreamMenuItem.Theme.loadDrawable("theme:hold_indication.png"));
                        } else if (holdState.local == Call.HoldState.Active) {
                            // The call is running.
                            streamName.setTextColor(Color.GREEN);
                            iconCallStatus.setVisibility(View.VISIBLE);
                            iconCallStatus.setImageDrawable(StreamMenuItem.Theme.loadDrawable("theme:active_indication.png"));
                        }
                    }
                }

                // Stores the final name (the URI for non-contacts) for the click handler's title.
                v.setTag(R.string.stream_name_key, name);
                streamIcon.setStreamIcon(streamLogo);

                mRecentsStreams.addView(v);

                // A long press opens the delete menu built in onCreateContextMenu.
                registerForContextMenu(v);
            }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails with a message naming the activity when it lacks the interface.
            mMenuFragmentListener = (MenuFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MenuFragmentListener");
        }
    }

    public void loadStreams() {

        List<Event> newEventList = new ArrayList<>();
        // Two-stage fetch: a page of streams from offset mPage, then for each stream only its
        // first event (startAt 0, limit 1). Streams with no events add nothing.
        final StreamFetchConstraint constraint = new StreamFetchConstraint();
        constraint.startAt = mPage;
        constraint.limit = mLimit;
        for (EventStream eventStream : Instance.Events.fetch(constraint).streams) {
            FetchConstraint eventConstraint = new FetchConstraint();
            eventConstraint.streamKey = eventStream.streamKey;
            eventConstraint.startAt = 0;
            eventConstraint.limit = 1;
            FetchResult result = Instance.Events.fetch(eventConstraint);
            if (result.events.length > 0) {
                newEventList.add(result.events[0]);
            }
        }

        mEventList.addAll(newEventList);
        // More is shown whenever more than two events are loaded; the check below may hide it
        // again.
        mMoreButton.setVisibility(mEventList.size()  > 2 ? View.VISIBLE : View.GONE);
        // Less appears once the total after this page exceeds the first page size.
        mLessButton.setVisibility((mPage + newEventList.size() ) > EVENTS_FIRST_REQUEST ? View.VISIBLE : View.GONE);
        // mPage advances only by the number of events actually added.
        if (newEventList.size() > 0) {
            mPage += newEventList.size();
        }

        // a short page means there is nothing more to load
        if(mPage > EVENTS_FIRST_REQUEST && newEventList.size() < EVENTS_FIRST_REQUEST){
            // For example, the first load brings 3 events, so mPage is 3 and More stays. If the
            // next load brings 2, mPage is 5 and 2 < 3, so More is hidden.
            mMoreButton.setVisibility(View.GONE);
        }

        // The category label appears only when at least one event is loaded.
        mRecentStreamCategory.setVisibility(mPage > 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onEventStateChanged() {

        // Any event change discards all loaded pages and reloads only the first page.
        mPage = 0;
        mEventList.clear();
        loadStreams();
        mRecentsStreams.removeAllViews();
        setRecentsStreams();
    };

    @Override
    public String getTrackingTag() {
        return TAG;
    }


    @Override
    public void onBalance(String accountId, Balance.Record balance) {
        // Shows the record's string for whichever account reported it.
        mBalanceView.setText(balance.balanceString);
    }

    /**
     * MenuFragment interface to handle the click events
     */
    public interface MenuFragmentListener extends StreamClickListener {
        void onSettingsClicked();
        void onHistoryClicked();
        void onKeyPadClicked();
        void onHelpClicked();
        void onRechargeClicked();
        void onContactsClicked();
    }

    /**
     *  Item delete action
     */

    private final int CONTEXT_MENU_ITEM_DELETE_STREAM = 0;


    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, CONTEXT_MENU_ITEM_DELETE_STREAM, CONTEXT_MENU_ITEM_DELETE_STREAM, getString(R.string.lbl_event_delete));
        // getItem takes a position; the delete entry uses 0 as its id, order and position.
        menu.getItem(CONTEXT_MENU_ITEM_DELETE_STREAM).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // v is the long-pressed row, whose tag holds the stream key set in
                // setRecentsStreams; an empty key does nothing.
                final String streamKey = (String)v.getTag();
                if (!TextUtils.isEmpty(streamKey)) {
                    Instance.Events.remove(streamKey);
                    mMenuFragmentListener.onItemDeleted(streamKey);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Redraws rows from the current list without fetching again.
     */
    public void refreshStreams() {
        setRecentsStreams();

    }
}

/*
 * Shows the event history as an expandable list in which each group is one event stream and its
 * children are that stream's most recent events. loadStreams pages through streams from the offset
 * mPage, fetches up to five events for each stream, and appends the non-empty arrays to
 * mEventList. The ExpandableAdapter reads that same list, so a list index equals a group position.
 * Taps on groups and children pass the stream key, plus the event id for a child, to the host
 * activity, which must implement OnStreamClickListener. A long press offers to delete a whole
 * stream or one event, and onEventStateChanged rebuilds the list from the first page.
 */
package cz.dorvezo.audience.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dorvezo.ali.Log;
import cz.dorvezo.audience.ui.listener.MainFragmentListener;
import cz.dorvezo.audience.widget.ExpandableAdapter;
import cz.dorvezo.audience.widget.ExpandableListView;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.libsoftphone.event.history.FetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamFetchConstraint;
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult;

import java.util.ArrayList;
import java.util.List;

public class StreamFragment extends BaseEventFragment implements ExpandableListView.LoadStreamsListener, ExpandableAdapter.StreamArrowClickListener {

  

    public final static Log.Tag TAG = new Log.Tag(StreamFragment.class);


    /**
     * Page size for the stream fetch: each call to loadStreams asks for at most this many streams.
     */
    public static final int STREAMS_PER_REQUEST = 15;
    /**
     * Number of newest events fetched per stream, so a group holds at most five children.
     */
    public static final int EVENTS_PER_REQUEST = 5;

    public interface OnStreamClickListener extends MainFragmentListener {
        /**
         * Receives the stream key and an event id, which is -1 when a whole group was tapped. This
         * fragment always passes a null action and false for both flags.
         */
        public void onStreamClicked(DialAction defaultAction, String streamKey, long initialEventId, boolean fromIncomingTab, boolean bubbleOffsetTop);
    }

    /**
     * Streams returned by the most recent fetch
     */
    EventStream[] mStreams;

    TextView mNoStreamView;
    /**
     * Holds one Event array per visible group, in display order. The adapter holds this same list,
     * so it must be changed in place by clearing or appending and never replaced with a new list.
     */
    List<Event[]> mEventList;
    OnStreamClickListener mOnStreamClickListener;
    ExpandableListView mExpandableListView;
    ExpandableAdapter mExpandableAdapter;

    /**
     * Offset, counted in streams, for the next fetch. It counts every fetched stream, including
     * streams dropped for having no events. For example, a first page of 15 streams with 2 empty
     * ones shows 13 groups and leaves mPage at 15.
     */
    int mPage;

    private final int CONTEXT_MENU_ITEM_DELETE_STREAM = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the adapter built in onActivityCreated and every
        // later reload share one list.
        mEventList = new ArrayList<Event[]>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the adapter's per-stream cache under that cache's own lock, so rows rebuild their
        // stream info when the fragment resumes.
        if (mExpandableAdapter != null && mExpandableAdapter.mStreamInfoCache != null)
          synchronized (mExpandableAdapter.mStreamInfoCache) {
            mExpandableAdapter.mStreamInfoCache.clear();
          }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stream_history, null);
        mExpandableListView = (ExpandableListView) v.findViewById(R.id.streamExpandableListView);
        mNoStreamView = (TextView) v.findViewById(R.id.no_streams);
        mExpandableListView.setLoadStreamsListener(this);
        mExpandableListView.setLoadingProgressView(inflater.inflate(R.layout.loading_view_layout, null));
        // A newly created view starts again from the first page with an empty list.
        mPage = 0;
        mEventList.clear();
        registerForContextMenu(mExpandableListView);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here means a host that lacks the callback interface fails when it attaches,
            // not on the first tap.
            mOnStreamClickListener = (OnStreamClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStreamClickListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadStreams runs, because loadStreams notifies it of the
        // new data.
        mExpandableAdapter = new ExpandableAdapter(getActivity(), getActivity().getLayoutInflater(), mEventList);
        loadStreams();
        mExpandableAdapter.setArrowClickListener(this);
        mExpandableListView.setAdapter(mExpandableAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setOnGroupClickListener(new android.widget.ExpandableListView.OnGroupClickListener() {

          @Override
          public boolean onGroupClick(android.widget.ExpandableListView parent,
                   View v, int groupPosition, long id) {


            if (mOnStreamClickListener != null){
              final TextView streamName = (TextView)v.findViewById(R.id.stream_name);
              // The group header's stream name becomes the host's main title before the stream
              // opens.
              mOnStreamClickListener.setMainTitle(streamName.getText().toString());
              mOnStreamClickListener.onStreamClicked(null,
                  mEventList.get(groupPosition)[0].getStreamKey(), -1, false, false);
            }
            // Returning true consumes the tap, so tapping a group opens the stream instead of
            // toggling it; expanding is left to the arrow handled in onArrowClicked.
            return true;
          }
        });
        mExpandableListView.setOnChildClickListener(new android.widget.ExpandableListView.OnChildClickListener() {

          @Override
          public boolean onChildClick(android.widget.ExpandableListView parent,
                   View v, int groupPosition, int childPosition, long id) {

            if (mOnStreamClickListener != null) {
              final TextView streamName = (TextView)v.findViewById(R.id.stream_name);
              // When a child row has no stream name or the name is empty, the title is left as it
              // was.
              if (streamName != null && !TextUtils.isEmpty(streamName.getText()))
                mOnStreamClickListener.setMainTitle(streamName.getText().toString());
              mOnStreamClickListener.onStreamClicked(null,
                  mEventList.get(groupPosition)[childPosition].getStreamKey(),
                    mEventList.get(groupPosition)[childPosition].getEventId(),
                      false, false);
            }
            return true;
          }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_history);
    }

    @Override
    public String getTrackingTag() {
        return TAG.name;
    }

    @Override
    public int onArrowClicked(int groupPosition) {
        // Toggles the group and returns a different code for the expand case and the collapse
        // case, so the caller can tell which one happened.
        if (!mExpandableListView.isGroupExpanded(groupPosition)) {
            mExpandableListView.expandGroup(groupPosition);
            return 4;
        } else {
            mExpandableListView.collapseGroup(groupPosition);
            return 3;
        }
    }

    @Override
    public void onExpandList(int groupPosition) {
        mExpandableListView.expandGroup(groupPosition);
    }

    @Override
    public void loadStreams() {
        // Both fetches run on the calling thread: the first selects a page of streams, and the
        // loop below gets each stream's newest events.
        final StreamFetchConstraint sfc = new StreamFetchConstraint();
        sfc.startAt = mPage;
        sfc.limit = STREAMS_PER_REQUEST;
        final StreamFetchResult streamFetchResult = Instance.Events.fetch(sfc);

        mStreams = streamFetchResult.streams;
        for (final EventStream stream : streamFetchResult.streams) {
            final FetchConstraint fc = new FetchConstraint();
            fc.streamKey = stream.streamKey;
            fc.startAt = 0;
            fc.limit = EVENTS_PER_REQUEST;
            final FetchResult fetchResult = Instance.Events.fetch(fc);
            // Streams with no events are skipped. Every stored array is therefore non-empty, so
            // the click and delete code can read index 0.
            if (fetchResult.events.length > 0)
                mEventList.add(fetchResult.events);
        }

        mExpandableListView.finishLoading();
        mExpandableAdapter.notifyDataSetChanged();
        // The offset advances only when at least one group is showing. An empty result leaves
        // mPage unchanged and shows the "no streams" view instead of the list.
        if (mExpandableAdapter != null && mEventList.size() > 0) {
            mExpandableListView.setVisibility(View.VISIBLE);
            mNoStreamView.setVisibility(View.GONE);
            mPage += streamFetchResult.streams.length;
        }
        else {
            mExpandableListView.setVisibility(View.GONE);
            mNoStreamView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEventStateChanged() {
        // Resets the page and the list first, so the reload replaces the old groups instead of
        // appending after them.
        mPage = 0;
        mEventList.clear();
        loadStreams();
    }

    class EventLoader extends AsyncTask<String, Void, List<Event[]>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Event[]> doInBackground(String... params) {
            final List<Event[]> eventArray = new ArrayList<Event[]>();
            final StreamFetchConstraint sfc  = new StreamFetchConstraint();
            sfc.startAt = mPage;
            sfc.limit = STREAMS_PER_REQUEST;
            final StreamFetchResult streamFetchResult = Instance.Events.fetch(sfc);
            mStreams = streamFetchResult.streams;
            for (final EventStream stream : streamFetchResult.streams) {
                final FetchConstraint fc = new FetchConstraint();
                fc.streamKey = stream.streamKey;
                fc.startAt = 0;
                fc.limit = EVENTS_PER_REQUEST;
                final FetchResult fetchResult = Instance.Events.fetch(fc);
                eventArray.add(fetchResult.events);
            }
            return eventArray;
        }

        @Override
        protected void onPostExecute(List<Event[]> events) {
            super.onPostExecute(events);
            if (events.size() > 0) {
                mEventList.addAll(events);
                if (mExpandableAdapter != null)
                   mExpandableAdapter.notifyDataSetChanged();
            }
            mExpandableListView.finishLoading();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final android.widget.ExpandableListView.ExpandableListContextMenuInfo info = (android.widget.ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        // The packed position carries the group index for both group rows and child rows.
        final int groupPosition = android.widget.ExpandableListView.getPackedPositionGroup(info.packedPosition);

        // The menu is offered only for group positions of loaded streams.
        if (groupPosition < mEventList.size()) {
            // Add menu item
            menu.add(0, CONTEXT_MENU_ITEM_DELETE_STREAM, 0,
                    getString(R.string.lbl_event_delete));

            // Set click listener to perform delete action
            menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Routing the click to onContextItemSelected keeps the delete logic in one
                    // place.
                    StreamFragment.this.onContextItemSelected(item);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final android.widget.ExpandableListView.ExpandableListContextMenuInfo info = (android.widget.ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        final int groupPosition = android.widget.ExpandableListView.getPackedPositionGroup(info.packedPosition);
        final int type = android.widget.ExpandableListView.getPackedPositionType(info.packedPosition);
        final int child = android.widget.ExpandableListView.getPackedPositionChild(info.packedPosition);
        // A long press on a group deletes the whole stream, using the stream key of its first
        // event, and does nothing when that key is empty. A long press on a child deletes only
        // that event.
        if (type == android.widget.ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            if (!TextUtils.isEmpty(mEventList.get(groupPosition)[0].getStreamKey()))
                Instance.Events.remove(mEventList.get(groupPosition)[0].getStreamKey());
        } else if (type == android.widget.ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            Instance.Events.remove(mEventList.get(groupPosition)[child]);
        }
        ((MainActivity) getActivity()).updateNotification();
        return super.onContextItemSelected(item);
    }
}

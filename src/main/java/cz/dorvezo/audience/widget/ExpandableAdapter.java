/*
 * Builds the rows of the stream history from a list of event arrays. Group rows and child rows
 * share createHolder and bindEvent, and group rows also get the stream icon, the arrow and its
 * click listener. getGroupView looks up the contact photo in BaseExpandableAdapter's
 * mStreamInfoCache; when it is missing, it queues the holder in mItemsMissingStreamInfos and asks
 * for a fetch. The group position reaches the arrow listener through the arrow's tag.
 */
package cz.dorvezo.audience.widget;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dorvezo.audience.util.DateTimeUtils;
import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.event.Timestamp;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Stream history: group i is the stream of eventList.get(i) (newest event first) and shows its
 * party and newest event; child j shows event j. The arrow of a group row asks the
 * StreamArrowClickListener to expand or collapse it; the arrow image level is the value returned,
 * 4 expanded and 3 collapsed.
 */
public class ExpandableAdapter extends BaseExpandableAdapter {

    public interface StreamArrowClickListener {
        int onArrowClicked(int groupPosition);

        void onExpandList(int groupPosition);
    }

    private final LayoutInflater mInflater;
    /**
     * Held as passed in, so changes the caller makes to the list show up in the counts and rows.
     */
    private final List<Event[]> mEventList;
    private final DateTimeUtils mDateTimeUtils = new DateTimeUtils();
    private StreamArrowClickListener mArrowClickListener;

    /**
     * One listener serves every arrow and reads the group from the arrow's tag; when no
     * StreamArrowClickListener is set, a click does nothing.
     */
    private final View.OnClickListener mArrowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mArrowClickListener != null) {
                ((ImageView) v).setImageLevel(mArrowClickListener.onArrowClicked((Integer) v.getTag()));
            }
        }
    };

    public ExpandableAdapter(Activity activity, LayoutInflater inflater, List<Event[]> eventList) {
        super(activity);
        mInflater = inflater;
        mEventList = eventList;
    }

    public void setArrowClickListener(StreamArrowClickListener listener) {
        mArrowClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mEventList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each array element is one child row.
        return mEventList.get(groupPosition).length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mEventList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mEventList.get(groupPosition)[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        StreamViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandable_stream_group, parent, false);
            // createHolder fills the fields common to both row types; only group rows add the icon
            // and the arrow, so child holders leave them null.
            holder = createHolder(convertView);
            holder.mStreamIcon = (StreamIcon) convertView.findViewById(R.id.stream_icon);
            holder.mArrowIcon = (ImageView) convertView.findViewById(R.id.stream_arrow);
            holder.mArrowIcon.setOnClickListener(mArrowListener);
        } else {
            holder = (StreamViewHolder) convertView.getTag();
        }
        Event event = mEventList.get(groupPosition)[0];
        bindEvent(holder, event);
        // Set on every bind because a recycled row may now show a different group.
        holder.mArrowIcon.setTag(groupPosition);
        holder.mArrowIcon.setImageLevel(isExpanded ? 4 : 3);

        // Photo from the cache, else fetched by BaseExpandableAdapter and applied when it arrives.
        long contactId = event.getStream().getStreamParty(0).contactId;
        // Replaces the group and contact pair a recycled row carried before.
        holder.mStreamData = new StreamData(groupPosition, contactId);
        SoftReference<StreamInfo> reference;
        // The cache is read under a lock on it; a SoftReference whose bitmap was cleared counts as
        // no entry.
        synchronized (mStreamInfoCache) {
            reference = mStreamInfoCache.get(contactId);
        }
        StreamInfo info = reference == null ? null : reference.get();
        // A found photo clears the text so only the image shows; otherwise the party name from
        // bindEvent is shown.
        holder.mStreamIcon.setStreamText(info != null && info.isFound() ? "" : holder.mStreamName.getText().toString());
        holder.mStreamIcon.setStreamIcon(info == null ? null : info.getBitmap());
        // Only parties with a positive contact id are fetched, so rows for bare numbers never
        // queue a request.
        if (info == null && contactId > 0) {
            mItemsMissingStreamInfos.add(holder);
            sendFetchContactInfoMessage(holder);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandable_stream_child, parent, false);
            createHolder(convertView);
        }
        bindEvent((StreamViewHolder) convertView.getTag(), mEventList.get(groupPosition)[childPosition]);
        return convertView;
    }

    private StreamViewHolder createHolder(View view) {
        StreamViewHolder holder = new StreamViewHolder();
        holder.mStreamName = (TextView) view.findViewById(R.id.stream_name);
        holder.mStreamMessage1 = (TextView) view.findViewById(R.id.stream_message);
        holder.mStreamTime1 = (TextView) view.findViewById(R.id.stream_time);
        holder.mStreamType1 = (ImageView) view.findViewById(R.id.stream_type);
        view.setTag(holder);
        return holder;
    }

    /**
     * Party name (the number when it is no contact), event text or call direction with its icon,
     * and event time.
     */
    private void bindEvent(StreamViewHolder holder, Event event) {
        StreamParty party = event.getStream().getStreamParty(0);
        party.match(null);
        // Contact id 0 means no matching contact, so the number is shown instead of a name.
        holder.mStreamName.setText(party.contactId != 0 ? party.displayName : party.currentTransportUri);
        if (event instanceof MessageEvent) {
            holder.mStreamType1.setImageDrawable(null);
            holder.mStreamMessage1.setText(Utils.generateMessage((MessageEvent) event));
        } else {
            CallEvent callEvent = (CallEvent) event;
            holder.mStreamType1.setImageDrawable(DrawableUtils.getCallDrawable(callEvent.getDirection(),
                    callEvent.getCallResult(), false, 3));
            // Direction 1 shows the incoming text; any other value shows the outgoing one.
            holder.mStreamMessage1.setText(callEvent.getDirection() == 1 ? R.string.incoming_call : R.string.outgoing_call);
        }
        Timestamp timestamp = event.getTimestamp();
        // The pattern is chosen per timestamp and follows the activity's 24-hour setting.
        holder.mStreamTime1.setText(DateFormat.format(mDateTimeUtils.getEventDateTimeFormat(timestamp,
                DateFormat.is24HourFormat(mActivity)), timestamp.toDate()));
    }
}

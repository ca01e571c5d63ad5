/*
 * Adapts a list of Event objects to rows that show a stream icon and name, using only the first
 * party of each event's stream. Rows are recycled through a view holder kept in the row's tag.
 * Each row's text and picture come from the party's contact, or from its transport URI when no
 * contact is linked.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.event.Event;

import java.util.List;

public class RecentsAdapter extends ArrayAdapter<Event> {
	
	private Context mContext;
	private List<Event> mEvents;
	private LayoutInflater mInflater;

	public static class RecentViewHolder {
		StreamIcon mStreamIcon;
		TextView mStreamName;
	}

	public RecentsAdapter(Context context, List<Event> events, LayoutInflater inflater) {
		super(context, R.layout.recents_stream, events);
		this.mContext = context;
		this.mEvents = events;
		this.mInflater = inflater;
	}
	
	@Override
	public int getCount() {
		return mEvents.size();
	}
	
	@Override
	public Event getItem(int which) {
		return mEvents.get(which);
	}
	
	@Override
	public long getItemId(int which) {
		// Ids follow the event's hashCode, so equal events get the same id.
		return mEvents.get(which).hashCode();
	}

	@Override
	public View getView(int which, View convertView, ViewGroup parent) {
		
		RecentViewHolder holder;
		final View layout;
		
		// A null convertView means there is no row to recycle. The holder caches the child
		// lookups, so recycled rows skip findViewById.
		if (convertView == null) {
		
			holder = new RecentViewHolder();
			layout = mInflater.inflate(R.layout.recents_stream, null);
			holder.mStreamIcon = (StreamIcon) layout.findViewById(R.id.recent_stream_icon);
			holder.mStreamName = (TextView) layout.findViewById(R.id.recent_stream_name);

			layout.setTag(holder);

		} else {

			layout = convertView;
			holder = (RecentViewHolder) layout.getTag();

		}
		
		Event currentCall =  mEvents.get(which);

		String name = currentCall.getStream().getStreamParty(0).displayName;
		Bitmap bitmap = null;

		currentCall.getStream().getStreamParty(0).match(null);

		// A nonzero contactId means a contact is linked, and its photo is loaded. The name is
		// drawn as icon text only when there is no photo. Otherwise the row shows the transport
		// URI and no icon.
		if (currentCall.getStream().getStreamParty(0).contactId != 0) {
			bitmap =
					DrawableUtils.getContactBitmap(
							mContext.getContentResolver(), currentCall.getStream().getStreamParty(0).contactId);

			holder.mStreamIcon.setStreamText(bitmap == null ? name : "");
		} else {
			name = currentCall.getStream().getStreamParty(0).currentTransportUri;
			holder.mStreamIcon.setStreamText("");
		}

		holder.mStreamIcon.setStreamIcon(bitmap);
		holder.mStreamName.setText(name);

		return layout;

	}
	
}

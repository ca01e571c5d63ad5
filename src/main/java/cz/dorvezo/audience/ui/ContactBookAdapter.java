/*
 * Binds rows of a phone-number cursor to contact list items. Consecutive rows with the same
 * contact id are grouped: the first row shows the name, photo and a full divider, and later rows
 * show only their number. A letter header appears whenever a name's first letter differs from the
 * previous row's. changeCursor points an AlphabetIndexer at the display-name column, and that
 * indexer backs the SectionIndexer methods. Number data such as the flag and smart status is
 * cached per number, and newView stores a ContactViewHolder as each row's tag for bindView to
 * reuse.
 */
package cz.dorvezo.audience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cz.dorvezo.audience.ui.util.NumberData;
import cz.dorvezo.audience.widget.CategoryHeaderView;
import cz.dorvezo.audience.widget.StreamIcon;
import cz.dorvezo.audience.widget.StreamMenuItem;
import cz.dorvezo.gui.audience.R;

import java.util.HashMap;
import java.util.Map;

public class ContactBookAdapter extends BaseCursorAdapter implements SectionIndexer {

	/**
	 * Null until the first changeCursor call; the three section methods depend on it.
	 */
	private AlphabetIndexer mAlphaIndexer;
	/**
	 * Contact id of the row before the one being bound; -1 means there is no previous row.
	 */
	private long prevContactId;
	private String prevName;
	/**
	 * Keyed by the raw number string; each entry carries the time it was fetched in mTime.
	 */
	private Map<String,NumberData>mNumberDataMap;
	private ColorStateList mColorSmartContact;
	private ColorStateList mColorNormalContact;

    /**
     * Shown in place of the country flag for smart numbers.
     */
    Drawable mMainIconDrawable;

	public ContactBookAdapter(Activity activity, Cursor cursor) {

		super(activity, cursor, false);
		mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
		mColorSmartContact = mActivity.getResources().getColorStateList(R.color.smart_contact_text_color);
		mColorNormalContact = mActivity.getResources().getColorStateList(R.color.contact_text_color);
		mNumberDataMap = new HashMap<String, NumberData>();
        mMainIconDrawable = StreamMenuItem.Theme.loadDrawable("theme:mflash_free.png");
	}
	
	@Override
	public void changeCursor(Cursor cursor) {

		if (mAlphaIndexer == null) {
			// Sections are space, '#', then A to Z, matched against the start of each display
			// name.
			mAlphaIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME), " #ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		} else {
			mAlphaIndexer.setCursor(cursor);
		}
		mNumberDataMap.clear(); // the cursor changed, cached number data is rebuilt on demand
        super.changeCursor(cursor);
    }
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();
		long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
		int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		// Records the row position and the contact id for this row's photo.
		viewHolder.mPhotoInfo.mPosition = cursor.getPosition();
		viewHolder.mPhotoInfo.mPhotoId = contactId;
		
		// cached number data expires after 30 seconds
		NumberData data = mNumberDataMap.get(number);
		// A missing entry is fetched at once. An entry fetched at 0 ms is reused at 30000 ms and
		// refetched at 30001 ms.
		if (data == null || (System.currentTimeMillis() - data.mTime) > 30000L) {
			data = NumberData.getDataForNumber(number);
			mNumberDataMap.put(number, data);
		}
		// how we show phone numbers (home/mobile/work/other)
		switch (type) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				viewHolder.mContactNumber.setText(context.getResources().getString(R.string.home) + " " + number);
				break;
			
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				viewHolder.mContactNumber.setText(context.getResources().getString(R.string.mobile) + " " + number);
				break;
				
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				viewHolder.mContactNumber.setText(context.getResources().getString(R.string.work) + " " + number);
				break;
			// Covers TYPE_OTHER, custom labels and any other type value.
			default:
				viewHolder.mContactNumber.setText(context.getResources().getString(R.string.other) + " " + number);
		}
		
        // Smart numbers show the main icon instead of the country flag.
        if (data.mIsSmart) {
            viewHolder.mCountryIcon.setImageDrawable(mMainIconDrawable);
        } else {
            viewHolder.mCountryIcon.setImageDrawable(data.mFlag);
        }

		// we set default colors at the beginning
		viewHolder.mContactName.setTextColor(mColorNormalContact);
		viewHolder.mContactNumber.setTextColor(mColorNormalContact);
		// Colors are reset on every bind because a recycled view may still carry the smart color
		// from an earlier row.
		if (data.mIsSmart) {
			viewHolder.mContactName.setTextColor(mColorSmartContact);
			viewHolder.mContactNumber.setTextColor(mColorSmartContact);
		}
		
		// show the number by default
		showContactInfo(context, viewHolder, View.VISIBLE);

		// remember the previous row's name and contact id
		if (cursor.getPosition() > 0 && cursor.moveToPrevious()) {
			// Reading the previous row moves the shared cursor, so it is moved back at once. If
			// moveToPrevious fails at a positive position, the values from the last bind are kept.
			prevName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			prevContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			cursor.moveToNext();
		} else if (cursor.getPosition() == 0) {
			// The first row has no predecessor, which forces the name, icon and letter header to
			// show.
			prevName = null;
			prevContactId = -1;
		}
		
		// contact changes, we must show Name, Icon, different line (previous contact is a different contact)
		if (prevContactId == -1 || prevContactId != contactId) {
			viewHolder.mContactIcon.setVisibility(View.VISIBLE); // show Icon
			viewHolder.mContactName.setText(contactName);
			checkContactIcon(contactId, viewHolder);
			viewHolder.mLineViewSameContact.setVisibility(View.INVISIBLE);
			viewHolder.mLineViewDiffContact.setVisibility(View.VISIBLE); // different line than for the same contact
			
			// a contact with a single number shows only its name, without the number
			if (cursor.moveToNext()) {
				// For example, if contact 5 has two numbers, its first row keeps the number
				// visible. If contact 7 is followed by contact 9, contact 7's number is hidden and
				// its name is centered.
				if (cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) != contactId) {
					showContactInfo(context, viewHolder, View.GONE);
				}
				// Restores the cursor to the row being bound before the letter-header check.
				cursor.moveToPrevious();
			} else {
				// The last row has no next row, so it is treated as a single-number contact.
				showContactInfo(context, viewHolder, View.GONE);
			}
		} else { // contact is the same, we hide icon and name, show same line
			// Continuation rows of a contact leave the name empty so that only the number shows.
			viewHolder.mContactName.setText("");
			viewHolder.mLineViewDiffContact.setVisibility(View.INVISIBLE);
			viewHolder.mLineViewSameContact.setVisibility(View.VISIBLE); // shows line same with list divider, we add it manually.
															
			// only the first row of a contact shows the icon
			viewHolder.mContactIcon.setVisibility(View.INVISIBLE);
		}
		// we must show category header when the first letter differs from the previous row
		if (prevName != null && contactName.toUpperCase().charAt(0) == prevName.toUpperCase().charAt(0)) {
				// For example, "Bob" after "anna" shows the header "B", while "Anna" after "adam"
				// compares 'A' with 'A' and hides it.
				viewHolder.mItemHeaderView.setVisibility(View.GONE);
		} else {
			viewHolder.mLineViewDiffContact.setVisibility(View.GONE); // we hide the line between the section, else it overlaps.
			viewHolder.mItemHeaderView.setVisibility(View.VISIBLE);
			viewHolder.mItemHeaderView.setText(String.valueOf(contactName.toUpperCase().charAt(0)));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// Only called when no recycled view is available; bindView fills in the content
		// afterwards.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ContactViewHolder viewHolder = new ContactViewHolder();
		View contactView = inflater.inflate(R.layout.contact_item, parent, false);

		viewHolder.mItemHeaderView = (CategoryHeaderView) contactView.findViewById(R.id.contact_header_view);
		viewHolder.mContactName = (TextView) contactView.findViewById(R.id.contact_name);
		viewHolder.mContactNumber = (TextView) contactView.findViewById(R.id.contact_number);
		viewHolder.mContactIcon = (StreamIcon) contactView.findViewById(R.id.contact_icon);
		viewHolder.mCountryIcon = (ImageView) contactView.findViewById(R.id.country_flag);
		viewHolder.mLineViewDiffContact = contactView.findViewById(R.id.divider_diff_contact);
		viewHolder.mLineViewSameContact = contactView.findViewById(R.id.divider_same_contact);
		viewHolder.mPhotoInfo = new PhotoInfo();
		// bindView casts this tag back to the holder instead of searching the view tree on every
		// bind.
		contactView.setTag(viewHolder);
		
		return contactView;
	}
	
	@Override
	public int getPositionForSection(int section) {
		
		// Delegates to the indexer, which searches the cursor for the first name in that section.
		return mAlphaIndexer.getPositionForSection(section);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		
		return mAlphaIndexer.getSectionForPosition(position);
	}
	
	@Override
	public Object[] getSections() {
		
		return mAlphaIndexer.getSections();
	}
	
	/**
	 * Shows or hides the number and lays out the name to match. When the number is GONE, the name
	 * is centered vertically in the row. The name is always placed between the contact icon and
	 * the flag, with a margin from resources and an 18sp size.
	 */
	private void showContactInfo(Context context, ContactViewHolder viewHolder, int visibility) {

		viewHolder.mContactNumber.setVisibility(visibility);
		
		// Fresh parameters are built on every call, so a recycled row that once got
		// CENTER_VERTICAL does not keep it when its number is visible again.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (visibility == View.GONE) {
			param.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		param.addRule(RelativeLayout.RIGHT_OF, R.id.contact_icon); // from the left side
		param.addRule(RelativeLayout.LEFT_OF, R.id.country_flag); // from right side to left
		
		int marginPixels = (int) context.getResources().getDimension(R.dimen.contact_name_margin);
		param.setMargins(marginPixels, 0, marginPixels, 0);
		viewHolder.mContactName.setLayoutParams(param);
		viewHolder.mContactName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	};
}

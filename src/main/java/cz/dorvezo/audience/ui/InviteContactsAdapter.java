/*
 * Backs a contact list for sending invites. Each row shows a name, a phone number or email, a
 * flag, and a photo or name text, plus a checkbox. Tapping a row toggles its phone/email in a
 * selection set, and the send button is enabled only while that set is non-empty. setContactsData
 * builds an index from each row's uppercase first letter to its first row, and the SectionIndexer
 * methods and the letter headers in bindView read it. The section methods have data only after
 * setContactsData has run.
 */
package cz.dorvezo.audience.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cz.dorvezo.audience.ui.SelectContactsForInviteScreen.ContactData;
import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.widget.CategoryHeaderView;
import cz.dorvezo.audience.widget.StreamIcon;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.gui.theme.Theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class InviteContactsAdapter extends BaseAdapter implements SectionIndexer {
	private Activity mActivity;
	ArrayList<SelectContactsForInviteScreen.ContactData> mContactsData;
	HashMap<String,Integer> mAlphaIndexer;
	/**
	 * Selection is kept by phone/email text, not by row. It survives view recycling, and rows with
	 * the same text share one state.
	 */
	private HashSet<String> mSelectedNumbersOrEmails = new HashSet<String>();
	private Button mButtonSendInvite;
	private Drawable mUnCheckedState;
	private Drawable mCheckedState;
	/**
	 * Sorted uppercase first letters, used as the section labels.
	 */
	String[] mSections;

	private static class InviteContactViewHolder {
        TextView tvContactName;
        TextView tvPhoneOrEmail;
        CheckBox cbSelected;
        ImageView mCountryIcon;
		StreamIcon mContactIcon;
		CategoryHeaderView headerView;
	}

	/**
	 * The button passed in is enabled and relabelled by row clicks.
	 */
	public InviteContactsAdapter(Activity activity, Button button) {
		mButtonSendInvite = button;
		mActivity = activity;
		mContactsData = new ArrayList<ContactData>();
		mUnCheckedState = Theme.loadDrawable("theme:checkbox_off.png");
		mCheckedState = Theme.loadDrawable("theme:checkbox_on.png");
	}

	/**
	 * Each displayName must be non-empty, because substring(0, 1) throws on an empty string.
	 */
	public void setContactsData(ArrayList<ContactData> contactsData) {
		mContactsData = contactsData;
		mAlphaIndexer = new HashMap<String, Integer>();

	    for(int i = 0; i < mContactsData.size(); i++) {
	            String firstChar = mContactsData.get(i).displayName.substring(0, 1);
	            // Only the first row of each letter is stored, so each letter maps to its first row.
	            // For example, Ann, Bea, Bob gives A to 0 and B to 1.
	            if (!mAlphaIndexer.containsKey(firstChar.toUpperCase())) {
	                mAlphaIndexer.put(firstChar.toUpperCase(), i);
	            }
	    }

	    Set<String> sectionLetters = mAlphaIndexer.keySet();

	    ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

	    // Sorting lets getSectionForPosition binary-search this array.
	    Collections.sort(sectionList);

	    mSections = new String[sectionList.size()];

	    sectionList.toArray(mSections);
	}

	public void bindView(View view, ContactData contactData, ContactData previousContact) {
		InviteContactViewHolder holder = (InviteContactViewHolder) view.getTag();
		holder.tvContactName.setText(contactData.displayName);
		holder.tvPhoneOrEmail.setText(contactData.phoneOrEmail);
		// Checked state comes from the selection set, because a recycled view may still show the
		// previous row's state.
		holder.cbSelected.setChecked(mSelectedNumbersOrEmails.contains(contactData.phoneOrEmail));
		holder.cbSelected.setButtonDrawable((holder.cbSelected.isChecked()) ? mCheckedState :
				mUnCheckedState);
		Bitmap contactIcon = null;
		// A photo is looked up only for a positive contact id. Without a photo, the name is passed
		// to the icon as text instead.
		if(contactData.contactId > 0) {
			contactIcon = DrawableUtils.getContactBitmap(mActivity.getContentResolver(), contactData.contactId);
		}
		holder.mContactIcon.setStreamText((contactIcon != null) ? "" : contactData.displayName);
		if(contactIcon != null) {
			holder.mContactIcon.setStreamIcon(contactIcon);
		} else {
			holder.mContactIcon.setStreamIcon(null);
		}
		// The header shows only when the first letter differs from the previous row. For example,
		// Bea then Bob hides the header on Bob.
		if(previousContact != null && previousContact.displayName.toUpperCase().charAt(0) ==
				contactData.displayName.toUpperCase().charAt(0)) {
            holder.headerView.setVisibility(View.GONE);
        } else {
            holder.headerView.setText(contactData.displayName.toUpperCase().charAt(0)+"");
            holder.headerView.setVisibility(View.VISIBLE);
        }
		holder.mCountryIcon.setImageDrawable(contactData.numberData.mFlag);
	}

	public View newView(final Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		InviteContactViewHolder holder = new InviteContactViewHolder();
		View view = inflater.inflate(R.layout.select_contact_for_invite_record, parent, false);
		holder.tvContactName = (TextView) view.findViewById(R.id.contact_name);
		holder.tvPhoneOrEmail = (TextView) view.findViewById(R.id.number_or_email);
		holder.cbSelected = (CheckBox) view.findViewById(R.id.cb_selected);
		holder.mCountryIcon = (ImageView) view.findViewById(R.id.country_flag);
		holder.mContactIcon = (StreamIcon) view.findViewById(R.id.contact_icon);
		holder.headerView = (CategoryHeaderView) view.findViewById(R.id.contact_header_view);
		view.setTag(holder);
		// The listener reads the phone/email from the row's current holder, so it stays correct
		// after the view is rebound to another contact.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteContactViewHolder holder = (InviteContactViewHolder) v.getTag();
				holder.cbSelected.toggle();
				if (holder.cbSelected.isChecked()) {
					mSelectedNumbersOrEmails.add(holder.tvPhoneOrEmail.getText().toString());
				} else {
					mSelectedNumbersOrEmails.remove(holder.tvPhoneOrEmail.getText().toString());
				}
                holder.cbSelected.setButtonDrawable((holder.cbSelected.isChecked()) ? mCheckedState :
                        mUnCheckedState);
				// Enables the button with the invite label while anything is selected, and
				// disables it with the select prompt once the set is empty.
				if(mSelectedNumbersOrEmails.size() > 0){
					mButtonSendInvite.setEnabled(true);
					mButtonSendInvite.setText(context.getString(R.string.invite));
				} else {
					mButtonSendInvite.setEnabled(false);
					mButtonSendInvite.setText(context.getString(R.string.select_contacts));
				}
			}
		});
		return view;
	}

	@Override
	public int getCount() {
		return mContactsData.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Reuses a recycled view when one is given. The previous row is passed so bindView can
		// decide on the header.
		if (convertView != null) {
			view = convertView;
		} else {
			view = newView(mActivity, parent);
		}
		ContactData previousContact = null;
		if(position > 0){
			previousContact = mContactsData.get(position - 1);
		}
		bindView(view, mContactsData.get((position)), previousContact);
		return view;
	}

	@Override
	public int getPositionForSection(int section) {
        // Section numbers past the end are clamped to the last one; with three sections, 5 becomes
        // 2.
        if (section >= mSections.length) {
            section = mSections.length - 1;
        }
        return mAlphaIndexer.get(mSections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		String firstChar = mContactsData.get(position).displayName.substring(0, 1).toUpperCase();
		// Binary search over the sorted letters gives the section index; with A, B, D, a name
		// starting with B gives 1.
		return Arrays.binarySearch(mSections, firstChar);
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * Returns the adapter's own set, so later clicks change what the caller holds.
	 */
	public HashSet<String> getSelectedNumbersOEmails() {
		return mSelectedNumbersOrEmails;
	}
}

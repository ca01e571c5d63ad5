/*
 * String adapter for FormSpinner that keeps per-position enabled flags in a map. Positions missing
 * from the map count as enabled, and drop-down rows show each flag through the TextView's enabled
 * state.
 */
package cz.dorvezo.module.settings.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.dorvezo.gui.R;

import java.util.HashMap;
import java.util.Map;

public class FormSpinnerArrayAdapter extends ArrayAdapter<String> {
	private Map<Integer, Boolean> mEnabled = new HashMap<Integer, Boolean>();
	
	public FormSpinnerArrayAdapter(Context context, String[] objects) {
		super(context, R.layout.spinner, objects);
	}
	
	/**
	 * Clearing the map puts every position back to the default enabled state.
	 */
	public void setAllEnabled() {
		mEnabled.clear();
	}
	
	public void setEnabled(int x, boolean enabled) {
		mEnabled.put(x, enabled);
	}
	
	@Override
	public boolean isEnabled(int position) {
		 Boolean b = mEnabled.get(position);
		 // A missing entry means enabled, so after only setEnabled(2, false), position 2 is the
		 // only disabled row.
		 return ((b == null) || b);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflated layout's root must be a TextView, because the row is cast to one below.
			itemView = vi.inflate(R.layout.spinner_item, null);		
		}

		TextView tv = (TextView) itemView;
		tv.setText(getItem(position));
		tv.setEnabled(isEnabled(position));
		
		return itemView;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Reporting false makes the list ask isEnabled for each row instead of treating all rows
		// as selectable.
		return false;
	}
}

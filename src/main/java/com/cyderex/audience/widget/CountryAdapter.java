/*
 * Adapts a list of CountryInfo records to rows that show a flag, a name and a code. A recycled row
 * keeps its CountryViewHolder in its tag, so findViewById runs only when a row is first inflated.
 * Flags are loaded through Theme from a path built from the ISO three-letter code.
 */
package com.cyderex.audience.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyderex.audience.android.R;

import cz.dorvezo.gui.theme.Theme;
import cz.dorvezo.libsoftphone.data.CountryInfo;

import java.util.List;
import java.util.Locale;

public class CountryAdapter extends ArrayAdapter<CountryInfo>{

	private List<CountryInfo> mCountryArray;
	
	private LayoutInflater mInflater;
	
	public CountryAdapter(Context context,
			List<CountryInfo> countryArray,
			LayoutInflater inflater) {
		super(context, R.layout.country_item, countryArray);
		
		mCountryArray = countryArray;
		mInflater = inflater;

	}
	
	@Override
	public int getCount() {
		return mCountryArray.size();
	}
	
	@Override
	public CountryInfo getItem(int position) {
		return mCountryArray.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		
		CountryInfo country = mCountryArray.get(position);
		// The hash code is used as the row id, so two countries with equal hashes share an id.
		return (long)country.hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		View countryItem = view;
		
		CountryViewHolder viewHolder;
		
		if (countryItem == null)
		{
			viewHolder = new CountryViewHolder();
			
			// Inflating with a null parent means no parent layout parameters are applied during
			// inflation.
			countryItem = mInflater.inflate(R.layout.country_item,
					null);
			
			viewHolder.mCountryIcon = (ImageView) countryItem.findViewById(R.id.country_flag);
			viewHolder.mCountryName = (TextView)countryItem.findViewById(cz.dorvezo.gui.R.id.country_name);
			viewHolder.mCountryCode = (TextView)countryItem.findViewById(R.id.country_code);
			
			countryItem.setTag(viewHolder);
			
		}
		else
		{
			// Every row is created in the branch above, so a recycled row always carries its
			// holder.
			viewHolder = (CountryViewHolder)countryItem.getTag();
		}
		
		CountryInfo country = mCountryArray.get(position);
		viewHolder.mCountryName.setText(country.mName);
		viewHolder.mCountryCode.setText(country.mCode);
		
		// For example, the code "CZE" gives "theme:flags/flag_cze.png". Locale.US keeps the
		// lower-casing independent of the device language.
		Drawable countryIcon = Theme.loadDrawable("theme:flags/flag_" + country.mIso3LetterCode.toLowerCase(Locale.US) + ".png");
		viewHolder.mCountryIcon.setImageDrawable(countryIcon);
		
		return countryItem;
		
	}
	
	public static class CountryViewHolder {
		
		ImageView mCountryIcon;	
		TextView mCountryName;
		TextView mCountryCode;
	}

}

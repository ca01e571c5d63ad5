/*
 * Drop-down form element whose positions index two parallel arrays: display titles and the values
 * that are stored. Titles pass through two translation steps before they go into a
 * FormSpinnerArrayAdapter. getValue and setValue convert between the selected position and a value
 * string, so the arrays must stay aligned.
 */
package cz.dorvezo.module.settings.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.FormValidatorException;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.util.Translator;

public class FormSpinner extends Spinner implements FormElementGuiBase {
	private String[] mTitles;
	private String[] mValues;
	private String mKey;
	private FormSpinnerArrayAdapter mAdapter;
	private ModificationProps mProps;

    public FormSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public FormSpinner(Context context, String key, String[] titles, String[] values, FormElement format) {
		super(context);
		mProps = PlistSettingsActivity.getFormPriority(format);
		mKey = key;
		mValues = values;
		mTitles = titles;
		
		// Both arrays null gives an empty spinner; titles null with values present reuses the
		// values array itself as the titles.
		if (mTitles == null) {
			if (mValues == null) {
				mValues = new String[0];
				mTitles = new String[0];
			} else {
				Log.warning(TAG, "'%s' without titles", mKey);
				mTitles = mValues;
			}
		}
		
		refreshAdapter();
	}
	
	private void refreshAdapter() {
		// A new adapter is built on every refresh, so enabled flags set on the adapter returned
		// earlier by getFormAdapter do not carry over.
		String[] translatedTitles = new String[mTitles.length];
		
		for (int i=0; i<mTitles.length; i++) {
			// Static title
			translatedTitles[i] = mTitles[i];
			// Translated title
			translatedTitles[i] = PlistSettingsActivity.getTranslatedString(translatedTitles[i]);
			
			translatedTitles[i] = Translator.translate(translatedTitles[i]);
		}
		
		mAdapter = new FormSpinnerArrayAdapter(getContext(), translatedTitles);
		setAdapter(mAdapter);
	}
	
	/**
	 * Index must be within mTitles; when titles were missing, mTitles is the values array, so this
	 * also changes the stored value at that index.
	 */
	public void renameTitle(int index, String title) {
		mTitles[index] = title; 
		refreshAdapter();
	}
	
	public FormSpinnerArrayAdapter getFormAdapter() {
		return mAdapter;
	}
	
	@Override
	public void validatorError() throws FormValidatorException {
		
	}
	
	@Override
	public String getValue() {
		int position = getSelectedItemPosition();
		// No selection, for example with empty arrays, yields null rather than a value.
		if (position == INVALID_POSITION) {
			return null;
		}
		// The selected position is used directly as an index into mValues, so mValues needs at
		// least as many entries as there are titles.
		return mValues[position];
	}
	
	@Override
	public void setValue(String value) {
		// Linear scan that selects the first equal entry, e.g. values {"udp","tcp"} with "tcp"
		// selects 1; no match leaves the selection as it was, and value must be non-null.
		int index = 0;
		for (String val : mValues) {
			if (value.equals(val)) {
				setSelection(index);
				break;
			}
			++index;
		}
	}
	
	@Override
	public String getKey() {
		return mKey;
	}
	@Override
	public ModificationProps getPriority() {
		return mProps;
	}

	@Override
	public View getView() {
		return this;
	}
	
	private static final Log.Tag TAG = new Log.Tag(FormSpinner.class);
}

/*
 * Adds a ringtone picker row to a preferences form when the form asks for a custom element keyed
 * "ringtones". Device ringtones from RingtoneManager and application ringtones from Instance are
 * merged into one sorted list that backs a dialog spinner. Two indices track state:
 * mCurrentIndexRingtone follows the item the user taps, which starts a preview, and
 * mSelectedIndexRingtone keeps the last confirmed choice. Pressing OK commits the current item as
 * the default call ringtone and saves it, while dismissing stops the preview and moves the current
 * index back to the confirmed one.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.preferences.data.RingtoneComparator;
import cz.dorvezo.module.settings.preferences.data.RingtoneItem;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.module.settings.ui.components.FormDialogSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RingtonesActivity extends PreferencesFormActivity implements FormDialogSpinner.Observer {

	/**
	 * Positions in this list are what the spinner and both index fields refer to, so the list must
	 * not change order after the adapter is set.
	 */
	private List<RingtoneItem> mRingtoneItems = new ArrayList<RingtoneItem>();
	private int mCurrentIndexRingtone;
	private int mSelectedIndexRingtone;
	private FormDialogSpinner <RingtoneItem> mRingtoneDialog;
	

	protected PlistSettingsActivity.ElementRecord createRingtones() {
		// Build the list of device and application ringtones
		loadDeviceRingtones(mRingtoneItems);
		loadApplicationRingtones(mRingtoneItems);
		// Sorting must come before the default index lookup and the adapter, since both rely on
		// positions in the sorted list.
		Collections.sort(mRingtoneItems, new RingtoneComparator());

		mCurrentIndexRingtone = getDefaultRingtoneIndex(mRingtoneItems);
		if (mCurrentIndexRingtone == -1)
			mCurrentIndexRingtone = 0; // No ringtone is set and so we will use
		// first
		LinearLayout	layout = new LinearLayout(this);
		TextView		view;
		
		view = mControlFactory.createRowTitleView(getString(R.string.ringtone));
		// Width 0 with weight 1 on both children splits the row evenly between the title and the
		// spinner.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.rightMargin = 10;
		layout.addView(view, params);
		
        mRingtoneDialog = new FormDialogSpinner<RingtoneItem>(this);

        mRingtoneDialog.setAdapter(new ArrayAdapter<RingtoneItem>(this, R.layout.spinner, mRingtoneItems));
        mRingtoneDialog.setSelection(mCurrentIndexRingtone);
        mSelectedIndexRingtone = mCurrentIndexRingtone;
        mRingtoneDialog.setObserver(this);

		layout.addView(mRingtoneDialog, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return new PlistSettingsActivity.ElementRecord(null, layout);
	}
	
	/**
	 * Compares the stored default call handle with each item's resource string and returns the
	 * first matching position, or -1; for example, a match on the third item returns 2. An empty
	 * stored handle falls back to the system default ringtone URI as a string.
	 */
	private int getDefaultRingtoneIndex(final List<RingtoneItem> items)
	{
		int index = 0;
		
		// Default ringtone
		String defaultRingtone = Instance.Ringtones.getDefaultCallHandle();
		if (TextUtils.isEmpty(defaultRingtone))
		{
			defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
		}
		
		for (final RingtoneItem ringtoneItem : items)
		{
			if (defaultRingtone.equals(ringtoneItem.getResourceAsString()))
			{
				return(index);
			}
			index++;
		}
		
		return(-1);
	}

	private void loadDeviceRingtones(List<RingtoneItem> items) {
		RingtoneManager ringtoneManager = new RingtoneManager(RingtonesActivity.this);
		ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor cursor = ringtoneManager.getCursor();
		// Each cursor row adds the title column paired with the ringtone URI at that cursor
		// position.
		while (!cursor.isAfterLast() && cursor.moveToNext())
			items.add(new RingtoneItem(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), ringtoneManager
			        .getRingtoneUri(cursor.getPosition())));
	}

	private void loadApplicationRingtones(List<RingtoneItem> items) {
		// Application ringtones are stored with their handle string as the resource, with the
		// title looked up per handle.
		for (String ringtone : Instance.Ringtones.getRingtones()){
			String title = Instance.Ringtones.getTitle(ringtone);
			items.add(new RingtoneItem(title, ringtone));
		}
	}
	
	@Override
	protected PlistSettingsActivity.ElementRecord createPSCustomSpecifierElement(FormElement elementForm) {
		String key = elementForm.getKey();
		if (key == null) {
			return super.createPSCustomSpecifierElement(elementForm);
		}
		
		// Null keys and any key other than "ringtones" are left to the superclass.
		if (key.equals("ringtones")) {
			return createRingtones();
		} else {
			return super.createPSCustomSpecifierElement(elementForm);
		}
	}

	@Override
    public void onDialogSpinnerDismissed(FormDialogSpinner<?> spinner) {
        stopRingtonePreview();
        // Dismissing without OK discards the tapped item, because the current index reverts to the
        // confirmed one.
        mCurrentIndexRingtone = mSelectedIndexRingtone;
    }

	@Override
    public void onDialogSpinnerItemClicked(FormDialogSpinner<?> spinner, int index) {
        stopRingtonePreview();

        mCurrentIndexRingtone = index;
        final RingtoneItem item = mRingtoneItems.get(mCurrentIndexRingtone);
        // A preview starts only for items whose resource is a String, such as the application
        // ringtones built from handle strings.
        if (item.getResource() instanceof String) {
            Instance.Ringtones.startRingtonePreview(item.getResourceAsString());
        }
    }

	@Override
    public void onDialogOkButtonPressed() {
	    // OK first syncs the spinner and the confirmed index, then stores the item's resource
	    // string as the default call handle and saves it.
	    mRingtoneDialog.setSelection(mCurrentIndexRingtone);
	    mSelectedIndexRingtone = mCurrentIndexRingtone;

	    final RingtoneItem newRingtone = mRingtoneItems.get(mCurrentIndexRingtone);
        Instance.Ringtones.setDefaultCallHandle(newRingtone.getResourceAsString());
        Instance.Ringtones.save();
    }

	
	
	// MARK: Private methods
	
	private void stopRingtonePreview()
	{
        Instance.Ringtones.stopRingtonePreview();
	}
	
}

/*
 * Drag-reorderable list of entries chosen from a fixed set of key/title pairs, used as a form
 * element. Its value is the keys in list order joined with commas. setValue parses such a string
 * back and matches each key against the possible pairs to recover its title. Rows show the title,
 * grayed for locked items, and the right-hand icon is hidden for locked items, and for the only
 * row when a minimum count is required. The hosting context must be a PriorityListFormActivity.
 */
package cz.dorvezo.module.settings.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import cz.dorvezo.dragdrop.DragItemList;
import cz.dorvezo.dragdrop.DragListView;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.FormValidatorException;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.account.data.KeyValue;
import cz.dorvezo.module.settings.account.ui.PriorityListFormActivity;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.util.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class PriorityListFormView extends DragListView<KeyValue<String>> implements FormElementGuiBase {
	/**
	 * The same separator is used for joining in getValue and splitting in setValue, so keys must
	 * not contain a comma.
	 */
	public static final String SIGN_SEPARATE_VALUE = ",";
	
	private ModificationProps mProps;
	private boolean mHasMinCount;
	private KeyValue<String>[] mPossibleListKeyValues;
	private String mKey;
	
	
	public PriorityListFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * The list starts empty and is filled only through setValue.
	 */
	public PriorityListFormView(Context context, String key, KeyValue<String>[] list, boolean hasMinCount, FormElement format) {
        super(context, new ArrayList<KeyValue<String>>());

        mProps = PlistSettingsActivity.getFormPriority(format);
        mHasMinCount = hasMinCount;
        mKey = key;
        mPossibleListKeyValues = list;
    }
	
	@Override
	public void validatorError() throws FormValidatorException {
	}
	   
	@Override
	public String getValue() {
		StringBuffer joiningValue = new StringBuffer();  
		// Keys are joined with no separator after the last one, e.g. keys opus then pcmu give
		// "opus,pcmu"; an empty list gives "".
		for (Iterator<KeyValue<String>> iter = mListData.iterator(); iter.hasNext();) {
			
			joiningValue.append(iter.next().getKey());
			
			if (iter.hasNext())
				joiningValue.append(SIGN_SEPARATE_VALUE);
		}
		return joiningValue.toString();
	}
	
	@Override
	public String getKey() {
		return mKey;
	}
	@Override
	public void setValue(String value) {
		// A null value adds nothing; entries are appended to the existing list data without
		// clearing it first, so repeated calls accumulate.
		String[] oldListValue = (value == null) ? (new String[0]) : value.split(SIGN_SEPARATE_VALUE);
		
		for (int index = 0; index < oldListValue.length; index++) {
			// Trimming makes " opus, g729" match keys "opus" and "g729"; tokens with no matching
			// possible key are dropped, and a repeated token is added once per occurrence.
			oldListValue[index] = oldListValue[index].trim();
			for (int index2 = 0; index2 < mPossibleListKeyValues.length; index2++) {
				if (oldListValue[index].equals(mPossibleListKeyValues[index2].getKey())) {
					mListData.add(new KeyValue<String>(oldListValue[index], mPossibleListKeyValues[index2].getValue()));
					break;
				}
			}
		}
	}
	
	public boolean hasMinCount() {
		return mHasMinCount;
	}

	@Override
	public void addRowView(DragItemList rowView, KeyValue<String> listData) {
		String title = listData.getValue();
		
		// The lock check uses the row's title, not its key, and fails with a ClassCastException if
		// the context is not a PriorityListFormActivity.
		boolean isLockedItem = ((PriorityListFormActivity)getContext()).isItemLocked(title);
		
		FormTextView rowTextView = new FormTextView(getContext());
        rowTextView.setText(title);
        rowTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        rowTextView.setSingleLine();
        rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtil.getMediumSize());
        rowTextView.setEllipsize(TextUtils.TruncateAt.END);
        if (isLockedItem) {
        	rowTextView.setTextColor(Color.GRAY);
        }
        
        // Zero width with weight 1 makes the text take all the row width left over beside the
        // image.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
        param.rightMargin = 5;
        param.leftMargin = 5;
        rowView.addView(rowTextView, param);
		// mRightImageView is overwritten for each row, so after a full fill it refers to the last
		// row's image.
		mRightImageView = addImageView(rowView, getResources().getDrawable(R.drawable.empty));
		// With a minimum count, the icon on the sole remaining item is hidden, so that item cannot
		// be removed; locked items never show it.
		if ((mListData.size() == 1 && hasMinCount()) || isLockedItem) {
			mRightImageView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public ModificationProps getPriority() {
		return mProps;
	}

	@Override
	public View getView() {
		return this;
	}
}

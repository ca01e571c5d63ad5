/*
 * Drag-reorderable list of SIP accounts built from ListData rows, each with a left placeholder
 * image, the bold account title and a right image. Outside drag mode, tapping the right image
 * opens the account edit form for that row's id. When the list is the enabled type, tapping a row
 * makes that account the default, then reloads the enabled accounts and redraws every row.
 */
package cz.dorvezo.module.settings.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import cz.dorvezo.dragdrop.DragItemList;
import cz.dorvezo.dragdrop.DragListView;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.account.data.ListData;
import cz.dorvezo.module.settings.account.ui.AccountFormActivity;
import cz.dorvezo.util.TextUtil;
import cz.dorvezo.util.Util;

import java.util.List;

public class SipAccountListView extends DragListView<ListData> {
		
		public SipAccountListView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public SipAccountListView(Context context, List<ListData> listData) {
	        super(context, listData);
	    }

	    @Override
	    public void addRowView (final DragItemList rowView, ListData data) {

	    	// Left-hand placeholder image added before the title so it appears first in the row.
	    	Drawable db = getResources().getDrawable(R.drawable.empty);
	    	addImageView(rowView, db);
	    	
	    	FormTextView rowTextView = new FormTextView(getContext());
	    	rowTextView.setText(data.mTitle);
	    	rowTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	        rowTextView.setSingleLine();
	        rowTextView.setEllipsize(TextUtils.TruncateAt.END);
	        rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtil.getMediumSize());
	        
            // Zero width with weight 1 lets the title fill the space between the two images.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
            param.rightMargin = 5;
            param.leftMargin = 5;
	        rowView.addView(rowTextView, param);

	        // The incoming call mode doesn't change the icon; the empty one is always used
	        switch (data.mIncomingCallMode) {
				case Off: {
					break;
				}
				default: {
					break;
				}
			}

		    db = getResources().getDrawable(R.drawable.empty);

	    	mRightImageView = addImageView(rowView, db);
	    	
	    	// Click listeners are attached only if the view is not in drag mode when the row is
	    	// built.
	    	if(!mIsDragMode) {
				mRightImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
				    	// Reads the ListData stored on the row under R.id.row_data at click time
				    	// instead of using the data parameter.
				    	ListData data = (ListData) rowView.getTag(R.id.row_data); 
					    
					    Intent intent = new Intent(getContext(), AccountFormActivity.class);
						// The form activity receives the plist tag "editaccount" and the account
						// id to edit.
						intent.putExtra("INTENT_EXTRA_PLIST_TAG", "editaccount");
						intent.putExtra("INTENT_EXTRA_ID", data.mId);
						getContext().startActivity(intent);
					}
				});
	    	}
	    	
	    	if(mIsEnabledType && !mIsDragMode) {
	    		rowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Drag mode is checked again because it may have been switched on after
						// this row was built.
						if (mIsDragMode) {
							return;
						}
						ListData value = (ListData) rowView.getTag(R.id.row_data); 
						Instance.Registration.setDefaultAccount(value.mId);
						// The list data is replaced wholesale with the current enabled accounts,
						// and fillData rebuilds the rows so the new default shows.
						mListData = Util.getEnabledAccounts();
						fillData();
					}
				});
	    	}
	    }
	    
	    /**
	     * Exposes the drag start index kept by DragListView so callers can read which position was
	     * dragged.
	     */
	    public int getFirstIndexDrag () {
	    	return mFirstIndexDrag;
	    }
	    
	    /**
	     * Exposes the drag end index kept by DragListView, paired with getFirstIndexDrag to
	     * describe a move.
	     */
	    public int getLastIndexDrag () {
	    	return mLastIndexDrag;
	    }
	}

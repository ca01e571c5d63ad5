package cz.dorvezo.dragdrop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.TextUtil;
import cz.dorvezo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**Abstract list of rows that can be reordered by dragging*/
public abstract class DragListView<T> extends LinearLayout {

	/*Constants for adjusting top, bottom, left and right padding*/
	protected static final int PADDING_PRIORITY_LIST_TOP = 10;
	protected static final int PADDING_PRIORITY_LIST_BOTTOM = 20;
	protected static final int PADDING_PRIORITY_LIST_LEFT = 0;
	protected static final int PADDING_PRIORITY_LIST_RIGHT = 0;
	
	/*Const with Util.getRowHeight()*/
	protected static final int ROW_HEIGHT = Util.getRowHeight();
	
	/*The integers are used in update child views during dragging*/
	protected int mFirstIndexDrag = -1;
	/**
	 * -1 means no gap is open; otherwise the child index where the gap sits.
	 */
	protected int mLastIndexDrag = -1;
	
	/*The Rect are used in update child views during dragging*/
	protected Rect mLastOccurDragRect = null;
	
	/*List data in the drag list view*/
	protected List<T> mListData = new ArrayList<T>();
	
	
	/*Set whether drag list view is empty group in both*/
	protected boolean mIsBothEmpty = false;
	
	/*Field TextView if we need set empty text*/
	protected TextView mTextViewEmpty = null;
	
	/*Field ImageView if we need start dragging an item of list*/
	protected ImageView mRightImageView = null;
	
	/*Set drag gesture of list possibility*/
	protected boolean mIsDragMode = true;
	
	/*Set whether type of drag list view is enabled drag lists*/
	protected boolean mIsEnabledType = true;
	
	/*If we need set specific text for empty group*/
	protected int mEmptyGroupStringResource = R.string.empty_group;
	
	/*The context, cast to the drag listener*/
	protected DragController.OnDragListener mOnDragListener = null;
	
	private DragController mDragController = null;
	
	/**
	 * An index at or past the child count appends instead of inserting, so out-of-range indexes
	 * don't throw.
	 */
	@Override
	public void addView(View child, int index) {
		if (index >= getChildCount()) {
			super.addView(child);
		  }
		else {
			super.addView(child, index);
		}
	}

	public DragListView(Context context) {
		super(context);
		init(context);
	}
	
	public DragListView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public DragListView(Context context, List<T> listData) {
		super(context);
		// Null becomes an empty list. A given list is kept, not copied.
		mListData = (listData == null) ? new ArrayList<T>() : listData;
		init(context);
	}	

	/**The context must implement DragController.OnDragListener*/
	private void init(Context context) {
		setPadding(PADDING_PRIORITY_LIST_LEFT, 
					PADDING_PRIORITY_LIST_TOP, 
					PADDING_PRIORITY_LIST_RIGHT, 
					PADDING_PRIORITY_LIST_BOTTOM);
		setOrientation(LinearLayout.VERTICAL);
		try {
			// The context must implement the drag listener, or construction fails with
			// IllegalArgumentException.
			mOnDragListener = (DragController.OnDragListener) context;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("The context of this view must implement " + DragController.OnDragListener.class.getName());
		}
	}
	
	/**Sets the text resource shown when the group is empty*/
	public void setEmptyGroupStringResource(int emptyGroupStringResource) {
		this.mEmptyGroupStringResource = emptyGroupStringResource;
	}

	/**
	 * Rounds the corners of rows only. A single row is fully rounded, the first row top-rounded,
	 * the last bottom-rounded, the rest square. Indexes count every child.
	 */
	private void updateBackgroundViewChilds(){
		View childView = null;
		int childCount = getChildCount();
		for(int i = 0; i < childCount; i++){
			childView = getChildAt(i);
			if(childView instanceof DragItemList){
				if(getChildCount() == 1){
					childView.setBackgroundResource(R.drawable.rounded_bg);
				}else if(i==0){
					childView.setBackgroundResource(R.drawable.top_rounded_bg);
				}else if(i == getChildCount() -1){
					childView.setBackgroundResource(R.drawable.bottom_rounded_bg);
				}else{
					childView.setBackgroundResource(R.drawable.no_rounded_bg);
				}
			}
		}
	}
	
	/**
	 * Hit rect of the view in screen coordinates
	 * @param v - view
	 * @return rect
	 */
	private Rect getHitRectDrag(View v) {
		Rect rect = new Rect();
		v.getHitRect(rect);
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		/*Move the hit rect from parent coordinates to screen coordinates*/
		rect.offset(pos[0] - v.getLeft(), pos[1] - v.getTop());
		return rect;
	}
	
	/**
	 * Add margin before the child view at index, or after the last child when index equals the child count
	 * @param index - index of view by getChildAt()
	 * @return rect, or null if no margin was added
	 */
	private Rect addMarginChildAt(int index) {
		// Opens a gap of ROW_HEIGHT. The returned rect is the zone where the pointer keeps this
		// gap. Example with ROW_HEIGHT 60 and a row at 200..260: shifted to 170..230, then top
		// extended to 110.
		Rect ret = null;
		if (index < getChildCount()) {
			View view = getChildAt(index);
			LinearLayout.LayoutParams lpAtIndex = (LinearLayout.LayoutParams) view.getLayoutParams();
			lpAtIndex.topMargin = ROW_HEIGHT;
			updateViewLayout(view, lpAtIndex);
			ret = getHitRectDrag(view);
			ret.offset(0, -ROW_HEIGHT / 2);
			ret.top -= ROW_HEIGHT;
		}
		else if (index == getChildCount() && index != 0) {
			View viewPriorIndex = getChildAt(getChildCount() - 1);
			LinearLayout.LayoutParams lpPriorIndex = (LinearLayout.LayoutParams) viewPriorIndex.getLayoutParams();
			lpPriorIndex.bottomMargin = ROW_HEIGHT;
			updateViewLayout(viewPriorIndex, lpPriorIndex);
			ret = getHitRectDrag(viewPriorIndex);
			ret.offset(0, ROW_HEIGHT / 2);
			ret.bottom += ROW_HEIGHT;
		}
		return ret;
	}
	
	/**
	 * Opposite of addMarginChildAt
	 * @param index - index of view by getChildAt()
	 */
	private void removeMarginChildAt(int index) {
		// -1 means no gap is open, so nothing is removed.
		if (index >= 0) {
			if (index < getChildCount()) {
				View view = getChildAt(index);
				LayoutParams lpAtIndex = (LayoutParams) view.getLayoutParams();
				lpAtIndex.topMargin -= ROW_HEIGHT;
				updateViewLayout(view, lpAtIndex);
			}
			else if (index == getChildCount() && index != 0) {
				View viewPriorIndex = getChildAt(getChildCount() - 1);
				LayoutParams lpPriorIndex = (LayoutParams) viewPriorIndex.getLayoutParams();
				lpPriorIndex.bottomMargin -= ROW_HEIGHT;
				updateViewLayout(viewPriorIndex, lpPriorIndex);
			}
		}
	}
	/** 
	 * Update child view for draging
	 * @param x X locations 
	 * @param y Y locations
	 */
	public void updateChildViewInDragging(int x, int y){
		Rect ret = null;
		int count = getChildCount();
		// A lone TextView child is the empty-list placeholder. Its hit zone grows by half its
		// height on each side. A height of 40 gives a zone of 80.
		if (count == 1 && getChildAt(0) instanceof TextView) {
			ret = getHitRectDrag(this);
			ret.inset(0, -(ret.height() / 2));
			if (ret.contains(x, y)) {
				getChildAt(0).setVisibility(View.INVISIBLE);
				// Index 0 so a drop inserts into the empty list. The placeholder is hidden while
				// the pointer is over it.
				mLastIndexDrag = 0;
			}
			else {
				mLastIndexDrag = -1;
				getChildAt(0).setVisibility(View.VISIBLE);
			}
		}
		else {
			// While the pointer stays in the current gap's zone, nothing is laid out again.
			if (mLastOccurDragRect != null && mLastOccurDragRect.contains(x, y)) {
				return;
			}
			int indexRowFound = -1;
			// Each row is tested twice. Shifted up half a row it means "before row i", unshifted
			// "after row i". Example, row 200..260 with ROW_HEIGHT 60: 170..230 gives i, 230..260
			// gives i+1.
			for (int i = 0; i < count; i++) {
				ret = getHitRectDrag(getChildAt(i));
				ret.offset(0, -(ROW_HEIGHT >> 1)); //ROW_HEIGHT / 2
				if (ret.contains(x, y)) {
					indexRowFound = i;
					break;
				}
				ret.offset(0, (ROW_HEIGHT >> 1)); //ROW_HEIGHT / 2
				if (ret.contains(x, y)) {
					indexRowFound = i;
					indexRowFound++;
					break;
				}
			}
			
			if (indexRowFound != -1) {
				// The old gap is closed first, so only one margin is ever open.
				removeMarginChildAt(mLastIndexDrag);
				mLastOccurDragRect = addMarginChildAt(indexRowFound);
				mLastIndexDrag = indexRowFound;
				updateBackgroundViewChilds();
			}
			else {
				// The pointer is outside every row: close any open gap.
				if (mLastIndexDrag != -1) {
					removeMarginChildAt(mLastIndexDrag);
					mLastIndexDrag = -1;
					mLastOccurDragRect = null;
					updateBackgroundViewChilds();
				}
			}
		}
	}

	/**
	 * Return true if the dragged object belongs to this list
	 * @param dragObject Object of data
	 */
	public boolean updateChildViewInDragStart(T dragObject) {
		// Finds the first element equal to dragObject. False means the drag came from another
		// list. Children must be in the same order as mListData for the view index to match.
		mFirstIndexDrag = mListData.indexOf(dragObject);
		if (mFirstIndexDrag != -1) {
			mLastIndexDrag = mFirstIndexDrag;
			mListData.remove(mFirstIndexDrag);
			//Remove and add margin for the view in dragging
			removeViewAt(mFirstIndexDrag);
			addMarginChildAt(mFirstIndexDrag);
			updateBackgroundViewChilds();
			return true;
		}
		return false;
	}
	
	/**
	 * Return true if we drop element to this list 
	 * @param dropObject Object of data
	 * */
	public boolean updateChildViewInDragEnd(T dropObject) {
		// Only the data list changes here; the child views are not rebuilt.
		if (mLastIndexDrag != -1) {
			removeMarginChildAt(mLastIndexDrag);
			add(mLastIndexDrag, dropObject);
			mLastIndexDrag = -1;
			mLastOccurDragRect = null;
			mFirstIndexDrag = -1;
			return true;
		}
		return false;
	}

	/**
	 * Undo's the drag.
	 * @param object - return back item which was removed as the first
	 * @return true is undo
	 */
	public boolean undoDrag(T object) {
		// Puts the item back at the index it was dragged from.
		if (mFirstIndexDrag != -1) {
			add(mFirstIndexDrag, object);
			mFirstIndexDrag = -1;
			//Rebuild the views so the touch listeners are set again
			fillData();
			return true;
		}
		return false;
	}
	
	/**
	 * Add object in List Data 
	 * @param index - must be >=0 and <= mListData.size 
	 * @param object - custom object
	 */
	public void add(int index, T object) {
		// Out-of-range indexes are ignored silently.
		if (index < 0 || index > mListData.size()) {
			return;
		}
		if (index == mListData.size()) {
			mListData.add(object);
		}
		else {
			mListData.add(index, object);
		}
	}	
	
	/**
	 * Remove object in List Data 
	 * @param index - must be >=0 and < mListData.size 
	 */
	public void remove(int index) {
		if (index < 0 || index >= mListData.size()) {
			return;
		}
		mListData.remove(index);
	}

	/**
	 * Subclass fills the row. If mRightImageView is non-null afterwards and drag mode is on, that
	 * view becomes the drag handle.
	 */
	abstract public void addRowView(DragItemList dragItemList, T dragObject);

	/**Sets views in Layout to display them on screen*/
	public void fillData() {
		removeAllViews();
		/*If data list is empty set empty View with Text*/
		if (mListData.size() == 0) {
			mTextViewEmpty = new TextView(getContext());
			// Shows the fixed empty text when both groups are empty or dragging is off. Otherwise
			// it shows a drop prompt for the enabled or disabled group.
			mTextViewEmpty.setText(getContext().getString(((mIsBothEmpty || !mIsDragMode) ? mEmptyGroupStringResource : mIsEnabledType ? R.string.drop_to_empty_enabled_group : R.string.drop_to_empty_disabled_group)));
			mTextViewEmpty.setTypeface(mTextViewEmpty.getTypeface(), Typeface.ITALIC);
			mTextViewEmpty.setTextColor(Color.RED);
			mTextViewEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtil.getSmallSize());
			mTextViewEmpty.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(mTextViewEmpty);
		}
		else 
		{
			DragItemList dragList = null;
			LinearLayout.LayoutParams lp = null;
			for (T object : mListData) {
				dragList = new DragItemList(getContext());
				dragList.setGravity(Gravity.CENTER);
		        dragList.setPadding(10, 0, 10, 0);	        
		        addRowView(dragList, object);
				// The touch listener reads this tag to get the data passed to startDrag.
				dragList.setTag(R.id.row_data, object);
				if (mRightImageView != null && mIsDragMode) {
					mRightImageView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent ev) {
							// Missing controller is only detected on touch, not while filling.
							if (mDragController == null) {
								throw new IllegalArgumentException("There is no Drag Controller. Use " + getClass().getName() + ".setDragController() to set.");
							}
							// Scrolling is stopped so the scroll container doesn't take the drag
							// gesture.
							mOnDragListener.setScrollableRootView(false);
							// The handle must be a direct child of the row.
							DragItemList dragList = (DragItemList) view.getParent();
							mDragController.startDrag(dragList, dragList, dragList.getTag(R.id.row_data), -1);
							// False leaves the touch event unconsumed.
							return false;
						}
					});
				}
				// Every row has the fixed height that the gap maths assumes.
				lp = new LayoutParams(LayoutParams.FILL_PARENT, ROW_HEIGHT);
				addView(dragList, lp);
			}
			updateBackgroundViewChilds();
		}
	}
	/** Set Drawable and add view in layout*/
	protected ImageView addImageView(LinearLayout layout, Drawable drawable) {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageDrawable(drawable);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int rowImageSize = Util.getRowImageSize();
		LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(rowImageSize, rowImageSize);
		lpImageView.rightMargin = 3;
		layout.addView(imageView, lpImageView);
		return imageView;
	}

	public List<T> getListData() {
		return mListData;
	}

	public void setListData(List<T> listData) {
		// Does not rebuild the views; fillData must run to show the new data.
		this.mListData = (listData == null) ? new ArrayList<T>() : listData;
	}

	public boolean isBothEmpty() {
		return mIsBothEmpty;
	}

	public void setBothEmpty(boolean isBothEmpty) {
		this.mIsBothEmpty = isBothEmpty;
	}

	public boolean isDragMode() {
		return mIsDragMode;
	}

	public void setDragMode(boolean isDragMode) {
		this.mIsDragMode = isDragMode;
	}

	public boolean isEnabledType() {
		return mIsEnabledType;
	}
	
	public void setEnabledType(boolean isEnabledType) {
		this.mIsEnabledType = isEnabledType;
	}

	public void setDragController(DragController dragController) {
		this.mDragController = dragController;
	}

}

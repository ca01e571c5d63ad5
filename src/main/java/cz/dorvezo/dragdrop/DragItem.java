/*
 * A LinearLayout row that can start a drag and accepts every drop. When a drag enters, it saves
 * its current background and shows a highlight drawable, which it sets again on each drag-over
 * event. On exit or drop it puts the saved background back. On drop it also tells the registered
 * listener about the source and itself, then makes itself visible. The drag controller passed to
 * it is ignored.
 */
package cz.dorvezo.dragdrop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.Util;

public class DragItem extends LinearLayout implements DragSource, DropTarget{

	/**
	 * Optional; when null, a drop only restores the background and visibility.
	 */
	private OnDropItemListener mOnDropItemListener = null;
	/*Saved background, restored when the drag leaves or drops on this item*/
	private Drawable mDrawableSave = null;
	
	public DragItem(Context context) {
		super(context);
	}
	public DragItem(Context context, AttributeSet set) {
		super(context, set);
	}
	@TargetApi(11)
	public DragItem(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	@Override
	public void setDragController(DragController dragController) {

	}
	
	@Override
	public void onDropCompleted(View target, boolean success) {}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Util.setBackgroundDrawable(this, mDrawableSave);
		if (mOnDropItemListener != null)
			mOnDropItemListener.onApplyDrag(source, this);
		setVisibility(VISIBLE);
	}	
	@SuppressWarnings("deprecation")
	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		// The background is saved only on enter, not on over, so the highlight set in onDragOver
		// is never stored as the background to restore.
		mDrawableSave = getBackground();
		setBackgroundResource(R.drawable.bg_item_drag_hl);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		setBackgroundResource(R.drawable.bg_item_drag_hl);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,int yOffset, 
			DragView dragView, Object dragInfo) {
		Util.setBackgroundDrawable(this, mDrawableSave);
	}
	
	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,int xOffset,
			int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
		// Gives no estimated drop rectangle.
		return null;
	}

	public OnDropItemListener getDropItemListener() {
		return mOnDropItemListener;
	}

	public void setOnDropItemListener(OnDropItemListener onDropItemListener) {
		this.mOnDropItemListener = onDropItemListener;
	}

	/**
	 * Our extended drop item listener.
	 */
	public static interface OnDropItemListener {

	    /**
	     * Called from onDrop after the saved background is restored, with the drag source and this
	     * item as the target.
	     */
	    void onApplyDrag(DragSource source, DropTarget target);
	}

}

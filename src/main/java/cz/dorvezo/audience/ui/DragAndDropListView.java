/*
 * Lets the user drag a ListView row by a handle view inside it and reports where the row was
 * dropped. onInterceptTouchEvent starts a drag when a down lands on a visible handle: it draws the
 * row into a bitmap, hides the row and takes over the gesture. onTouchEvent then moves that image
 * on each move, and on up or cancel works out the target position, shows the row again and calls
 * the DropListener. dispatchDraw paints the image over the rows, and a non-null mDragBitmap is the
 * shared sign that a drag is running.
 */
package cz.dorvezo.audience.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged by their drag handle while dragging is enabled. The row
 * follows the finger as an image; on release the DropListener gets the row's position and the
 * position under the finger.
 */
public class DragAndDropListView extends ListView {

    private DropListener mDropListener;
    private int mDragHandleId;
    private boolean mDragEnabled;
    /** The dragged row, hidden while its image is drawn instead. */
    private View mDragItem;
    private Bitmap mDragBitmap;
    private int mDragFrom;
    private int mDragY;
    /** Distance of the touch from the top of the dragged row. */
    private int mTouchOffset;

    public DragAndDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setDragHandleId(int viewId) {
        mDragHandleId = viewId;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                // pointToPosition gives an adapter position, but getChildAt counts only attached
                // rows, so the first visible position is subtracted: position 12 with position 10
                // at the top is child 2.
                View item = getChildAt(position - getFirstVisiblePosition());
                View handle = item.findViewById(mDragHandleId);
                if (handle != null && handle.getVisibility() == VISIBLE) {
                    // The handle's own bounds are moved into list coordinates so they can be
                    // compared with the touch point, however deeply the handle sits in the row.
                    Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
                    offsetDescendantRectToMyCoords(handle, rect);
                    if (rect.contains(x, y)) {
                        mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
                        item.draw(new Canvas(mDragBitmap));
                        mDragItem = item;
                        mDragFrom = position;
                        // Keeps the grabbed point under the finger: a touch at y 130 on a row
                        // whose top is 100 gives 30, so a later move to y 200 draws the image top
                        // at 170.
                        mTouchOffset = y - item.getTop();
                        mDragY = item.getTop();
                        // The row is hidden rather than removed, so it keeps its slot and the rows
                        // around it do not shift during the drag.
                        item.setVisibility(INVISIBLE);
                        invalidate();
                        // Returning true routes the rest of the gesture to onTouchEvent.
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = y - mTouchOffset;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The list's horizontal centre is used so a finger off to one side still hits a
                // row; a cancel is handled as a drop as well.
                int to = pointToPosition(getWidth() / 2, y);
                if (to == INVALID_POSITION) {
                    // Above the first row or below the last one.
                    to = getChildCount() > 0 && y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                // The row is shown again and the drag state cleared before the listener runs, so
                // the listener can change the data and rebuild rows.
                mDragItem.setVisibility(VISIBLE);
                mDragItem = null;
                mDragBitmap = null;
                invalidate();
                if (mDropListener != null) {
                    // from and to can be equal when the row is released over its own slot.
                    mDropListener.onDrop(mDragFrom, to);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            // The image keeps the hidden row's left edge, so it only moves up and down.
            canvas.drawBitmap(mDragBitmap, mDragItem.getLeft(), mDragY, null);
        }
    }
}

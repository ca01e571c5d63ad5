package cz.dorvezo.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

/**
 * Runs one drag at a time. It snapshots the view, moves a DragView, reports enter/over/exit/drop
 * to registered targets and handles the recycle area.
 */
public class DragController
{

  static private final String TAG = "DragController";

  static public final int DRAG_ACTION_MOVE = 0;

  static public final int DRAG_ACTION_COPY = 1;

  static public final int DRAG_ACTION_COPY_INVISIBLE = 2;

  static public final int DRAG_ACTION_NONE = -1;

  static private final boolean PROFILE_DRAWING_DURING_DRAG = false;

  /**
   * Milliseconds, as passed to Vibrator.vibrate(long).
   */
  static private final int VIBRATE_DURATION = 35;

  private OnDragListener mDragListener = null;

  private OnDragRecycleListener mDragRecycleListener;

  private View mMoveTarget;

  private boolean mIsDrawBg = false;

  private int mAlphaBg = 100;

  /**
   * Compared with raw coordinates, so it is in screen coordinates. Empty by default, so nothing is
   * inside it until setRectRecycle.
   */
  private Rect mRectRecycle = new Rect();

  /**
   * Rectangle used in findDropTarget(...).
   */
  private Rect mRectTemp = new Rect();

  /**
   * Scratch array shared by startDrag, findDropTarget and drop. Its contents are only valid right
   * after the call that filled it.
   */
  private final int[] mCoordinatesTemp = new int[2];

  /**
   * Indicates the drag is in progress.
   */
  private boolean mDragging;

  /**
   * X coordinate of the down event.
   */
  private float mMotionDownX;

  /**
   * Y coordinate of the down event.
   */
  private float mMotionDownY;

  /**
   * The view that moves around while the user drags.
   */
  private DragView mDragView;

  /**
   * Who can receive drop events.
   */
  private ArrayList<DropTarget> mDropTargets =
      new ArrayList<DropTarget>();

  private DropTarget mLastDropTarget;

  private DragSource mDragSource;

  private Object mDragInfo;

  private View mOriginator;

  /**
   * X offset from the upper-left corner of the cell to where we touched.
   */
  private float mTouchOffsetX;

  /**
   * Y offset from the upper-left corner of the cell to where we touched.
   */
  private float mTouchOffsetY;

  private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

  private Context mContext;

  private InputMethodManager mInputMethodManager;

  private Vibrator mVibrator;

  private IBinder mWindowToken;

  /**
   * setWindowToken should be called before a drag, since the token is used to hide the keyboard
   * and show the DragView.
   */
  public DragController(Context context)
  {
    mContext = context;
    mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }

  /**
   * Starts a drag of the given view.
   * 
   * Hides sourceView (GONE for DRAG_ACTION_MOVE, INVISIBLE for DRAG_ACTION_COPY_INVISIBLE)
   * while the drag is in progress.
   * 
   * @param sourceView the view to drag.
   * @param dragAction one of the DRAG_ACTION_* constants.
   */
  public void startDrag (View sourceView,
      DragSource dragSource,
      Object dragInfo,
      int dragAction)
  {
    // When the source refuses, nothing changes and the view stays visible.
    if (!dragSource.allowDrag()) return;

    mOriginator = sourceView;

    Bitmap bitmap = getViewBitmap(sourceView);
    if (bitmap == null)
    {
      return;
    }

    int[] loc = mCoordinatesTemp;
    sourceView.getLocationOnScreen(loc);
    int screenX = loc[0];
    int screenY = loc[1];

    startDrag(bitmap,
        screenX,
        screenY,
        0,
        0,
        bitmap.getWidth(),
        bitmap.getHeight(),
        dragSource,
        dragInfo,
        dragAction);

    // Recycled as soon as the inner startDrag returns, so DragView must not read b afterwards.
    bitmap.recycle();

    // Hidden only after the drag view is up. endDrag makes the view VISIBLE again for every
    // action.
    if (dragAction == DRAG_ACTION_MOVE)
    {
      sourceView.setVisibility(View.GONE);
    }
    else if (dragAction == DRAG_ACTION_COPY_INVISIBLE)
      sourceView.setVisibility(View.INVISIBLE);

  }

  private void startDrag (Bitmap b,
      int screenX,
      int screenY,
      int textureLeft,
      int textureTop,
      int textureWidth,
      int textureHeight,
      DragSource source,
      Object dragInfo,
      int dragAction)
  {
    // Hide the soft keyboard while dragging.
    if (mInputMethodManager == null)
    {
      mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    mInputMethodManager.hideSoftInputFromWindow(mWindowToken, 0);

    if (mDragListener != null)
    {
      mDragListener.onDragStart(source, dragInfo, dragAction);
    }

    // Touch offset from the view's top-left corner. A down at (150,420) on a view at (100,400)
    // gives (50,20). This needs the down location from onInterceptTouchEvent.
    int registrationX = (int) mMotionDownX - screenX;
    int registrationY = (int) mMotionDownY - screenY;

    mTouchOffsetX = mMotionDownX - screenX;
    mTouchOffsetY = mMotionDownY - screenY;

    mDragging = true;
    mDragSource = source;
    mDragInfo = dragInfo;

    mVibrator.vibrate(VIBRATE_DURATION);

    mDragView =
        new DragView(mContext,
            b,
            registrationX,
            registrationY,
            textureLeft,
            textureTop,
            textureWidth,
            textureHeight);

    mDragView.setDrawBg(mIsDrawBg);
    mDragView.setAlphaBg(mAlphaBg);
    mDragView.setScale(1.0f);

    // Placed at the down location, not the current finger position.
    mDragView.show(mWindowToken, (int) mMotionDownX, (int) mMotionDownY);
  }

  /**
   * Gets the view: live rendering of View into a bitmap.
   * 
   * @param v the view.
   * @return bitmap of the view or null if its drawing cache could not be built.
   */
  private Bitmap getViewBitmap (View v)
  {
    // Clears focus and pressed state so the snapshot shows no highlight.
    v.clearFocus();

    v.setPressed(false);

    // Save the view's default cache settings so we can restore them later
    boolean willNotCache = v.willNotCacheDrawing();
    v.setWillNotCacheDrawing(false);

    // Reset the drawing cache background color to fully transparent
    // for the duration of this operation
    int color = v.getDrawingCacheBackgroundColor();
    v.setDrawingCacheBackgroundColor(0);

    // A cache built with the old colour would keep it, so it is rebuilt with a transparent
    // background.
    if (color != 0)
    {
      v.destroyDrawingCache();
    }

    v.buildDrawingCache();

    Bitmap bitmapCache = v.getDrawingCache();
    if (bitmapCache == null)
    {
      Log.e(TAG, "failed getViewBitmap(" + v + ")",
          new RuntimeException());
      return null;
    }

    // Create your bitmap
    Bitmap bitmap = Bitmap.createBitmap(bitmapCache);

    // Restore the view
    v.destroyDrawingCache();
    v.setWillNotCacheDrawing(willNotCache);
    v.setDrawingCacheBackgroundColor(color);

    return bitmap;
  }

  /**
   * Consumes key events while a drag is in progress.
   */
  public boolean dispatchKeyEvent (KeyEvent event)
  {
    // Returning true while dragging consumes every key event.
    return mDragging;
  }

  /**
   * Stop dragging without dropping.
   */
  private void endDrag ()
  {
    mDragging = false;

    if (mOriginator != null)
    {
      mOriginator.setVisibility(View.VISIBLE);
    }

    if (mDragListener != null)
    {
      mDragListener.onDragEnd(mDragInfo);
    }

    if (mDragView != null)
    {
      mDragView.remove();
      mDragView = null;
    }
  }

  /**
   * Remembers the down press location and drops on up/cancel while dragging.
   * Returns true while a drag is in progress.
   */
  public boolean onInterceptTouchEvent (MotionEvent ev)
  {
    // Screen size is refreshed only on ACTION_DOWN, and the clamping below depends on it.
    int action = ev.getAction();
    if (action == MotionEvent.ACTION_DOWN)
      recordScreenSize();

    // Kept within [0, width - 1]; with width 1080, 1200 becomes 1079 and -5 becomes 0.
    final int rawX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
    final int rawY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);

    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
      {
        // Remember location of down touch
        mMotionDownX = rawX;
        mMotionDownY = rawY;
        mLastDropTarget = null;
        break;
      }

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
      {
        // Cancel drops just like up. The recycle area is not checked on this path.
        if (mDragging)
        {
          drop(rawX, rawY);
          endDrag();
        }
        break;
      }

      default:
        break;
    }

    // While dragging, the rest of the gesture goes to onTouchEvent.
    return mDragging;
  }

  void setMoveTarget (View view)
  {
    mMoveTarget = view;
  }

  /**
   * Without a move target the move is left unhandled.
   */
  public boolean dispatchUnhandledMove (View focused, int direction)
  {
    // Handle focus change keys when dragging. Prevent this by returning true.
    return mMoveTarget != null ? mMoveTarget.
        dispatchUnhandledMove(focused, direction) : false;
  }

  public boolean onTouchEvent (MotionEvent ev)
  {
    if (!mDragging)
    {
      return false;
    }

    final int action = ev.getAction();
    final int rawX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
    final int rawY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);
    boolean isInsideRecycle = mRectRecycle.contains(rawX, rawY);
    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
        // Remember where the motion event started
        mMotionDownX = rawX;
        mMotionDownY = rawY;
        break;
      case MotionEvent.ACTION_MOVE:
      {
        // Update the drag view with the unclamped raw coordinates
        mDragView.move((int) ev.getRawX(), (int) ev.getRawY());

        // Drop on the recycle bin view
        if (mDragRecycleListener != null)
        {
          // Called on every move event, not only when crossing the edge.
          if (isInsideRecycle)
            mDragRecycleListener.onEnterRecycle(mDragSource, mDragInfo);
          else
            mDragRecycleListener.onExitRecycle(mDragSource, mDragInfo);
        }

        if (mDragListener != null)
        {
          mDragListener.onDragging((int) ev.getRawX(), (int) ev.getRawY());
        }

        // Drop on someone?
        int[] coordinates = mCoordinatesTemp;
        DropTarget dropTarget = findDropTarget(rawX, rawY, coordinates);

        // Same target gets onDragOver. A new target gets onDragExit on the old one, then
        // onDragEnter. No target sends onDragExit to the old one.
        if (dropTarget != null)
        {
          if (mLastDropTarget == dropTarget)
          {
            dropTarget.onDragOver(mDragSource,
                coordinates[0],
                coordinates[1],
                (int) mTouchOffsetX,
                (int) mTouchOffsetY,
                mDragView,
                mDragInfo);
          }
          else
          {
            if (mLastDropTarget != null)
            {
              mLastDropTarget.onDragExit(mDragSource,
                  coordinates[0],
                  coordinates[1],
                  (int) mTouchOffsetX,
                  (int) mTouchOffsetY,
                  mDragView,
                  mDragInfo);
            }
            dropTarget.onDragEnter(mDragSource,
                coordinates[0],
                coordinates[1],
                (int) mTouchOffsetX,
                (int) mTouchOffsetY,
                mDragView,
                mDragInfo);
          }
        }
        else if (mLastDropTarget != null)
        {
          mLastDropTarget.onDragExit(mDragSource,
              coordinates[0],
              coordinates[1],
              (int) mTouchOffsetX,
              (int) mTouchOffsetY,
              mDragView,
              mDragInfo);
        }
        mLastDropTarget = dropTarget;
        break;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (mDragging)
        {
          // A recycle drop replaces the normal drop; no target's acceptDrop is asked.
          if (mDragRecycleListener != null && isInsideRecycle)
          {
            mDragRecycleListener.onDropToRecycle(mDragSource, mDragInfo);
          }
          else
          {
            drop(rawX, rawY);
          }
          endDrag();
        }
        break;
    }
    // Every event is consumed while dragging.
    return true;
  }

  /**
   * Drops the dragged item on the drop target found at rawX, rawY, if any.
   * 
   * @param rawX absolute X.
   * @param rawY absolute Y.
   * @return true if a drop target was found, whether or not it accepted the drop.
   * @see DropTarget
   */
  private boolean drop (float rawX, float rawY)
  {
    final int[] coordinates = mCoordinatesTemp;
    DropTarget dropTarget = findDropTarget((int) rawX, (int) rawY, coordinates);

    // onDragExit comes before acceptDrop so the target clears its hover state. onDropCompleted
    // runs whether or not the target accepts. Every DropTarget must be a View, or the cast throws.
    if (dropTarget != null)
    {
      dropTarget.onDragExit(mDragSource,
          coordinates[0],
          coordinates[1],
          (int) mTouchOffsetX,
          (int) mTouchOffsetY,
          mDragView,
          mDragInfo);
      if (dropTarget.acceptDrop(mDragSource,
          coordinates[0],
          coordinates[1],
          (int) mTouchOffsetX,
          (int) mTouchOffsetY,
          mDragView,
          mDragInfo))
      {
        dropTarget.onDrop(mDragSource,
            coordinates[0],
            coordinates[1],
            (int) mTouchOffsetX,
            (int) mTouchOffsetY,
            mDragView,
            mDragInfo);
        mDragSource.onDropCompleted((View) dropTarget, true);
        return true;
      }
      else
      {
        mDragSource.onDropCompleted((View) dropTarget, false);
        return true;
      }
    }
    return false;
  }

  /**
   * Finds the drop target for rawX, rawY coordinates and information about coordinates and offsets. Info
   * can be retrieved in the last-call method: onDragOver, onDrop ...
   * 
   * @param rawX absolute X.
   * @param rawY absolute Y.
   * @param coordinates (Out): contains information about coordinates and offsets which can be used in
   *          the last-call method.
   * @return drop target if not null else rawX and rawY are out of all drop targets.
   */
  private DropTarget findDropTarget (int rawX, int rawY, int[] coordinates)
  {
    final Rect r = mRectTemp;

    final ArrayList<DropTarget> dropTargets = mDropTargets;
    final int count = dropTargets.size();
    // Searches from the last added target, so later targets win where targets overlap.
    for (int i = count - 1; i >= 0; i--)
    {
      final DropTarget target = dropTargets.get(i);
      target.getHitRect(r);
      target.getLocationOnScreen(coordinates);
      // Moves the parent-relative hit rect to screen coordinates. With left 10, top 20 and screen
      // position (110,320), the offset is (100,300).
      r.offset(coordinates[0] - target.getLeft(),
          coordinates[1] - target.getTop());
      if (r.contains(rawX, rawY))
      {
        // Target-local coordinates: raw (150,350) on a target at (110,320) gives (40,30).
        coordinates[0] = rawX - coordinates[0];
        coordinates[1] = rawY - coordinates[1];
        return target;
      }
    }

    return null;
  }

  private void recordScreenSize ()
  {
    WindowManager windowManager =
        (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

    Display display = windowManager.getDefaultDisplay();

    display.getMetrics(mDisplayMetrics);
  }

  public void setWindowToken (IBinder token)
  {
    mWindowToken = token;
  }

  static public interface OnDragListener
  {
    public void onDragStart (DragSource source, Object info, int dragAction);

    public void setScrollableRootView (boolean enable);

    public void onDragging (int x, int y);

    public void onDragEnd (Object info);
  }

  static public interface OnDragRecycleListener
  {
    public void onEnterRecycle (DragSource source, Object info);

    public void onExitRecycle (DragSource source, Object info);

    public void onDropToRecycle (DragSource source, Object info);
  }

  public void setDragListener (OnDragListener l)
  {
    mDragListener = l;
  }

  public void setDragRecycleListener (OnDragRecycleListener l)
  {
    mDragRecycleListener = l;
  }

  public void setRectRecycle (Rect rect)
  {
    mRectRecycle = rect;
  }

  /**
   * Clears the listener whatever l is.
   */
  public void removeDragListener (OnDragListener l)
  {
    mDragListener = null;
  }

  /**
   * Add a DropTarget to the list of potential places to receive drop events.
   */
  public void addDropTarget (DropTarget target)
  {
    mDropTargets.add(target);
  }

  /**
   * Don't send drop events to <em>target</em> anymore.
   */
  public void removeDropTarget (DropTarget target)
  {
    mDropTargets.remove(target);
  }

  public void removeAllDropTargets ()
  {
    mDropTargets = new ArrayList<DropTarget>();
  }

  /**
   * Clamps a value to bounds.
   * 
   * @param x the value to clamp to bounds.
   * @param low lower bounds inclusive.
   * @param high upper bounds exclusive.
   */
  static private int clamp (int x, int low, int high)
  {
    // With low 0 and high 1080, 1080 gives 1079. When high <= low, the result is high - 1.
    return x < low ? low : (x < high ? x : high - 1);
  }

  public boolean isDrawBg ()
  {
    return mIsDrawBg;
  }

  public void setDrawBg (boolean isDrawBg)
  {
    mIsDrawBg = isDrawBg;
  }

  public int getAlphaBg ()
  {
    return mAlphaBg;
  }

  public void setAlphaBg (int alphaBg)
  {
    mAlphaBg = alphaBg;
  }

}

/*
 * A PopupWindow base that shows full width with content height over a transparent background,
 * placed from an anchor view. show computes the anchor's on-screen rectangle and passes it to the
 * subclass's onMeasureAndLayout, which must call setWidgetSpecs to give the popup's y. After that,
 * show applies the animation style and calls showAtLocation at getShowAtX and that y. The screen
 * size is read once, when the popup is built.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cz.dorvezo.gui.audience.R;

public abstract class BasePopoverWidget extends PopupWindow {
    private int mPopupY;

    private static final int MEASURE_AND_LAYOUT_DONE = 0x2;


    private final int[] mLocation = new int[2];

    private boolean mDismissOnClick;
    private Context mContext;
    protected final Rect mRect = new Rect();
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * The MEASURE_AND_LAYOUT_DONE bit is never cleared once set, so a later show reuses the
     * earlier y if setWidgetSpecs is not called again.
     */
    private int mPrivateFlags;

    private OnStreamItemClickListener mOnStreamItemClickListener;

    public BasePopoverWidget(Context context) {
        super(context);
        mContext = context;
        initializeDefault();

        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(false);

        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        // Screen size is captured at construction; a later rotation is not reflected in
        // getScreenWidth or getScreenHeight.
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
    }

    public void setContentView(int resId) {
        // Inflated with no parent, so the layout's root params are not applied.
        setContentView(LayoutInflater.from(mContext).inflate(resId, null));
    }

    private void initializeDefault() {
        // Click dismissal defaults to on; the flag is only stored and exposed to subclasses.
        mDismissOnClick = true;
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        mDismissOnClick = dismissOnClick;
    }

    public boolean getDismissOnClick() {
        return mDismissOnClick;
    }

    public void setOnStreamItemClickListener(OnStreamItemClickListener listener) {
        mOnStreamItemClickListener = listener;
    }

    public void show(View anchor) {
        View contentView = getContentView();
        if (contentView == null) {
            // A content view must be set before show, or show throws.
            throw new IllegalStateException("You need to set the content view using the setContentView method");
        }

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final int[] location = mLocation;
        anchor.getLocationOnScreen(location);

        // Example: an anchor at screen position (100, 400) that is 50 by 30 gives the rectangle
        // (100, 400, 150, 430).
        mRect.set(location[0],
                location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());


        onMeasureAndLayout(mRect, contentView);

        // Guards against subclasses that skip setWidgetSpecs the first time.
        if ((mPrivateFlags & MEASURE_AND_LAYOUT_DONE) != MEASURE_AND_LAYOUT_DONE) {
            throw new IllegalStateException("onMeasureAndLayout() did not set the widget specification by calling" +
                    " setWidgetSpecs()");
        }

        prepareAnimationStyle();

        try {
            showAtLocation(anchor, Gravity.NO_GRAVITY, getShowAtX(), mPopupY);
        } catch (Exception e) {
            // A failure to show is logged rather than thrown, so show returns normally.
            Log.w("BasePopoverWidget", e);
        }
    }

    protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

    /**
     * Records the y for show and marks the layout step as done.
     */
    protected void setWidgetSpecs(int popupY, boolean roomToLeft) {
        mPopupY = popupY;
        mPrivateFlags |= MEASURE_AND_LAYOUT_DONE;
    }

    private void prepareAnimationStyle() {
        setAnimationStyle(R.style.MenuStream_Animation_PopUp);
    }

    protected Context getContext() {
        return mContext;
    }

    protected OnStreamItemClickListener getOnStreamItemClickListener() {
        return mOnStreamItemClickListener;
    }

    protected int getShowAtX() {
        // Default x is the screen's left edge; subclasses override this to move the popup.
        return 0;
    }


    public interface OnStreamItemClickListener {
        public void onItemClicked(BasePopoverWidget popoverWidget, int position);
    }

}

package cz.dorvezo.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that maintains a header pinned at the top of the list. The
 * pinned header can be pushed up and dissolved as needed.
 * 
 * <h3>Usage</h3>
 * <p>
 * To use this class, include it in your layout XML:
 * 
 * <pre>
 * &lt;cz.dorvezo.components.PinnedHeaderListView
 *          android:id="@id/android:list"
 *          android:layout_width="fill_parent"
 *          android:layout_height="wrap_content" /&gt;
 * </pre>
 * 
 * Then in your code initialize the pinned header with {@link #setPinnedHeaderView(int)}.
 */
public final class PinnedHeaderListView extends ListView {

    /**
     * Adapter interface. The list adapter must implement this interface.
     */
    public static interface PinnedHeaderAdapter {

        /**
         * Pinned header state: don't show the header.
         */
        public static final int PINNED_HEADER_GONE = 0;

        /**
         * Pinned header state: show the header at the top of the list.
         */
        public static final int PINNED_HEADER_VISIBLE = 1;

        /**
         * Pinned header state: show the header. If the header extends beyond the bottom of
         * the first shown element, push it up and clip.
         */
        public static final int PINNED_HEADER_DISPLACED = 2;

        /**
         * Computes the desired state of the pinned header for the given position
         * of the first visible list item. Allowed return values are
         * {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
         * {@link #PINNED_HEADER_DISPLACED}.
         */
        int getPinnedHeaderVisibility(int position);

        /**
         * Configures the pinned header view to match the first visible list item.
         * 
         * @param header pinned header view to configure
         * @param position position of the first visible list item
         * @param alpha fading of the header view, between 0 and 255
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * The header is never added as a child. This view measures, lays out and draws it by hand,
     * caching its measured size below.
     */
    private View mHeaderView;
    private PinnedHeaderAdapter mAdapter;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initializes the pinned header view from the given resource.
     */
    public void setPinnedHeaderView(int layoutResId) {
        LayoutInflater inflater =
                (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setPinnedHeaderView(inflater.inflate(layoutResId, this, false));
    }

    /**
     * requestLayout makes onMeasure run again, so the new header gets measured before it is drawn.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;

        // Set up layout parameters
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // Only an adapter that implements PinnedHeaderAdapter drives the header. If the current
        // adapter does not, dispatchDraw treats the state as GONE.
        if (adapter instanceof PinnedHeaderAdapter) {
            mAdapter = (PinnedHeaderAdapter)adapter;
        } else {
            mAdapter = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView == null) {
            return;
        }
        // The header is measured with the list's own specs, so its width follows the list.
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        mHeaderViewWidth = mHeaderView.getMeasuredWidth();
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView == null) {
            return;
        }
        mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the header is painted over them.
        super.dispatchDraw(canvas);
        if (mHeaderView == null) {
            return;
        }
        int state = mAdapter != null ? mAdapter.getPinnedHeaderVisibility(getFirstVisiblePosition())
                : PinnedHeaderAdapter.PINNED_HEADER_GONE;
        
        int position;
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                return;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                mAdapter.configurePinnedHeader(mHeaderView, getFirstVisiblePosition(), 255);
                // The header is laid out again only when a previous DISPLACED frame moved it,
                // which avoids a layout pass on every frame.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                drawChild(canvas, mHeaderView, getDrawingTime());
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_DISPLACED: {
                // DISPLACED requires at least one visible child.
                final View firstView = getChildAt(0);
                // This is the bottom edge of the first row plus its divider, in list coordinates.
                final int bottom = firstView.getBottom() + getDividerHeight();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                position = getFirstVisiblePosition();
                // A negative bottom means the first row and its divider are scrolled above the
                // top, so the header describes the next row.
                if(bottom < 0) {
                    position++;
                }                
                // Here the header is pushed up and faded as the next section arrives. With
                // headerHeight 40 and bottom 10, y = -30 and alpha = 2550/40 = 63 (integer
                // division).
                if (bottom >= 0 && bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = 255 * bottom / headerHeight;
                    
                } else {
                    y = 0;
                    alpha = 255;
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                
                drawChild(canvas, mHeaderView, getDrawingTime());
                break;
            }
        }
    }
}

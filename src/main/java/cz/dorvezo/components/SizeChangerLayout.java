package cz.dorvezo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cz.dorvezo.util.Util;

/**
 * Custom viewgroup whose sizes are percent values of the application height.
 * Visible children are centered horizontally and stacked vertically
 * with a small spacing between them.
 */
public class SizeChangerLayout extends LinearLayout {
    private final int PADDING_TOP;
    private final int PADDING_BOTTOM;
    private final int BUTTON_HEIGHT;
    private final int VERTICAL_SPACING;
    private final int PADDING_LEFT_RIGHT;

    public static final int PERCENT_PADDING_TOP         = 5;
    public static final int PERCENT_PADDING_BOTTOM      = 2;
    public static final int PERCENT_BUTTON_HEIGHT       = 10;
    public static final int PERCENT_VERTICAL_SPACING    = 1;
    public static final int PERCENT_PADDING_LEFT_RIGHT  = 5;

    /**
     * On size changed listener.
     */
    public interface OnSizeChangedListener {

        /**
         * Invoked when layout size has changed
         * @param w new width
         * @param h new height
         * @param oldw old width
         * @param oldh old height
         */
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener mListener;

    public SizeChangerLayout(Context context) {
        super(context);
        // Sizes are fixed once here and truncated to whole pixels. An application height of 800
        // gives top 40, bottom 16, button 80 and spacing 8. Later changes to the application
        // height are not picked up.
        int applicationHeight = Util.getApplicationHeight();
        PADDING_TOP = applicationHeight * PERCENT_PADDING_TOP / 100;
        PADDING_BOTTOM = applicationHeight * PERCENT_PADDING_BOTTOM / 100;
        BUTTON_HEIGHT = applicationHeight * PERCENT_BUTTON_HEIGHT / 100;
        VERTICAL_SPACING = applicationHeight * PERCENT_VERTICAL_SPACING / 100;
        // Horizontal padding equals the top padding.
        PADDING_LEFT_RIGHT = PADDING_TOP;
    }

    /**
     * Must compute the same values as the one-argument constructor.
     */
    public SizeChangerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int applicationHeight = Util.getApplicationHeight();
        PADDING_TOP = applicationHeight * PERCENT_PADDING_TOP / 100;
        PADDING_BOTTOM = applicationHeight * PERCENT_PADDING_BOTTOM / 100;
        BUTTON_HEIGHT = applicationHeight * PERCENT_BUTTON_HEIGHT / 100;
        VERTICAL_SPACING = applicationHeight * PERCENT_VERTICAL_SPACING / 100;
        PADDING_LEFT_RIGHT = PADDING_TOP;
    }

    /**
     * Assigns onsizechanged listener.
     * @param listener A listener
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is told after the base class has recorded the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null)
            mListener.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int sizeTop = PADDING_TOP;
        int view_count = getChildCount();

        for (int i = 0; i < view_count; i++) {
            View view = getChildAt(i);
            if (isVisibility(view)) {
                // Centered in this layout's measured width. Counted children were measured as
                // screen width minus both side paddings.
                int l1 = (getMeasuredWidth() - view.getMeasuredWidth()) / 2;
                int r1 = l1 + view.getMeasuredWidth();
                if (view instanceof RadioGroup) {
                    // Exception for RadioGroup, is assigned to the middle
                    int t1 = (getMeasuredHeight() - view.getMeasuredHeight()) / 2;
                    // A RadioGroup is centered vertically in this layout at its measured height and
                    // does not advance the current stack top. It therefore does not take a slot.
                    view.layout(l1, t1, r1, t1 + view.getMeasuredHeight());
                } else {
                    int b1 = sizeTop + BUTTON_HEIGHT;
                    view.layout(l1, sizeTop, r1, b1);
                    sizeTop = sizeTop + BUTTON_HEIGHT + VERTICAL_SPACING;
                }
            } else
                // Unvisible views
                view.layout(0, 0, 0, 0);
        }
    }

    /**
     * A VISIBLE ViewGroup counts as shown only if at least one direct child is VISIBLE, so an
     * empty group is treated as hidden. Grandchildren are not checked.
     */
    private boolean isVisibility(View view) {
        // Groups are unvisible when none of their children is VISIBLE
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int count = group.getChildCount();
                boolean has_visibility_view = false;
                for (int j = 0; j < count; j++) {
                    if (group.getChildAt(j).getVisibility() == View.VISIBLE) {
                        has_visibility_view = true;
                        break;
                    }
                }
                return has_visibility_view;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int visibility_views = 0;
        int view_count = getChildCount();

        // Count of visibility views for calculation the height
        for (int i = 0; i < view_count; i++) {
            View child = getChildAt(i);
            if (isVisibility(child)) {
                // RadioGroups are not re-measured here and do not add to the height. They keep the
                // size given by super.onMeasure.
                if (!(child instanceof RadioGroup)) {
                    // It counts visible view without radio button group
                    int width = Util.getCurrentScreenWidth()
                            - 2 * PADDING_LEFT_RIGHT;
                    child.measure(MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                            BUTTON_HEIGHT, MeasureSpec.EXACTLY));
                    visibility_views++;
                }
            } else {
                // Hidden children get a zero size, and onLayout gives them an empty frame, so they
                // take no space.
                child.measure(0, 0);
            }
        }

        // Total layout height
        int height = PADDING_TOP + PADDING_BOTTOM + visibility_views
                * BUTTON_HEIGHT + (visibility_views - 1) * VERTICAL_SPACING;

        // Height is top and bottom padding plus one BUTTON_HEIGHT per counted child and one
        // spacing between each pair. With an 800 px application height and three children: 40 + 16
        // + 240 + 16 = 312. With no counted child the spacing term goes negative: 40 + 16 - 8 =
        // 48. Width is taken straight from the spec size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}

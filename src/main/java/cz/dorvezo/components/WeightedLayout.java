package cz.dorvezo.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Similar to LinearLayout but child layouts are weighted to fill the layout.
 */
public class WeightedLayout extends ViewGroup {

    /**
     * OnInterceptTouchEventListener.
     */
    public interface OnInterceptTouchEventListener {
        /**
         * Method which is invoked if this group intercepts a touch event.
         * @param ev Touch event
         * @return If method catches event
         */
        public boolean onInterceptTouchEvent(MotionEvent ev);
    }

    private OnInterceptTouchEventListener mListener;

    /**
     * Options for horizontal or vertical layout.
     */
    public static int
        HORIZONTAL = 0,
        VERTICAL = 1;

    private int mOrientation = HORIZONTAL;
    private float mTotalWeight = 0;

    /**
     * Instantiates a new layout.
     * 
     * @param context the context to create from
     */
    public WeightedLayout(Context context) {
        // Without attributes the orientation stays HORIZONTAL.
        super(context);
    }

    /**
     * Instantiates a new layout.
     * 
     * @param context the context to create from
     * @param attrs the attributes from xml declaration
     * @param defStyle the default styles
     */
    public WeightedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.orientation }, defStyle, 0);

        // Reads android:orientation, whose values 0 and 1 match HORIZONTAL and VERTICAL.
        mOrientation = a.getInt(0, HORIZONTAL);

        a.recycle();
    }

    /**
     * Instantiates a new layout.
     * 
     * @param context the context to create from
     * @param attrs the attributes from xml declaration
     */
    public WeightedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        // Reset on each pass. onLayout reuses this sum, so it relies on measure having run with
        // the same children.
        mTotalWeight = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // GONE children get no weight and no space; INVISIBLE ones keep their share.
            if (child.getVisibility() != GONE) {
                final LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();
                mTotalWeight += lp.weight;
            }
        }

        // Only the spec sizes are used, so the spec modes are ignored. Padding is removed before
        // splitting.
        int width =
                MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                        - getPaddingRight();
        int height =
                MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                        - getPaddingBottom();

        int new_width = 0;
        int new_height = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                if (mOrientation == HORIZONTAL) {
                    // The int cast truncates, so shares can add up to slightly less than the
                    // space. If every weight is 0, the float division gives NaN, which casts to 0.
                    new_width = (int) (width * lp.weight / mTotalWeight);
                    new_height = height;
                } else {
                    new_width = width;
                    new_height = (int) (height * lp.weight / mTotalWeight);
                }

                child.measure(MeasureSpec.makeMeasureSpec(new_width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(new_height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();

        float offset = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                int right_pos = 0;
                int left_pos = 0;
                int top_pos = 0;
                int bottom_pos = 0;

                if (mOrientation == HORIZONTAL) {
                    // Edges come from the running weight sum, so adjacent children share an edge
                    // despite rounding. Width 100 and three weights of 1 give 0-33, 33-66 and
                    // 66-100.
                    left_pos = (int) (width * offset / mTotalWeight);
                    // hold old weight
                    offset += lp.weight;
                    right_pos = (int) (width * offset / mTotalWeight);

                    top_pos = 0;
                    bottom_pos = height;
                } else {
                    top_pos = (int) (height * offset / mTotalWeight);
                    offset += lp.weight;
                    bottom_pos = (int) (height * offset / mTotalWeight);

                    left_pos = 0;
                    right_pos = width;
                }

                child.layout(left_pos + getPaddingLeft(), top_pos + getPaddingTop(),
                        right_pos + getPaddingLeft(), bottom_pos + getPaddingTop());
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass. Measure and layout cast every child's params to it.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams();
    }

    /**
     * Layout params specific for weighted layout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Custom constructor for enclosing xml declaration and creating a new {#link LayoutParams}.
         * @param c Context
         * @param attrs Attributes from xml
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            // Width and height are unused; a child's size comes only from its weight.
            super(0, 0);

            TypedArray a = c.obtainStyledAttributes(attrs,
                    new int[] { android.R.attr.layout_weight });

            // A weight missing from XML defaults to 1. The no-argument constructor leaves it at 0,
            // so children given default params get no space until weight is set.
            weight = a.getFloat(0, 1);

            a.recycle();
        }

        public LayoutParams() {
            super(0, 0);
        }

        public float weight;
    }

    /**
     * Setting a listener which gets all touch events.
     * @param listener A listener
     */
    public void setOnInterceptTouchEventListener(
            OnInterceptTouchEventListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener != null) {
            // The listener sees every event passed through here, but its result is ignored;
            // interception is left to the base class.
            mListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once, with no delay for a possible scroll.
        return false;
    }
}

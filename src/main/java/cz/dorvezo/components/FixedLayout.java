package cz.dorvezo.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cz.dorvezo.gui.R;

/**
 * Places each child at fractions of the padded inner area. The x, y, width and height in
 * LayoutParams are multiplied by the inner width or height.
 */
public class FixedLayout extends ViewGroup {

	public FixedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedLayout(Context context) {
		super(context);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();

		int widthSize = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();
		int heightSize = MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingTop() - getPaddingBottom();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();

				// Each child is measured exactly to its share. An inner width of 400 with width
				// 0.25 gives 100 px.
				child.measure(MeasureSpec.makeMeasureSpec(((int) (widthSize * lp.width)), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(((int) (heightSize * lp.height)), MeasureSpec.EXACTLY));
			}
		}
		// The spec mode is ignored; the own size is always the spec size.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();

		int parentLeft = getPaddingLeft();
		int parentRight = r - l - getPaddingRight();

		int parentTop = getPaddingTop();
		int parentBottom = b - t - getPaddingBottom();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				float parentWidth = (parentRight - parentLeft);
				float parentHeight = (parentBottom - parentTop);

				// For example, padding left 10, inner width 400, x 0.5 and width 0.25 give left
				// 210 and right 310. Each value is truncated to int.
				int x = (int) (parentLeft + lp.x * parentWidth);
				int y = (int) (parentTop + lp.y * parentHeight);
				int layoutRight = (int) (x + lp.width * parentWidth);
				int layoutBottom = (int) (y + lp.height * parentHeight);
				child.layout(x, y, layoutRight, layoutBottom);
			}
		}
	}

	/**
	 * Returns a set of layout parameters with a default size for this layout
	 * 
	 * @param attrs
	 *            The attributes to include in these layout parameters
	 * 
	 * @return A new set of LayoutParams with the specified attributes
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only FixedLayout.LayoutParams are accepted, since onMeasure and onLayout cast to that
		// type.
		return p instanceof LayoutParams;
	}

	/**
	 * <p>
	 * Pressed state propagation is handled by child.
	 * </p>
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	/**
	 * Per-child layout information associated with FixedLayout.
	 * 
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * Relative horizontal position.
		 */
		public float x;

		/**
		 * Relative vertical position.
		 */
		public float y;

		/**
		 * Relative width.
		 */
		public float width;

		/**
		 * Relative height.
		 */
		public float height;

		public LayoutParams() {
			// The base width and height are not used here. All four float fields start at 0, so a
			// child without them gets zero size.
			super(0, 0);
		}

		/**
		 * Constructs a new {@link LayoutParams} from an XML specification.
		 * 
		 * @param inParams
		 *            The context used to read the parameter values
		 * @param inAttrs
		 *            The attributes as defined in the XML file
		 */
		public LayoutParams(Context inParams, AttributeSet inAttrs) {
			super(0, 0);

			final TypedArray lAttrs = inParams
					.obtainStyledAttributes(inAttrs, R.styleable.FixedLayout);

			// Missing attributes default to 0, which puts a zero-size child at the top-left.
			x = lAttrs.getFloat(R.styleable.FixedLayout_x, 0.0f);
			y = lAttrs.getFloat(R.styleable.FixedLayout_y, 0.0f);
			width = lAttrs.getFloat(R.styleable.FixedLayout_w, 0.0f);
			height = lAttrs.getFloat(R.styleable.FixedLayout_h, 0.0f);

			lAttrs.recycle();
		}
	}
}

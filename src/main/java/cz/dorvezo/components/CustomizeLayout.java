/*
 * Lays children out in rows, left to right with 3 px gaps, and wraps to a new row when a child
 * would overflow the width. Visible non-EditText children are placed in order first. The last
 * visible EditText is placed after them and widened to fill the rest of the final row, or a row of
 * its own when fewer than 50 px remain. onMeasure and onLayout run the same walk through the
 * shared child_x and child_y fields. onLayout writes each position into the AbsoluteLayout
 * parameters, which the superclass then applies.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

public class CustomizeLayout extends AbsoluteLayout {
	/**
	 * Horizontal position of currently laid object.
	 */
	private int child_x;

	/**
	 * Vertical position of currently laid line of objects.
	 */
	private int child_y;

	/**
	 * Horizontal spacing between objects.
	 */
	private final int HORIZONTAL_SPACING = 3;

	/**
	 * Vertical spacing between objects.
	 */
	private final int VERTICAL_SPACING = 3;

	/**
	 * Minimal width of edit text.
	 */
	private final int MIN_EDITTEXT_WIDTH = 50;

	public CustomizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomizeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes here exclude padding, and the measured size set at the end uses these reduced
		// values.
		int width_remaining = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();
		int height_remaining = MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingTop() - getPaddingBottom();
		int count = getChildCount();
		int edit_text_index = -1;
		int max_height_of_last_line = 0;
		child_x = getPaddingLeft();
		child_y = getPaddingTop();
		for (int i = 0; i < count; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (child instanceof EditText) {
				// Only the index is kept, so the EditText can be sized after the loop to take the
				// width left on the last row; with several EditTexts, only the last one is
				// handled.
				edit_text_index = i;
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(width_remaining,
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						height_remaining, MeasureSpec.AT_MOST));
				// A child wider than the row is clamped so it still fits with one gap.
				int width2 = Math.min(child.getMeasuredWidth(),
						width_remaining - HORIZONTAL_SPACING);
				max_height_of_last_line = Math.max(max_height_of_last_line,
						child.getMeasuredHeight());
				// Example: with 300 px available and child_x at 200, a 120 px child needs 323 px,
				// so it starts a new row at the left padding, one line height plus 3 px lower.
				if (child_x + width2 + HORIZONTAL_SPACING > width_remaining) {
					child_x = getPaddingLeft();
					child_y = child_y + max_height_of_last_line
							+ VERTICAL_SPACING;
				}
				child_x += width2 + HORIZONTAL_SPACING;
			}
		}
		if (edit_text_index != -1) {
			final EditText child = (EditText) getChildAt(edit_text_index);
			// Example: with 300 px available and child_x at 150, the EditText gets a minimum width
			// of 147; at child_x 260 it would get 297 and wrap onto its own row.
			if (child_x + MIN_EDITTEXT_WIDTH + HORIZONTAL_SPACING > width_remaining) {
				child.setMinWidth(width_remaining - HORIZONTAL_SPACING);
			} else {
				child
						.setMinWidth(width_remaining - child_x
								- HORIZONTAL_SPACING);
			}
			child
					.measure(MeasureSpec.makeMeasureSpec(width_remaining,
							MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
							height_remaining, MeasureSpec.AT_MOST));
			int width2 = Math.min(child.getMeasuredWidth(), width_remaining
					- HORIZONTAL_SPACING);
			if (child_x + width2 + HORIZONTAL_SPACING > width_remaining) {
				child_x = getPaddingLeft();
				child_y = child_y + max_height_of_last_line + VERTICAL_SPACING;
			}
		}		
		if (edit_text_index != -1) {
			max_height_of_last_line = Math.max(max_height_of_last_line,
					getChildAt(edit_text_index).getMeasuredHeight());
		}
		// With no height limit the layout grows to fit its content, and under AT_MOST it grows
		// only up to the limit; under EXACTLY it keeps the given height minus padding.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// unspecified -> extend layout to contain all children
			height_remaining = child_y + max_height_of_last_line;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// extend layout
			height_remaining = Math.min(child_y + max_height_of_last_line,
					height_remaining);
		}
		this.setMeasuredDimension(width_remaining, height_remaining);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the full width given here, padding included, unlike onMeasure.
		int width_remaining = r - l;
		int count = getChildCount();
		int max_height_of_last_line = 0;
		int edit_text_index = -1;
		child_x = getPaddingLeft();
		child_y = getPaddingTop();
		for (int i = 0; i < count; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (child instanceof EditText) {
				edit_text_index = i;
			} else {
				int width2 = Math.min(child.getMeasuredWidth(),
						width_remaining - 3);
				max_height_of_last_line = Math.max(max_height_of_last_line,
						child.getMeasuredHeight());
				if (child_x + width2 + HORIZONTAL_SPACING > width_remaining) {
					child_x = getPaddingLeft();
					child_y = child_y + max_height_of_last_line
							+ VERTICAL_SPACING;
				}
				// Stores the slot in the AbsoluteLayout parameters; nothing moves until
				// super.onLayout reads them.
				lp.width = width2;
				lp.height = child.getMeasuredHeight();
				lp.x = child_x;
				lp.y = child_y;

				// Caps the button's width so later measure passes cannot make it wider than its
				// slot.
				if (child instanceof Button) {
					((Button) (child)).setMaxWidth(width2);
				}

				child_x += width2 + HORIZONTAL_SPACING;
			}
		}

		if (edit_text_index != -1) {
			final EditText child = (EditText) getChildAt(edit_text_index);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Repeats the width rule from onMeasure but reads the width measured in that pass, so
			// the new minimum only takes effect on the next measure.
			if (child_x + MIN_EDITTEXT_WIDTH + HORIZONTAL_SPACING > width_remaining) {
				child.setMinWidth(width_remaining - HORIZONTAL_SPACING);
			} else {
				child
						.setMinWidth(width_remaining - child_x
								- HORIZONTAL_SPACING);
			}
			int width2 = Math.min(child.getMeasuredWidth(), width_remaining
					- HORIZONTAL_SPACING);
			if (child_x + width2 + HORIZONTAL_SPACING > width_remaining) {
				child_x = getPaddingLeft();
				child_y = child_y + max_height_of_last_line + VERTICAL_SPACING;
			}
			lp.width = width2;
			lp.height = child.getMeasuredHeight();
			lp.x = child_x;
			lp.y = child_y;
		}
		// Places every child at the x and y written above.
		super.onLayout(changed, l, t, r, b);
	}
}

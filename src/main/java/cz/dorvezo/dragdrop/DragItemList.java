/*
 * A LinearLayout row that always allows dragging. It ignores the drag controller it is given and
 * does nothing when a drop completes.
 */
package cz.dorvezo.dragdrop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**Row layout that acts as a drag source*/
public class DragItemList extends LinearLayout implements DragSource  {

	public DragItemList(Context context) {
		super(context);
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	@Override
	public void setDragController(DragController dragController) {

	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

}

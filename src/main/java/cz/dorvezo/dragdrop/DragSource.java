package cz.dorvezo.dragdrop;

import android.view.View;

/**
 * A view that items can be dragged from.
 */
public interface DragSource {
    boolean allowDrag();

    void setDragController(DragController dragger);

    /**
     * Called after a drop on target; success tells whether the target accepted it.
     */
    void onDropCompleted(View target, boolean success);
}

package cz.dorvezo.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layer over a drag-and-drop screen: hands its touch and key events to the DragController, which
 * takes the gesture over while a drag runs, and gives the controller its window token.
 */
public class DragLayer extends FrameLayout {

    private DragController mDragController;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
        mDragController.setWindowToken(getWindowToken());
    }

    /**
     * Makes view the target of unhandled focus moves while dragging.
     */
    public void applyDragView(View view) {
        mDragController.setMoveTarget(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDragController != null) {
            mDragController.setWindowToken(getWindowToken());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController.dispatchUnhandledMove(focused, direction);
    }
}

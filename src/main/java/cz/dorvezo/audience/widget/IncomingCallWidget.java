/*
 * Draws a ring of targets, a draggable handle in the middle and an optional wave, and reports
 * drags of the handle onto a target. onTouchEvent grabs the handle on a down near the centre,
 * moves it while keeping it inside the ring, and on up looks for the target under it. It then
 * either reports that target or starts reset, which animates the handle back. mHandleX, mHandleY,
 * mGrabbed and mWave are shared by the touch code, the animators and onDraw, which draws from them
 * on each invalidate.
 */
package cz.dorvezo.audience.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cz.dorvezo.gui.audience.R;

/**
 * Handle in the centre of a ring of targets. The user grabs the handle and drags it onto a
 * target; releasing it there triggers that target's index, releasing it elsewhere sends it back.
 * Target i lies at angle i * 360 / count counter-clockwise from the right, so with four targets
 * 0 is right, 1 top, 2 left, 3 bottom. A target without a drawable cannot be triggered.
 */
public class IncomingCallWidget extends View {

    /**
     * handle is 1 for the centre handle; onGrabbedStateChange passes 0 when it is let go.
     */
    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    /**
     * The listener is called without a null check, so it must be set before the first touch or
     * reset.
     */
    private OnTriggerListener mOnTriggerListener;
    private Drawable[] mTargets;
    private Bitmap mHandle;
    /** Handle centre relative to the view centre. */
    private float mHandleX, mHandleY;
    private boolean mGrabbed;
    /** Progress 0..1 of the ping wave, negative when none runs. */
    private float mWave = -1;
    private final float mTargetSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IncomingCallWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, e.g. 144 at density 3; it gives the target size, the default handle
        // diameter and the hit distance on release.
        mTargetSize = 48 * getResources().getDisplayMetrics().density;
        mPaint.setColor(0xffffffff);
        // A sixteenth of the target size, 9 px at 144.
        mPaint.setStrokeWidth(mTargetSize / 16);
        setTargetResources(R.array.incoming_call_widget_targets);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    /**
     * @param arrayResId typed array of target drawables, @null for an unused index
     */
    public void setTargetResources(int arrayResId) {
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        mTargets = new Drawable[array.length()];
        for (int i = 0; i < mTargets.length; i++) {
            mTargets[i] = array.getDrawable(i);
        }
        // The typed array is recycled once every drawable has been read.
        array.recycle();
        invalidate();
    }

    public void setHandleDrawable(Bitmap bitmap) {
        mHandle = bitmap;
        invalidate();
    }

    /**
     * Lets the handle go and brings it back to the centre, then reports onFinishFinalAnimation.
     */
    public void reset(boolean animate) {
        mGrabbed = false;
        // Duration 0 still runs the animator, so onFinishFinalAnimation also fires on a reset
        // without animation.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(animate ? 200 : 0);
        // The start point is captured so each frame scales it: f goes 1 to 0, and a handle at
        // (100, 0) passes (50, 0) halfway.
        final float x = mHandleX, y = mHandleY;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                mHandleX = x * f;
                mHandleY = y * f;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mOnTriggerListener.onFinishFinalAnimation();
            }
        });
        animator.start();
    }

    /**
     * Sends one wave from the handle to the ring, unless the handle is held.
     */
    public void ping() {
        if (mGrabbed) {
            return;
        }
        // Every ping starts its own animator; overlapping pings all write mWave.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On the last frame the fraction reaches 1 and mWave returns to -1, which hides
                // the wave.
                mWave = animation.getAnimatedFraction() < 1 ? (Float) animation.getAnimatedValue() : -1;
                invalidate();
            }
        });
        animator.start();
    }

    private float handleRadius() {
        // A 120 × 80 bitmap gives radius 60; without a bitmap it is half the target size.
        return mHandle != null ? Math.max(mHandle.getWidth(), mHandle.getHeight()) / 2f : mTargetSize / 2;
    }

    private float ringRadius() {
        // Keeps whole targets inside the view: 600 × 800 with a 144 px target gives 300 - 72 =
        // 228.
        return Math.min(getWidth(), getHeight()) / 2f - mTargetSize / 2;
    }

    private double angle(int target) {
        // Negative because screen y grows downward: with four targets, target 1 gets -π/2, whose
        // sine is -1, so it lies above the centre.
        return -2 * Math.PI * target / mTargets.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, ring = ringRadius(), handle = handleRadius();
        if (mWave >= 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            // The wave fades from alpha 255 to 0 while it grows from the handle's edge to the
            // ring.
            mPaint.setAlpha((int) (255 * (1 - mWave)));
            canvas.drawCircle(cx, cy, handle + (ring - handle) * mWave, mPaint);
        }
        for (int i = 0; i < mTargets.length; i++) {
            if (mTargets[i] != null) {
                // Each target is a square of target size centred on its point of the ring.
                int x = (int) (cx + ring * Math.cos(angle(i))), y = (int) (cy + ring * Math.sin(angle(i))), half = (int) (mTargetSize / 2);
                mTargets[i].setBounds(x - half, y - half, x + half, y + half);
                mTargets[i].draw(canvas);
            }
        }
        if (mHandle != null) {
            canvas.drawBitmap(mHandle, cx + mHandleX - mHandle.getWidth() / 2f, cy + mHandleY - mHandle.getHeight() / 2f, null);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAlpha(255);
            canvas.drawCircle(cx + mHandleX, cy + mHandleY, handle, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With handle radius 72, a down 50 px from the centre grabs the handle and one 80
                // px away does not.
                if (Math.hypot(dx, dy) <= handleRadius()) {
                    mGrabbed = true;
                    mOnTriggerListener.onGrabbed(this, 1);
                    mOnTriggerListener.onGrabbedStateChange(this, 1);
                }
                // Returning false when not grabbed means the rest of the gesture is not delivered
                // here.
                return mGrabbed;
            case MotionEvent.ACTION_MOVE:
                if (mGrabbed) {
                    // The handle stays inside the ring.
                    float scale = (float) Math.min(1, ringRadius() / Math.max(1, Math.hypot(dx, dy)));
                    mHandleX = dx * scale;
                    mHandleY = dy * scale;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGrabbed) {
                    mGrabbed = false;
                    int target = -1;
                    // Only an up can hit a target, so a cancel always leads to reset; when several
                    // targets are in range, the highest index wins.
                    for (int i = 0; i < mTargets.length && event.getAction() == MotionEvent.ACTION_UP; i++) {
                        // A hit needs the handle centre within one full target size of the target
                        // centre, not half of it.
                        if (mTargets[i] != null && Math.hypot(mHandleX - ringRadius() * Math.cos(angle(i)),
                                mHandleY - ringRadius() * Math.sin(angle(i))) <= mTargetSize) {
                            target = i;
                        }
                    }
                    mOnTriggerListener.onReleased(this, 1);
                    mOnTriggerListener.onGrabbedStateChange(this, 0);
                    // After a trigger the handle stays where it was let go; only a miss brings it
                    // back here.
                    if (target >= 0) {
                        mOnTriggerListener.onTrigger(this, target);
                    } else {
                        reset(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}

package cz.dorvezo.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Image of the dragged view in a window of its own above the screen. It keeps its own copy of the
 * texture, since DragController recycles the bitmap it passes in. The touch point stays at the
 * registration point of the image.
 */
public class DragView extends View {

    private final Bitmap mBitmap;
    private final int mRegistrationX;
    private final int mRegistrationY;
    private final Paint mPaint = new Paint();
    private boolean mDrawBg;
    private int mAlphaBg = 255;
    private float mScale = 1.0f;
    private WindowManager.LayoutParams mLayoutParams;
    private final WindowManager mWindowManager;

    /**
     * @param bitmap source; the part left, top, width, height is the texture
     * @param registrationX touch x within the texture
     * @param registrationY touch y within the texture
     */
    public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY,
                    int left, int top, int width, int height) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(mBitmap).drawBitmap(bitmap, -left, -top, null);
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
    }

    /**
     * Draws a grey background behind the image.
     */
    public void setDrawBg(boolean drawBg) {
        mDrawBg = drawBg;
    }

    /**
     * Alpha 0..255 of the image and its background.
     */
    public void setAlphaBg(int alpha) {
        mAlphaBg = alpha;
        mPaint.setAlpha(alpha);
    }

    public void setScale(float scale) {
        mScale = scale;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (mBitmap.getWidth() * mScale), (int) (mBitmap.getHeight() * mScale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.scale(mScale, mScale);
        if (mDrawBg) {
            canvas.drawColor(Color.argb(mAlphaBg, 128, 128, 128));
        }
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    /**
     * Adds the view's window so that the registration point lies at touchX, touchY (screen
     * coordinates).
     */
    public void show(IBinder windowToken, int touchX, int touchY) {
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                touchX - mRegistrationX, touchY - mRegistrationY,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.token = windowToken;
        mWindowManager.addView(this, mLayoutParams);
    }

    /**
     * Moves the window so that the registration point follows the touch (screen coordinates).
     */
    public void move(int touchX, int touchY) {
        mLayoutParams.x = touchX - mRegistrationX;
        mLayoutParams.y = touchY - mRegistrationY;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    public void remove() {
        mWindowManager.removeView(this);
    }
}

/*
 * Sliding page container that moves one content child sideways over menus drawn by MenuView.
 * setCurrentItem is the only place the item changes: it animates scrollX to MenuView.getMenuLeft
 * for that item and then has completeScroll report onOpened or onClosed once. The scrollTo
 * override keeps the menu and the page listener in step on every scroll, whether it comes from a
 * drag, the animator or layout. The two touch methods share onDown and startsDrag, whose
 * per-gesture flags decide whether a gesture slides, snaps back or flings.
 */
package cz.dorvezo.audience.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding page of SliderView, above its MenuView. It holds the content view and scrolls
 * sideways to uncover a menu: item 0 shows the left menu, 1 the content, 2 the right menu. The
 * MenuView helpers give the positions and follow every scroll. A drag starts at the content's
 * edges while the content is shown, or on the visible content while a menu is open; a tap there
 * closes the menu.
 */
public class ContentView extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    private static final int SCROLL_DURATION = 250;

    private View mContent;
    private MenuView mMenuView;
    /**
     * Ranges over 0 to 2 and starts on the content.
     */
    private int mCurItem = 1;
    private boolean mSlidingEnabled = true;
    private OnPageChangeListener mOnPageChangeListener;
    private SliderView.OnSlideOpenedListener mOnSlideOpenedListener;
    /**
     * Views whose on-screen area never starts a slide.
     */
    private final List<View> mIgnoredViews = new ArrayList<View>();
    /** Set when the item changes; onOpened/onClosed follow once the page got there. */
    private boolean mItemChanged;
    /**
     * At most one scroll animation runs; setCurrentItem cancels the previous one.
     */
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * mLastX moves with each handled event so that every move scrolls by its own step only.
     */
    private float mDownX, mDownY, mLastX;
    /**
     * mQuickReturn, set at down, makes an up without a drag go back to item 1.
     */
    private boolean mTouchAllowed, mQuickReturn, mDragging;

    public ContentView(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnSlideOpenedListener(SliderView.OnSlideOpenedListener listener) {
        mOnSlideOpenedListener = listener;
    }

    /**
     * @param menuView the menu behind, or null for none (the page then stays on the content)
     */
    public void setDorvezoMenuView(MenuView menuView) {
        mMenuView = menuView;
    }

    public void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(mContent);
    }

    public View getContent() {
        return mContent;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    /**
     * Left padding of the content.
     */
    public void setContentOffset(int offset) {
        // Only the left padding changes; the other three sides are kept.
        mContent.setPadding(offset, mContent.getPaddingTop(), mContent.getPaddingRight(), mContent.getPaddingBottom());
    }

    public void addIgnoredView(View view) {
        // Duplicates are not added, so a single removeIgnoredView takes a view out.
        if (!mIgnoredViews.contains(view)) {
            mIgnoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        mIgnoredViews.remove(view);
    }

    public void clearIgnoredViews() {
        mIgnoredViews.clear();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean animate) {
        // When the item does not change, no listener is told, but the scroll below still runs,
        // which snaps the page back after a cancelled drag.
        if (item != mCurItem) {
            mCurItem = item;
            mItemChanged = true;
            if (mMenuView != null) {
                // Menu children are enabled only while a menu is shown (item 0 or 2).
                mMenuView.setChildrenEnabled(item != 1);
            }
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
        }
        if (mAnimator != null) {
            // Listeners go first because ValueAnimator.cancel also calls onAnimationEnd, which
            // would otherwise jump to the destination and complete the old run.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        if (animate) {
            // Starts from the current scrollX, so a drag or an interrupted animation carries on
            // smoothly.
            mAnimator = ValueAnimator.ofInt(getScrollX(), getDestScrollX()).setDuration(SCROLL_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame goes through the overridden scrollTo, so the menu and the
                    // listener follow the animation.
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The destination again, in case the sizes changed meanwhile.
                    scrollTo(getDestScrollX(), 0);
                    completeScroll();
                }
            });
            mAnimator.start();
        } else {
            scrollTo(getDestScrollX(), 0);
            completeScroll();
        }
    }

    private void completeScroll() {
        // mItemChanged makes onOpened or onClosed fire once per item change, not on every snap
        // back.
        if (mItemChanged && mOnSlideOpenedListener != null) {
            if (mCurItem == 1) {
                mOnSlideOpenedListener.onClosed();
            } else {
                mOnSlideOpenedListener.onOpened();
            }
        }
        mItemChanged = false;
    }

    private int getDestScrollX() {
        return mMenuView == null ? 0 : mMenuView.getMenuLeft(mContent, mCurItem);
    }

    private float getPercentOpen() {
        // The sign is dropped so either menu gives 0 to 1: scrollX -150 with a menu 300 wide gives
        // 0.5. A zero width gives 0 instead of dividing by zero.
        return mMenuView == null || mMenuView.getMenuWidth() == 0 ? 0
                : Math.abs(getScrollX()) / (float) mMenuView.getMenuWidth();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (mMenuView != null) {
            mMenuView.scrollMenuTo(mContent, x, y);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(mCurItem, getPercentOpen(), x);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContent != null) {
            mContent.layout(0, 0, r - l, b - t);
            // Sizes may have changed, so the page is put back where its item belongs.
            if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
                scrollTo(getDestScrollX(), 0);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuView != null && mContent != null) {
            mMenuView.drawShadow(mContent, canvas);
            mMenuView.drawFade(mContent, canvas, getPercentOpen());
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : mIgnoredViews) {
            // Raw screen coordinates are matched against each view's visible rectangle on screen;
            // a view with no visible area never matches.
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the down position and decides whether this gesture may slide the page.
     */
    private void onDown(MotionEvent ev) {
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        // The down point is moved into scrolled coordinates: x 20 with scrollX -300 gives -280.
        int x = (int) (ev.getX() + getScrollX());
        mQuickReturn = mMenuView.menuTouchInQuickReturn(mContent, mCurItem, x);
        // With the content shown, only a touch in its margin may slide; with a menu open, MenuView
        // decides by item.
        mTouchAllowed = !isInIgnoredView(ev) && (mCurItem == 1 ? mMenuView.marginTouchAllowed(mContent, x)
                : mMenuView.menuOpenTouchAllowed(mContent, mCurItem, x));
        if (mVelocityTracker != null) {
            // Clearing drops the movements of the previous gesture from the velocity.
            mVelocityTracker.clear();
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // Once set it stays set for the gesture. The move must pass the touch slop and be wider
        // than it is tall: with slop 16, dx 20 and dy 5 starts a drag, dx 20 and dy 25 does not.
        mDragging = mDragging || (mTouchAllowed && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY));
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // onDown uses mMenuView without a null check, so no gesture is handled without a menu.
        if (!mSlidingEnabled || mMenuView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Taking the down at once on a quick return keeps the tap away from the content's
                // children.
                return mQuickReturn;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    // Resetting mLastX here stops the first scroll step from jumping by the
                    // distance already moved.
                    mLastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || mMenuView == null) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // onDown cleared the tracker, so the down is added again to start this gesture's
                // velocity.
                mVelocityTracker.addMovement(ev);
                // Returning false leaves the rest of the gesture to other views.
                return mTouchAllowed || mQuickReturn;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    // Without right content the bound is 0, so the page cannot scroll past the
                    // content to the right.
                    int right = mMenuView.getRightContent() != null ? mMenuView.getAbsRightBound(mContent) : 0;
                    // The page moves against the finger: moving the finger 10 px left raises
                    // scrollX by 10 before it is clamped to the menu bounds.
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    mLastX = ev.getX();
                    scrollTo(Math.max(mMenuView.getAbsLeftBound(mContent), Math.min(right, x)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    // Page position 0..2; a fling goes on in its direction, else the nearest page.
                    float page = 1 + getScrollX() / (float) Math.max(1, mMenuView.getMenuWidth());
                    // Page 1.3 with a rightward fling (positive velocity) goes to 1, with a
                    // leftward one to 2, and without a fling rounds to 1.
                    int item = Math.abs(velocity) > mMinimumVelocity
                            ? (int) (velocity > 0 ? Math.floor(page) : Math.ceil(page)) : Math.round(page);
                    setCurrentItem(Math.max(0, Math.min(2, item)), true);
                } else if (mQuickReturn) {
                    setCurrentItem(1, true);
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag snaps back to the item it started from.
                    setCurrentItem(mCurItem, true);
                }
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}

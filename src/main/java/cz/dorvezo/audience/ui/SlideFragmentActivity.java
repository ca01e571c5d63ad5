package cz.dorvezo.audience.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cz.dorvezo.audience.widget.SliderView;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.audience.R;

/**
 * Activity whose content is hosted in a SliderView with a menu behind it. Subclasses must call
 * setMenuContentView during onCreate, after super.onCreate.
 */
public abstract class SlideFragmentActivity extends Activity {

    protected abstract void loadContacts();
    private View mMenuView;
    private boolean mOnPostCreateCalled = false;
    private boolean mEnableSlide = true;
    private SliderView mSliderView;
    private boolean mOnSavedInstanceStateIsCalld;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so setMenuContentView, which hands the view to mSliderView, can be called
        // from a subclass's onCreate.
        mSliderView  = (SliderView)this.getLayoutInflater().inflate(R.layout.slide_view, null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mMenuView == null) {
            throw new IllegalStateException("setMenuContentView must be called in onCreate in addition to setContentView.");
        } else {
            mOnPostCreateCalled = true;

            // mEnableSlide is read only here, which is why setSlidingActionBarEnabled must be
            // called before onPostCreate.
            mSliderView.attachToActivity(this, mEnableSlide ? 0 : 1);

            final boolean open;
            final boolean right;
            // With no saved state the activity starts with the content shown.
            if (savedInstanceState != null) {
                open = savedInstanceState.getBoolean("DorvezoSlideFragment_Open");
                right = savedInstanceState.getBoolean("DorvezoSlideFragment_Right");
            } else {
                open = false;
                right = false;
            }

            // Posted so the saved open or closed state is applied after the current message, once
            // the slider is attached.
            new Handler().post(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (open) {
                                if (right) {
                                    mSliderView.showRightMenu(false);
                                } else {
                                    mSliderView.showMenu(false);
                                }
                            } else {
                                mSliderView.showContent(false);
                            }
                        }
                    });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("DorvezoSlideFragment_Open", mSliderView.isMenuShowing());
        outState.putBoolean("DorvezoSlideFragment_Right", mSliderView.isRightMenuShowing());
        // Once set it stays true for the rest of the activity's life; nothing here clears it.
        mOnSavedInstanceStateIsCalld = true;
    }

    @Override
    public View findViewById(int id) {
        // The slider is searched first, so a view in it wins over a view with the same id
        // elsewhere.
        View v;
        if (mSliderView != null) {
            v = mSliderView.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        v = super.findViewById(id);
        return v;
    }

    /**
     * Sets the behind view Content view.
     *
     * @param layoutResID The layout resource ID.
     */
    public void setMenuContentView(int layoutResID) {
        this.setMenuContentView(this.getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * Sets the behind view Content view.
     *
     * @param view The desired content to display.
     */
    public void setMenuContentView(View view) {
        this.setMenuContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the behind view Content view.
     *
     * @param view The desired content to display.
     * @param layoutParams Layout parameters for the view.
     */
    public void setMenuContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mMenuView = view;
        mSliderView.setMenu(mMenuView);
    }

    /**
     * @return The {@link SliderView} being used by this Activity.
     */
    public SliderView getSliderView() {
        return mSliderView;
    }

    /**
     * Slide the SlidingMenu in or out of view depending on the current state.
     */
    public void toggle() {
        this.mSliderView.toggle();
    }

    /**
     * Closes the SlidingMenu and returns the normal content view to the user.
     */
    public void showContent() {
        this.mSliderView.showContent();
    }

    /**
     * Closes the normal content view to the user and shows the behind view.
     */
    public void showMenu() {
        this.mSliderView.showMenu();
    }

    /**
     * Closes the normal content view to the user and shows the right behind view.
     */
    public void showRightMenu() {
        this.mSliderView.showRightMenu();
    }

    /**
     * Controls whether the ActionBar slides along with the sliding pane.
     * This must be called during <code>onCreate</code>.
     *
     * @param enableSlide Set true to enable ActionBar sliding.
     */
    public void setSlidingActionBarEnabled(boolean enableSlide) {
        // Throws once onPostCreate has run.
        if (mOnPostCreateCalled) {
            throw new IllegalStateException("enableSlidingActionBar must be called in onCreate.");
        }
        mEnableSlide = enableSlide;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open menu first; only unhandled keys reach the default handling.
        boolean b = keyUp(keyCode, event);
        if (b) {
            return b;
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean keyUp(int keyCode, KeyEvent event) {
        // Back is consumed only while isMenuShowing is true; otherwise it falls through.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.mSliderView.isMenuShowing()) {
            this.showContent();
            return true;
        }
        return false;
    }

    public boolean isOnSavedInstanceStateIsCalld() {
        return mOnSavedInstanceStateIsCalld;
    }

}

/*
 * Shows a swipeable tutorial slide show with one bullet image per slide, plus buttons that open
 * the signup or login activities for a result. The pager's adapter creates one TutorialFragment
 * per entry of TutorialFragment.sImages. A page change repaints the bullets, and tapping a bullet
 * selects its page through the index stored in its tag. After the first layout pass the pager is
 * resized to two thirds of the screen height. When either child activity returns RESULT_OK, the
 * main activity is started and this one finishes.
 */
package com.cyderex.audience.gui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyderex.audience.android.R;

import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.theme.Theme;
import cz.dorvezo.util.Util;

public class RegistrationActivity extends Activity {
    /** log application tag for this class */
    public static final String TAG = RegistrationActivity.class.getSimpleName();
    /**mFlash account login activity's request code*/
    private static final int LOGIN_REQUEST_CODE = 1;
    /**mFlash sign up activity's request code*/
    private static final int REGISTRATION_REQUEST_CODE = 2;

    /**mFlash online slide show*/
    private ViewPager mFlashPager;
    ImageView[] mBullets;
    Drawable mCheckImageOn;
    Drawable mCheckImageOff;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_screen);
        mFlashPager = (ViewPager) findViewById(R.id.mflash_pager);
        mFlashPager.setAdapter(new MFlashPagerAdapter(getSupportFragmentManager()));
        mFlashPager.setOnPageChangeListener(pageListener);
        // Sized from the adapter count so there is exactly one bullet per slide; the loop below
        // fills every slot.
        mBullets = new ImageView[mFlashPager.getAdapter().getCount()]; 
        mFlashPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewPagerContentWrapper(mFlashPager));
        ViewGroup group = (ViewGroup)findViewById(R.id.nav_bullets);
        for (int i=0;i<mBullets.length;i++) {
            ImageView im = new ImageView(this);
            // The boxed index stored in the tag is what the click listener casts back to choose
            // the page.
            im.setTag(i);
            im.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mFlashPager.setCurrentItem((Integer)view.getTag());
                }
            });
            group.addView(im);
            mBullets[i] = im;
        }
        // Both drawables must be loaded before updateBullets runs, otherwise every bullet would
        // get a null image.
        mCheckImageOff = Theme.loadDrawable("theme:icon_check_off.png");
        mCheckImageOn = Theme.loadDrawable("theme:icon_check_on.png");
        updateBullets(0);
    }

    /**
     * Static, so the adapter holds no reference to the activity; FragmentStatePagerAdapter may
     * drop off-screen fragments, and getItem rebuilds them from the position alone.
     */
    private static class MFlashPagerAdapter extends FragmentStatePagerAdapter {

        public MFlashPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.create(position);
        }

        @Override
        public int getCount() {
            return TutorialFragment.sImages.length;
        }
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateBullets(position);
        }

    };

    /**
     * Handle the results of the activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login and registration share one outcome, so the first case falls through to the second;
        // other request codes and non-OK results are ignored.
        switch (requestCode) {
        case LOGIN_REQUEST_CODE:
        case REGISTRATION_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                // Finishing removes this screen, so back from the main activity does not return to
                // the slide show.
                startActivity(new Intent(RegistrationActivity.this, FlashMainActivity.class));
                finish();
            }
        }
    }

    /**
     * Open mFlash account sign up page.
     * 
     * @param view the mFlash register button
     */
    public void onRegistrationClicked(View view) {
       startActivityForResult(new Intent(this, SignupActivity.class), REGISTRATION_REQUEST_CODE);
    }

    /**
     * Open mFlash account login page
     * 
     * @param view the mFlash login button
     */
    public void onLoginClicked(View view) {
        startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST_CODE);
    }

    private void updateBullets(int index) {
        for (int i = 0; i < mBullets.length; i++) {
            // Only the bullet at index shows the on image; an index outside 0 to length-1 leaves
            // every bullet off.
            mBullets[i].setImageDrawable(i == index ? mCheckImageOn : mCheckImageOff);
        }
    }

    private class ViewPagerContentWrapper implements ViewTreeObserver.OnGlobalLayoutListener {
        private ViewPager mViewPager;

        public ViewPagerContentWrapper(ViewPager pager) {
            this.mViewPager = pager;
        }

        @Override
        public void onGlobalLayout() {
            // The height is two thirds of the current screen height using integer arithmetic; for
            // example 1920 gives 1280 and 1000 gives 666.
            mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util
                    .getCurrentScreenHeight() * 2 / 3));
            // Removed after its first call so the size is set once, and the layout change it
            // causes does not trigger it again.
            mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }
}

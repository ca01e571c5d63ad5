package cz.dorvezo.gui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** {@link FragmentActivity} with Softphone specific functionality. */
public abstract class Activity extends FragmentActivity {

    /**
     * Evaluated once when the class is initialized; these constants keep the screen and text sizes
     * of that moment and never follow later changes.
     */
    @Deprecated public static final int SCREEN_WIDTH     = cz.dorvezo.ali.AndroidUtil.getScreenWidth();
    @Deprecated public static final int SCREEN_HEIGHT    = cz.dorvezo.ali.AndroidUtil.getScreenHeight();
    @Deprecated public static final int TEXT_SMALL_SIZE  = cz.dorvezo.util.TextUtil.getSmallSize();
    @Deprecated public static final int TEXT_MEDIUM_SIZE = cz.dorvezo.util.TextUtil.getMediumSize();
    @Deprecated public static final int TEXT_LARGE_SIZE  = cz.dorvezo.util.TextUtil.getLargeSize();
    @Deprecated public static final int ROW_HEIGHT       = cz.dorvezo.util.Util.getRowHeight();


    //
    //=============================================================================================
    // Private attributes & methods
    //=============================================================================================
    //

    private Application mApplication;

    // Flags to indicate lifecycle state of this Activity.
    private boolean mAlive   = false;
    private boolean mRunning = false;
    private boolean mActive  = false;

    private View mContentView = null;


    /** Inflater created by {@link LayoutInflaterFactory} for this Activity. */
    private LayoutInflater mLayoutInflater;

    //
    //=============================================================================================
    // Protected attributes & methods
    //=============================================================================================
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Create a new LayoutInflater using LayoutInflaterFactory
        mLayoutInflater = LayoutInflaterFactory.create(this);

        // The themed inflater is assigned before super.onCreate, so inflation started from there,
        // such as restoring fragments, already gets it through getSystemService.
        super.onCreate(savedInstanceState);

        mApplication = (Application) getApplication();

        Application.start(this);

        if (!isLandscapeModeEnabled())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Track this Activity and update lifecycle.
        Application.sInstance.mRunningActivities.push(this);
        // Pushed before mAlive is set and removed in onDestroy, so the tracker holds this Activity
        // for the whole onCreate to onDestroy span.
        mAlive = true;
    }

    /**
     * The level passed to activityChanged follows the lifecycle: 1 from onStart and onPause, 2
     * from onResume, 0 from onStop. Flags are set after the super call on the way up and cleared
     * before it on the way down.
     */
    @Override
    protected void onStart() {
        // Becomes the global context before super.onStart, so code run during start already
        // resolves to this Activity.
        cz.dorvezo.ali.AndroidUtil.setContext(this);

        super.onStart();

        // Update lifecycle.
        Application.sInstance.mRunningActivities.activityChanged(this, 1);
        mRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update lifecycle.
        Application.sInstance.mRunningActivities.activityChanged(this, 2);
        // Re-themes on every resume. A null content view, as when none was set, is ignored by
        // Theme.theme.
        cz.dorvezo.gui.theme.Theme.theme(mContentView);
        mActive = true;
    }

    @Override
    protected void onPause() {
        // Update lifecycle.
        mActive = false;
        Application.sInstance.mRunningActivities.activityChanged(this, 1);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Update lifecycle.
        mRunning = false;
        Application.sInstance.mRunningActivities.activityChanged(this, 0);
        // Reverted only if this Activity still holds the context, so an Activity that took it in
        // its own onStart keeps it.
        if (cz.dorvezo.ali.AndroidUtil.getContext() == this)
            cz.dorvezo.ali.AndroidUtil.setContext(getApplicationContext());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Update lifecycle.
        mAlive = false;
        Application.sInstance.mRunningActivities.remove(this);

        // Caches are flushed only when the global context has fallen back to the application
        // context, as onStop sets it when this Activity still held it.
        if (cz.dorvezo.ali.AndroidUtil.getContext() == getApplicationContext()) {
            cz.dorvezo.gui.theme.Theme.flushCaches();
        }
        super.onDestroy();
    }


    /**
     * Null until onCreate runs.
     */
    @Override
    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    /**
     * Get the {@link View} set with {@link #setContentView(int)} or {@link #setContentView(View)} or
     * {@link Activity#setContentView(View, ViewGroup.LayoutParams)}.
     *
     * @return Inflated content view.
     */
    public View getContentView() {
        return mContentView;
    }

    @Override
    public Object getSystemService(String name) {
        // During LayoutInflaterFactory.create the field is still null, so LayoutInflater.from
        // receives the platform inflater instead of null.
        if (LAYOUT_INFLATER_SERVICE.equals(name) && mLayoutInflater != null)
            return mLayoutInflater;
        return super.getSystemService(name);
    }

    /**
     * Inflates with a null root, so the layout_* attributes of the layout's root element are not
     * applied. The inflated view is kept for getContentView.
     */
    @Override
    public void setContentView(int layoutResID) {

        // Use well configured custom layout inflater.
        mContentView = getLayoutInflater().inflate(layoutResID, null);

        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentView = view;
        super.setContentView(mContentView, params);
    }

    /**
     * Get the value of the flag indicating onResume - onPause stage of life cycle.
     *
     * @return True only between onResume and onPause calls.
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * Get the value of the flag indicating onStart - onStop stage of life cycle.
     *
     * @return True only between onStart and onStop calls.
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Get the value of the flag indicating onCreate - onDestroy stage of life cycle.
     *
     * @return True only between onCreate and onDestroy calls.
     */
    public boolean isAlive() {
        return mAlive;
    }

    /**
     * Unified method to set custom font to TextView.
     *
     * @param textView TextView to set font to.
     */
    public void setCustomFont(TextView textView) {
        mApplication.setCustomFont(textView);
    }

    /**
     * Gets text describing {@link Activity}'s position in application hierarchy
     * for tracking purposes.
     *
     * @return String that uniquely identifies activity. This string should not be
     *      changing due to internationalization. It should be named in dot convention
     *      based on application structure.
     */
    public abstract String getTrackingTag();

    /**
     * If this returns false then {@link #setRequestedOrientation} will be called with
     * SCREEN_ORIENTATION_PORTRAIT.
     */
    public boolean isLandscapeModeEnabled() {
        // Relies on mApplication, which is set in onCreate; calling this earlier throws
        // NullPointerException.
        return mApplication.isLandscapeModeEnabled();
    }
}

package cz.dorvezo.gui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/** {@link android.support.v4.app.Fragment} with Softphone specific functionality. */
public abstract class Fragment extends android.support.v4.app.Fragment {

    //
    //=============================================================================================
    // Private attributes & methods
    //=============================================================================================
    //

    private boolean mAlive   = false;
    private boolean mRunning = false;
    private boolean mActive  = false;

    //
    //=============================================================================================
    // Protected attributes & methods
    //=============================================================================================
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlive = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        mRunning = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only themed when there is a view from onCreateView: getContentView dereferences getView()
        // without a null check.
        if (getView() != null) {
            cz.dorvezo.gui.theme.Theme.theme(getContentView());
        }
        mActive = true;
    }

    @Override
    public void onPause() {
        // As in Activity, flags are cleared before the super call on the way down and set after it
        // on the way up, so code inside the super calls sees the previous state.
        mActive = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        mRunning = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mAlive = false;
        super.onDestroy();
    }


    /**
     * Returns the fragment's view if it carries a theme tag ({@code R.id.theme}),
     * otherwise its first child.
     *
     * @return View that defines theme.
     */
    public View getContentView() {
        View content = super.getView();
        // Without a theme tag on the root, the root must be a ViewGroup or the cast fails. An
        // empty one yields null, which Theme.theme ignores.
        return content.getTag(R.id.theme) == null ?
                // First child is our content_view.
                ((ViewGroup) content).getChildAt(0)
                : content;
    }


    /**
     * Gets text describing {@link Fragment}'s position in application hierarchy
     * for tracking purposes.
     *
     * @return String that uniquely identifies fragment. This string should not be
     *      changing due to internationalization. It should be named in dot convention
     *      based on application structure.
     */
    public abstract String getTrackingTag();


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
}

/*
 * Sets up a slider activity's left menu panel and registers the activity as the softphone's
 * event-state listener. Each events change is passed on to the EventListener objects that
 * subclasses add. A static marker lets an older instance being destroyed leave a newer instance's
 * registration in place. Subclasses supply the menu fragment through createLeftFragment.
 */
package cz.dorvezo.audience.ui;

import android.os.Bundle;

import cz.dorvezo.audience.ui.listener.EventListener;
import cz.dorvezo.audience.widget.SliderView;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.softphone.Softphone;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with slide menu (base abstract class)
 */
public abstract class MenuActivity extends SlideFragmentActivity
        implements Softphone.EventStateListener {

    private final static String TAG = "MenuActivity";


     /**
      * Left menu fragment, restored by tag or created in onCreate; MainActivity refreshes it when
      * the menu opens.
      */
     MenuFragment menuFragment;

    // Set before onCreate, since fragments restored in super.onCreate already add themselves.
    private List<EventListener> mEventListeners = new ArrayList<EventListener>();

    /**
     * The instance that registered with the softphone most recently.
     */
    private static MenuActivity sRegisteredListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SliderView slider = getSliderView();
        slider.setShadowWidthRes(R.dimen.shadow_width);
        slider.setShadowDrawable(R.drawable.menu_shadow);

        getSliderView().setMenuOffsetRes(R.dimen.menu_width);

        setMenuContentView(R.layout.left_slide_menu);
        // Reuses a menu fragment restored under its tag, so recreation does not build a second
        // one.
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG);
        if (menuFragment == null) {
            menuFragment = createLeftFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame,
                menuFragment, MenuFragment.TAG).commit();

        // Replaces whatever listener an earlier instance set.
        Softphone.setEventStateListener(this);
        sRegisteredListener = this;
    }

    @Override
    protected void onDestroy() {
        // Only clear the softphone listener if a newer menu activity has not taken it over.
        if (sRegisteredListener == this) {
            Softphone.setEventStateListener(null);
            sRegisteredListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEventsChanged(ChangedEvents events, ChangedStreams streams) {
        // Notifies listeners in the order they were added; the change details are not passed on.
        for (EventListener listener : mEventListeners) {
            listener.onEventStateChanged();
        }
    }

    protected void addEventListener(EventListener EventListener) {
        mEventListeners.add(EventListener);
    }

    protected void removeEventListener(EventListener EventListener) {
        mEventListeners.remove(EventListener);
    }
    
    /**
     * Called only when no menu fragment was restored under its tag.
     */
    protected abstract MenuFragment createLeftFragment();
}

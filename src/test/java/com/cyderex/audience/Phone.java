package com.cyderex.audience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.ali.XML;
import cz.dorvezo.module.settings.preferences.ui.PreferencesFormActivity;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.libsoftphone.Instance;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The phone's part of a run, as Robolectric plays it: launches the app's launcher activity, runs
 * the main looper, draws each visible screen as a display would, and starts every activity the
 * app asks for, in order. Screens live as on a phone: a started screen pauses the one below and,
 * unless it floats or is translucent, stops it; a finished one is paused, stopped and destroyed,
 * and the one below comes back (restart, start, resume); Home stops all; a new launch brings the
 * task back.
 */
public class Phone {

    public final List<Activity> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    /** The activities stopped and not destroyed. */
    private final Set<Activity> mStopped = new HashSet<>();
    /** The app's AsyncTask work, run by idle() as the phone's worker threads would, in order. */
    private static final List<Runnable> BACKGROUND = new ArrayList<>();

    public Phone() {
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
    }
    /** Each activity started for a result, with the activity that asked for it. */
    private final Map<Activity, Activity> mCallers = new HashMap<>();

    /** An install that already holds the provider's first subscriber as its account. */
    public static void signIn() {
        Instance.Registration.saveAccount(XML.parse("<account><username>12025550101</username><host>sip.provider.example</host></account>"));
    }

    /**
     * Launches the app from the launcher, or brings its task back when it has one, and follows it
     * until it settles; returns the top screen.
     */
    public Activity launch() {
        installContacts();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (top() == null)
            start(launcher);
        else
            bringBack(top(), true);
        return follow();
    }

    /** Puts the phone's address book in place, once per test. */
    public static void installContacts() {
        if (!(ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) instanceof AddressBook))
            Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // The contacts app's sort setting: by given name.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "android.contacts.SORT_ORDER", 1);
    }

    /** Runs the looper, draws the screens and starts what was asked for, until nothing changes. */
    public Activity follow() {
        for (int i = 0; i < 50; i++) {
            idle();
            draw();
            idle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity();
            // Finished activities pause; the one below comes back if they were on screen, gets
            // their results before it resumes, and they stop and are destroyed.
            List<Activity> gone = new ArrayList<>();
            boolean shown = false;
            for (Activity activity : started)
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    gone.add(activity);
                    shown |= !mStopped.contains(activity);
                    if (activity.isResumed())
                        controller(activity).pause();
                }
            Activity top = top();
            if (next == null && shown && top != null)
                bringBack(top, false);
            boolean delivered = deliverResults();
            if (next != null)
                start(next);
            else if (shown && top != null && !top.isFinishing())
                bringBack(top, true);
            for (Activity activity : gone) {
                if (mStopped.add(activity))
                    controller(activity).stop();
                controller(activity).destroy();
                mStopped.remove(activity);
            }
            if (next == null && !delivered && gone.isEmpty())
                break;
        }
        return top();
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        return mControllers.get(started.indexOf(activity));
    }

    /** The activity comes back on screen: restarted and started if stopped, resumed if asked. */
    private void bringBack(Activity activity, boolean resume) {
        if (mStopped.remove(activity))
            controller(activity).restart().start();
        if (resume && !activity.isResumed())
            controller(activity).resume();
    }

    /** The newest activity that has not finished. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--)
            if (!started.get(i).isFinishing())
                return started.get(i);
        return null;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null)
                return;
            name = info.activityInfo.name;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // A singleTop activity on top gets the intent through onNewIntent, paused for it and
            // back on screen if it was stopped.
            Activity top = top();
            if (top != null && top.getClass() == type && top.getPackageManager()
                    .getActivityInfo(top.getComponentName(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                if (top.isResumed())
                    controller(top).pause();
                bringBack(top, false);
                controller(top).newIntent(intent).resume();
                return;
            }
            // The screens below pause, and stop unless the new one floats or is translucent.
            List<Activity> below = live();
            for (Activity activity : below)
                if (activity.isResumed())
                    controller(activity).pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
            mControllers.add(controller);
            started.add(controller.get());
            TypedArray window = controller.get().obtainStyledAttributes(
                    new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
            if (!window.getBoolean(0, false) && !window.getBoolean(1, false))
                stop(below);
            window.recycle();
            if (top != null && startedForResult(intent))
                mCallers.put(controller.get(), top);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean startedForResult(Intent intent) {
        ShadowActivity.IntentForResult logged;
        do {
            logged = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        } while (logged != null && logged.intent != intent);
        return logged != null && logged.requestCode >= 0;
    }

    /** As Android does: a finished activity's result goes to the activity that started it for one. */
    private boolean deliverResults() {
        boolean delivered = false;
        for (Activity child : new ArrayList<>(mCallers.keySet())) {
            if (!child.isFinishing())
                continue;
            ShadowActivity shadow = Shadows.shadowOf(child);
            Shadows.shadowOf(mCallers.remove(child)).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            delivered = true;
        }
        return delivered;
    }

    /** The activities not finished and not stopped. */
    private List<Activity> live() {
        List<Activity> live = new ArrayList<>();
        for (Activity activity : started)
            if (!activity.isFinishing() && !mStopped.contains(activity))
                live.add(activity);
        return live;
    }

    /** Pauses those still resumed and stops them. */
    private void stop(List<Activity> activities) {
        for (Activity activity : activities) {
            if (activity.isResumed())
                controller(activity).pause();
            controller(activity).stop();
            mStopped.add(activity);
        }
    }

    /** The Home key: every activity on screen is paused and stopped. */
    public void home() {
        stop(live());
        idle();
    }

    /** The Back key, pressed and let go on the activity's window. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Opens the root settings form (Preferences.plist; no screen of the app opens it) from the
     * given screen, taps the row with that title and returns the screen the row opens.
     */
    public Activity settingsRow(Activity from, String row) {
        from.startActivity(new Intent(from, PreferencesFormActivity.class)
                .putExtra(PlistSettingsActivity.INTENT_EXTRA_PLIST_ASSETS, "Preferences.plist"));
        tap(follow(), row);
        return follow();
    }

    /** Lets two seconds of the phone's time pass, running what falls due, background work included. */
    public static void idle() {
        do {
            while (!BACKGROUND.isEmpty())
                BACKGROUND.remove(0).run();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } while (!BACKGROUND.isEmpty());
    }

    private void draw() {
        for (Activity activity : started) {
            if (activity.isFinishing() || mStopped.contains(activity) || activity.getWindow() == null)
                continue;
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() <= 0 || decor.getHeight() <= 0)
                continue;
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Long-presses the view and picks the item with this title from the context menu it opens. */
    public static void contextMenu(View view, String item) {
        view.performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++)
            if (item.equals(menu.getAdapter().getItem(i).toString()))
                Shadows.shadowOf(menu).performItemClick(i);
        idle();
    }

    /** Taps the row showing this text: the text's view or its nearest ancestor that takes clicks. */
    public static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** Taps, in turn, the views tagged with each character: the keys of a keypad. */
    public static void keys(Activity activity, String keys) {
        for (char key : keys.toCharArray())
            activity.getWindow().getDecorView().findViewWithTag(String.valueOf(key)).performClick();
    }

    /** The activity's class and the texts of its visible views, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== ").append(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The texts of the view's visible text views, each on a line of its own, indented. */
    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}

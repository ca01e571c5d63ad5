package com.cyderex.audience;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part of a run, as Robolectric plays it: launches the app's launcher activity, runs
 * the main looper, draws each visible screen as a display would, and starts every activity the
 * app asks for, in order.
 */
public class Phone {

    public final List<Activity> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

    /** Launches the app from the launcher and follows it until it settles; returns the top screen. */
    public Activity launch() {
        installContacts();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launcher);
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
            if (next == null)
                break;
            start(next);
        }
        return top();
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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
            mControllers.add(controller);
            started.add(controller.get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The Back key, pressed and let go on the activity's window. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Lets two seconds of the phone's time pass, running what falls due. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void draw() {
        for (Activity activity : started) {
            if (activity.isFinishing() || activity.getWindow() == null)
                continue;
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() <= 0 || decor.getHeight() <= 0)
                continue;
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The activity's class and the texts of its visible views, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== ").append(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}

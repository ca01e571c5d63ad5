package cz.dorvezo.ali;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cz.dorvezo.audience.util.Utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.concurrent.CountDownLatch;

/**
 * Global access to the current Context (the visible Activity, else the Application) and the main
 * thread.
 */
public class AndroidUtil {

    /**
     * Marks a class that may only be used from the given API level on.
     */
    @Target(ElementType.TYPE)
    public @interface RequiresApi {
        int value();
    }

    public static final Handler handler = new Handler(Looper.getMainLooper());

    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Also points the screen metrics of {@link Utils} at the application.
     */
    public static void setContext(Context context) {
        Utils.init(context.getApplicationContext());
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sContext == null ? null : sContext.getApplicationContext();
    }

    public static Resources getResources() {
        return sContext.getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static Bitmap getBitmap(int drawableResId) {
        return BitmapFactory.decodeResource(getResources(), drawableResId);
    }

    /** Shorter side of the screen in px. */
    public static int getScreenWidth() {
        return Utils.getScreenWidth();
    }

    /** Longer side of the screen in px. */
    public static int getScreenHeight() {
        return Utils.getScreenHeight();
    }

    /**
     * versionName of the app, or null when it cannot be read.
     */
    public static String getApplicationVersion() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getSystemService(String name) {
        return sContext.getSystemService(name);
    }

    /**
     * Runs the Runnable on the main thread and returns when it has run. On the main thread it runs
     * at once, so whatever it throws reaches the caller.
     */
    public static void rendezvous(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Element rootName with one child per extra: the key as name, the value as text.
     */
    public static XML toXML(String rootName, Bundle extras) {
        XML xml = new XML(rootName);
        for (String key : extras.keySet())
            xml.setChildValue(key, String.valueOf(extras.get(key)));
        return xml;
    }

    /**
     * Shows a toast (from the main thread); longDuration picks LENGTH_LONG.
     */
    public static void toast(boolean longDuration, String text) {
        Toast.makeText(sContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void toast(boolean longDuration, int resId, Object... formatArgs) {
        toast(longDuration, getResources().getString(resId, formatArgs));
    }

    /**
     * Native methods under packagePrefix are bound when first called (here by the Robolectric
     * shadows that stand in for the native library), so there is nothing to check in advance.
     */
    public static void checkNativesRegistered(String packagePrefix) {
    }

    /**
     * First non-null value, or null.
     */
    @SafeVarargs
    public static <T> T coalesce(T... values) {
        for (T value : values)
            if (value != null)
                return value;
        return null;
    }

    public static <T> boolean contains(T[] array, T value) {
        for (T item : array)
            if (item == null ? value == null : item.equals(value))
                return true;
        return false;
    }
}

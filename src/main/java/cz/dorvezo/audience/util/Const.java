/*
 * Holds platform version checks and a broadcast action name shared across the app.
 */
package cz.dorvezo.audience.util;

import android.os.Build;

public class Const {

    /**
     * Each flag is evaluated once when the class loads and is true when the device runs that API
     * level or newer.
     */
    public static final boolean IS_ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    public static final boolean IS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static final boolean IS_ICS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean IS_JB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean IS_JB_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    public static final String ACTION_FINISH_ACTIVITY_BROADCAST = "cz.dorvezo.audience.finish.activity.broadcast.ACTION";
    
}

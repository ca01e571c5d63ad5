package com.cyderex.audience.android;

public final class Manifest
{

    /**
     * The value below embeds the package name, so it must change whenever the package is renamed.
     */
    public static final class permission
    {
        /**
         * This constant is part of the android C2DM messaging.
         * The real value to be returned is: {packageName}.permission.C2D_MESSAGE
         */
        public static final String C2D_MESSAGE = "com.cyderex.audience.android.permission.C2D_MESSAGE";
    }

}

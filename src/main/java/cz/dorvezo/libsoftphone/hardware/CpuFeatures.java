package cz.dorvezo.libsoftphone.hardware;

import cz.dorvezo.ali.Log;

/**
 * A wrapper around the native cpufeatures library
 */
public final class CpuFeatures {

    /** ARMv7 instruction set */
    public static final int ARM_FEATURE_ARMv7 = 1;

    /** VFPv3 */
    public static final int ARM_FEATURE_VFPv3 = 2;

    /** NEON */
    public static final int ARM_FEATURE_NEON = 4;

    /** LDREX/STREX instructions */
    public static final int ARM_FEATURE_LDREX_STREX = 8;

    /** CPU Family type, one of */
    public static final int FAMILY_UNKNOWN = 0;
    public static final int FAMILY_ARM = 1;
    public static final int FAMILY_X86 = 2;

    private static final Log.Tag TAG = new Log.Tag(CpuFeatures.class);

    public static native int getCount();

    public static native int getFamily();

    /**
     * ARM_FEATURE_* values are single bits, checked with a mask.
     */
    public static native int getFeatures();

    static {
        Log.debug(TAG, "Loading library");
        // Runs when the class is first initialized, before any native method here can be called; a
        // load failure throws UnsatisfiedLinkError.
        System.loadLibrary("cpufeatures");
    }
}

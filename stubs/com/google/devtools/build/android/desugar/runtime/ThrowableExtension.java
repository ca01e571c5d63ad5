// Stand-in for the runtime helper of the Android desugar tool, which the tool writes in place of
// Throwable.printStackTrace() and which no Maven Central artifact ships.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}

// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android:fabric), which is not served on
// Maven Central. Starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}

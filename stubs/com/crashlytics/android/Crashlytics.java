// Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.sdk.android:crashlytics), which
// is not served on Maven Central. It reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

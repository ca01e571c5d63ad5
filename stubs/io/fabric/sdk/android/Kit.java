// Stand-in for the kit base class of the Fabric SDK (io.fabric.sdk.android:fabric), which is not
// served on Maven Central.
package io.fabric.sdk.android;

public abstract class Kit {
}

/*
 * Tracking hooks for errors and screen appear or disappear events, all of which do nothing unless
 * a subclass overrides them.
 */
package cz.dorvezo.content;

import cz.dorvezo.ali.Pointer;

public class Tracking extends Pointer {
    protected Tracking() {
    }

    public void trackError(String error) {
    }

    public void trackScreenAppear(String screen) {
    }

    public void trackScreenDisappear(String screen) {
    }
}

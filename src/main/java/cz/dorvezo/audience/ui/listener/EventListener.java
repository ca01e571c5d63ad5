/*
 * Callback contract for being told that an event's state has changed.
 */
package cz.dorvezo.audience.ui.listener;

public interface EventListener {
    void onEventStateChanged();
}

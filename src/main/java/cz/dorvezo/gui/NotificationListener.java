package cz.dorvezo.gui;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.Event;

/**
 * Interface receiving call status changes.
 */
public interface NotificationListener {

    /**
     * Describes reaction to different call phases.
     *
     * @param event {@link Event} describing the call.
     * @param phase Call {@link Call.State} describing the call.
     */
    void doNotification(Event event, Call.State phase);
}

/*
 * Pairs fetched history events with a separate total count.
 */
package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.libsoftphone.event.Event;

public final class FetchResult {
    public Event[] events;
    public int totalCount;
};

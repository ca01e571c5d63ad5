/*
 * Gathers optional criteria, paging and sort order for fetching history events as public fields;
 * every field starts null except sortOrder, which starts at 1.
 */
package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.libsoftphone.event.Event;

import java.util.Date;

public final class FetchConstraint {
    public Integer startAt = null;
    public Integer limit = null;

    public Date newerThan = null;
    public Date olderThan = null;
    public Event olderThanEvent = null;

    public String streamKey = null;
    public Class<? extends Event> eventType = null;
    public int sortOrder = 1;

    public Date timestampFrom = null;
    public Date timestampTo = null;

    public Long eventId = null;
    public String accountId = null;

    public Integer directionMask = null;
}

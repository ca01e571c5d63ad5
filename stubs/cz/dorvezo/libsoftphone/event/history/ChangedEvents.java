// Stand-in for the VoIP engine's Java API (its library cannot be had): events changed in the history.
package cz.dorvezo.libsoftphone.event.history;

public class ChangedEvents {
    /** True for bulk changes; eventIds is then not given. */
    public boolean many;
    public long[] eventIds;

    public ChangedEvents(boolean many, long[] eventIds) {
        this.many = many;
        this.eventIds = eventIds;
    }
}

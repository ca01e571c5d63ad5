package cz.dorvezo.libsoftphone.event.history;

import java.util.Date;

/**
 * Class defining how the lists of streams should be fetched or watched.
 * <p>
 * The fetched streams need to satisfy all criteria.
 */
public final class StreamFetchConstraint {

    /**
     * Filter stream by state.
     */
    public static final class State {
        /** Fetched streams can be in any state (on or off). */
        public static final int ANY = 0;
        /** Only open streams will be accessed. */
        public static final int ONLY_OPEN = 1;
        /** Only closed streams will be accessed. */
        public static final int ONLY_CLOSED = 2;
    }

    /**
     * Filter for streams with stream key *one of* given values.
     * <p>
     * Use {@link #legacyCallHistoryStreamKey()} for legacy Call History stream key.
     */
    public String[] withStreamKeys = null;

    /**
     * Filter for streams with stream key *none of* given values.
     * Use {@link #legacyCallHistoryStreamKey()} for legacy Call History stream key.
     */
    public String[] withoutStreamKeys = null;

    /**
     * Filter for streams with last activity
     * *not before* this value.
     */
    public Date lastActivityAfter = null;

    /**
     * Filter for streams with last activity
     * *before* this value.
     */
    public Date lastActivityBefore = null;

    /**
     * Filter for streams with party *one of* given values.
     */
    public String[] withParties = null;

    /** Filter stream by state.
     * <p>
     * @see StreamFetchConstraint.State
     */
    public int state = State.ANY;


    // Sort and paginate

    /**
     * The sort order.
     */
    public int sortOrder = 1;

    /** The offset of the first object to use in the final result (0-based). */
    public Integer startAt = null;

    /** The maximum count of objects to fetch and to the final result. */
    public Integer limit = null;


    /** Use this stream key to access shared legacy Call History stream. */
    public static native String legacyCallHistoryStreamKey();

}

package cz.dorvezo.data.call;

/**
 * A single call or a group of calls.
 */
public interface CallItem {
    /** The call itself, or the first call of a group. */
    Call call();

    /** The group itself, or the group a call belongs to (null if none). */
    Group group();

    boolean isGroup();
}

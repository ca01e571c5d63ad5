package cz.dorvezo.softphone.ui;

/**
 * Touch gestures; each has its own bit in a {@link TouchEventMask}.
 */
public enum TouchEventType {
    EVENT_TAP, EVENT_LONGPRESS, EVENT_DOUBLETAP;

    public long maskValue() {
        return 1L << ordinal();
    }
}

package cz.dorvezo.data.call;

import cz.dorvezo.libsoftphone.data.DialAction;

/**
 * Immutable implementation of keyed action item
 */
public final class ActionWithTitle {

    
    /**
     * Create action with title
     */
    public static ActionWithTitle create(DialAction action, String title) {
        // Equivalent to the constructor.
        return new ActionWithTitle(action, title);
    }
    
    /**
     * Create action with title
     */
    public ActionWithTitle(DialAction action, String title) {
        super();
        this.mAction = action;
        this.mTitle = title;
    }

    /**
     * Returns the title.
     */
    @Override
    public String toString() {
        // Lets string-based views display the title directly. A null title gives null.
        return mTitle;
    }

    public String title() {
        return mTitle;
    }
    public DialAction action() {
        return mAction;
    }
    private String mTitle;
    private DialAction mAction;
}

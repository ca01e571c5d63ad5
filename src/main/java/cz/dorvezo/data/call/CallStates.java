package cz.dorvezo.data.call;

/**
 * Visible operations on a call. Various properties names correspond to
 * various functions in the user interface.
 */
public class CallStates {
    /**
     * Whether answer button should be shown.
     */
    public boolean answer;

    /**
     * Whether answer with video button should be shown.
     */
    public boolean answer_video;

    /**
     * Whether close button should be shown.
     */
    public boolean close;

    /**
     * Whether reject button should be shown.
     */
    public boolean reject;

    /**
     * Whether the call can be forwarded.
     */
    public boolean forward;

    /**
     * Whether group button should be shown.
     */
    public boolean group;

    /**
     * Whether hang-up button should be shown.
     */
    public boolean hangup;

    /**
     * Whether hold button should be shown.
     */
    public boolean hold;

    /**
     * Whether ignore button should be shown.
     */
    public boolean ignore;

    /**
     * Whether keypad button should be shown.
     */
    public boolean keypad;

    /**
     * Whether go to history/contacts/dialer button should be shown.
     */
    public boolean main;

    /**
     * Whether mute button should be shown.
     */
    public boolean mute;

    /**
     * Whether record button should be shown.
     */
    public boolean record;

    /**
     * Whether the call can be retried.
     */
    public boolean retry;

    /**
     * Whether speaker button should be shown
     */
    public boolean speaker;

    /**
     * Whether switch button should be shown
     */
    public boolean switchbutton;

    /**
     * Whether the call can be transfered.
     */
    public boolean transfer;

    /**
     * Whether video call can be initiated from this call.
     */
    public boolean video;

    /**
     * Whether go to call list button should be shown.
     */
    public boolean workspace;

}

package cz.dorvezo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cz.dorvezo.gui.R;

/**
 * Component for button with an icon on the top and text on the bottom.
 * It allows to change its content according to given state.
 */
public class StateButton extends CompoundButton {
    public static final int DIALOG_SQUARE_BUTTON = 5001;

    /** Drawable resources to use as the top. */
    int[] mTopResources;

    /** String resources to use as the text. */
    int[] mTextResources;

    int mState;

    private void init() {
        // Gives one default state so that setState(0) in the constructors has arrays to read.
        mTopResources = new int[] {R.drawable.icon};
        mTextResources = new int[] {R.string.speaker};
        setState(0);
    }

    /**
     * Instantiates a new layout.
     * 
     * @param context the context to create from
     */
    public StateButton(Context context) {
        super(context);
        init();
    }

    /**
     * Instantiates a new layout.
     * 
     * @param context the context to create from
     * @param attrs the attributes from xml declaration
     */
    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Instantiates a new layout.
     * 
     * @param context the context to create from
     * @param attrs the attributes from xml declaration
     * @param defStyle the default styles
     */
    public StateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public int getState() {
        return mState;
    }

    /**
     * Initialize this button with resources for each state.
     * 
     * @param state the initial state of this button
     * @param topResources The resource ids of the drawables to use for each state
     * @param textResources The string ids to use for each state
     */
    public void init(int state, int[] topResources, int[] textResources) {
        // Copies are kept, so later edits to the caller's arrays do not change the button.
        mTopResources = topResources.clone();
        mTextResources = textResources.clone();
        setState(state);
    }

    /**
     * Set the state of this button. It will display using the
     * corresponding resources associated with the state.
     * 
     * @param state the new state of the button
     */
    public void setState(int state) {
        mState = state;
        // mState indexes both arrays, so a state outside either array's range throws
        // ArrayIndexOutOfBoundsException, and mState is already updated by then. The second
        // argument places the drawable on top.
        setCompoundDrawablesWithIntrinsicBounds(0, mTopResources[mState], 0, 0);
        setText(mTextResources[mState]);
    }
}

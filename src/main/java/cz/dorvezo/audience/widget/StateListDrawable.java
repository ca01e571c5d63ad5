/*
 * A two-state drawable that switches between a pressed and a normal drawable. Once setStateColors
 * has been called, it also tints the whole drawable with one of two colours as the pressed state
 * comes and goes.
 */
package cz.dorvezo.audience.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class StateListDrawable extends android.graphics.drawable.StateListDrawable {

    private int mNormalColor;
    private int mSelectedColor;
    private boolean mIsApplyColorFilter;

    /**
     * Order matters: the first matching state set wins and the empty set matches every state, so
     * pressed must be added before it.
     */
    public StateListDrawable(Drawable normal, Drawable pressed) {
        addState(new int[]{android.R.attr.state_pressed }, pressed);
        addState(new int[] { }, normal);
    }

    /**
     * This setting color with mode {@link PorterDuff.Mode#SRC_ATOP} for selecting state of the drawable
     * @param normalColor color used when not pressed
     * @param pressedColor color used when pressed
     */
    public void setStateColors(int normalColor, int pressedColor) {
        this.mNormalColor = normalColor;
        this.mSelectedColor = pressedColor;

        mIsApplyColorFilter = true;
        setColorFilter(mNormalColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // Until setStateColors runs, state changes leave the colour filter alone.
        if (mIsApplyColorFilter) {
            boolean isSelected = false;

            for (int state: states) {
                if (state == android.R.attr.state_pressed) {
                    isSelected = true;
                    break;
                }
            }

            setColorFilter(isSelected ? mSelectedColor : mNormalColor, PorterDuff.Mode.SRC_ATOP);
        }

        return super.onStateChange(states);
    }
}

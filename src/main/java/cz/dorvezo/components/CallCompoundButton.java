/*
 * Adds nothing to CompoundButton: each of its three constructors passes its arguments straight to
 * the matching superclass constructor, so it behaves exactly like its parent.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CallCompoundButton extends CompoundButton {

    public CallCompoundButton(Context context) {
        super(context);
    }

    public CallCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallCompoundButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
}

package cz.dorvezo.audience.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Section header of a contact list, e.g. the initial letter above the rows starting with it.
 */
public class CategoryHeaderView extends TextView {

    public CategoryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

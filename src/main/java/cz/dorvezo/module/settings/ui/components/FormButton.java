/*
 * A button tied to an optional form element: getTag returns that element's key, or null without
 * one, which UsageActivity compares with reset, and the text is drawn small in opaque black.
 */
package cz.dorvezo.module.settings.ui.components;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;

import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.util.TextUtil;

public class FormButton extends Button {

    private FormElement mData;

    public FormButton(Context context) {
        super(context);
        mData = null;
        init();
    }

    public FormButton(Context context, FormElement data) {
        super(context);
        mData = data;
        init();
    }

    @Override
    public String getTag() {
        return (mData == null) ? null : mData.getKey();
    }

    public FormElement getData() {
        return mData;
    }

    private void init() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtil.getSmallSize());
        setTextColor(0xff000000);
    }
}

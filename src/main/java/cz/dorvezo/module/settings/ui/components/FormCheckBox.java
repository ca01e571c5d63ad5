/*
 * A check box that maps a form setting's string value to its checked state and back, with an
 * optional Negate flag from the form element that inverts both directions.
 */
package cz.dorvezo.module.settings.ui.components;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.FormValidatorException;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;

public class FormCheckBox extends CheckBox implements FormElementGuiBase {

    private String mKey;
    protected String mOnValue;
    protected String mOffValue;
    protected boolean mNegate;
    private ModificationProps mProps;

    /**
     * True only for the three-argument constructor, whose values are 1 and 0; in that mode on is
     * also accepted as checked.
     */
    protected boolean mSimpleBoolean = true;

    public FormCheckBox(Context context, String key, FormElement data) {
        super(context);
        init(key, data, "1", "0");
    }

    public FormCheckBox(Context context, String key, FormElement data, String onValue, String offValue) {
        super(context);
        mSimpleBoolean = false;
        init(key, data, onValue, offValue);
    }

    private void init(String key, FormElement data, String onValue, String offValue) {
        mKey = key;
        mOnValue = onValue;
        mOffValue = offValue;
        mNegate = data.getBoolean("Negate", false);
        mProps = PlistSettingsActivity.getFormPriority(data);
    }

    @Override
    public void validatorError() throws FormValidatorException {
    }

    @Override
    public void setValue(String value) {
        // A null value always leaves the box unchecked, whatever Negate says.
        if (value == null) {
            setChecked(false);
            return;
        }

        if (mSimpleBoolean) {
            // XOR with mNegate flips the result: with Negate set, 1 or on gives unchecked.
            setChecked(mNegate ^ (value.equals("1") || value.equals("on")));
        } else {
            setChecked(mNegate ^ value.equals(mOnValue));
        }
    }

    @Override
    public String getValue() {
        // Inverse of setValue: with Negate set, an unchecked box yields mOnValue, e.g. setValue(1)
        // unchecks the box and getValue then returns 1 again.
        return (mNegate ^ isChecked()) ? mOnValue : mOffValue;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public ModificationProps getPriority() {
        return mProps;
    }

    @Override
    public View getView() {
        return this;
    }
}

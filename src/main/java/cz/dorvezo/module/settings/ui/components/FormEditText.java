/*
 * Text-entry form element that stores a settings key and the modification props derived from its
 * FormElement, and exposes the field's text as its value. It asks for text that stays readable,
 * with no keyboard suggestions, and it drops focus when back is pressed while the keyboard is up.
 */
package cz.dorvezo.module.settings.ui.components;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.FormValidatorException;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.util.TextUtil;

public class FormEditText extends EditText implements FormElementGuiBase {
	private ModificationProps mProps;
	private String mKey;

	public FormEditText(Context context) {
		super(context);
	}

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public FormEditText(Context context, String key, FormElement format) {
		super(context);
		// Only this constructor sets mProps and mKey; views built by the two framework
		// constructors return null from getKey and getPriority.
		mProps = PlistSettingsActivity.getFormPriority(format);
		mKey = key;

        // The visible-password variation together with no-suggestions keeps typed text shown
        // plainly while the keyboard offers no suggestions or corrections.
        setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtil.getSmallSize());
	}
	
	@Override
	public void validatorError() throws FormValidatorException {
		
	}
	@Override
	public String getValue() {
		return getText().toString();
	}
	@Override
	public void setValue(String value) {
		setText(value);
	}
	@Override
	public String getKey() {
		return mKey;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) { // lose focus in case the back is pressed while the keyboard is on
			clearFocus();
			// Returning false after clearing focus lets the back key carry on to the input method,
			// so it still closes the keyboard.
			return false;
		} else {
			return super.onKeyPreIme(keyCode, event);
		}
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

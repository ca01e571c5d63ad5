/*
 * Plain text label used as a form element, with the same small text size, black color and vertical
 * centering on every path. Its key comes from the constructor argument or from the tag styled
 * attribute in XML, and its value is simply its text. It has no validation and no stored
 * modification props.
 */
package cz.dorvezo.module.settings.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.FormValidatorException;
import cz.dorvezo.util.TextUtil;

public class FormTextView extends TextView implements FormElementGuiBase {
	
	private String mKey;

	public FormTextView(Context context) {
		super(context);
		// Without a key the label uses an empty string as its key rather than null.
		init("");
	}
	public FormTextView(Context context, String key) {
		super(context);
		init(key);
	}
	
    public FormTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The key is read from the FormTextView tag attribute and is null when the attribute is
        // absent; the TypedArray is recycled straight after reading.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FormTextView);
        String key = ta.getString(R.styleable.FormTextView_tag);
        ta.recycle();
        init(key);
    }
    
    private void init(String key) {
    	mKey = key;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtil.getSmallSize());
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER_VERTICAL);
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
	public ModificationProps getPriority() {
		// Returns a new default ModificationProps on each call instead of props derived from a
		// FormElement.
		return new ModificationProps(); 
	}

	@Override
	public View getView() {
		return this;
	}
}

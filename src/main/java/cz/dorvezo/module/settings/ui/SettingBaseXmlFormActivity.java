/*
 * Turns a view tree built from a layout into the settings style. applySettingStyle walks the tree
 * and checks each view's content description against the form_* string resources; a matching view
 * is replaced in its parent by a ControlFactory control or a Form* widget, keeping its id and
 * index. Children are restyled before their parent, so a view marked as a child row is wrapped
 * after its contents have changed. The marker strings are read once, when the class loads, so they
 * come from the language active at that moment.
 */
package cz.dorvezo.module.settings.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;
import cz.dorvezo.module.settings.ui.components.FormButton;
import cz.dorvezo.module.settings.ui.components.FormEditText;

public abstract class SettingBaseXmlFormActivity extends SettingsBaseActivity {

	private static final String FORM_GROUP_TITLE = AndroidUtil.getString(R.string.form_group_title);
	private static final String FORM_SUB_TITLE = AndroidUtil.getString(R.string.form_subtitle);
    private static final String FORM_FOOTER = AndroidUtil.getString(R.string.form_footer);
    private static final String FORM_BUTTON = AndroidUtil.getString(R.string.form_button);
    private static final String FORM_SEPARATOR = AndroidUtil.getString(R.string.form_separator);
	private static final String FORM_CHILD_ROW = AndroidUtil.getString(R.string.form_child_row);
	private static final String FORM_EDIT_TEXT = AndroidUtil.getString(R.string.form_edit_text);

	/**
	 * Every marked view except a child row needs a ViewGroup parent, because replaceView looks the
	 * parent up and casts it.
	 */
	protected void applySettingStyle(View v){
		if(v instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup)v;
			if(parent.getChildCount() > 0){
				// Each replacement puts the new view at the same index, so the child count stays
				// the same. Each original slot is visited once, and a new view is not restyled
				// again.
				for(int i=0;i<parent.getChildCount();i++){
					View child = parent.getChildAt(i);
					applySettingStyle(child);
				}
			}
		}
		changeToSettingsStyle(v);
	}
	
	private void changeToSettingsStyle(View v) {
		// Views with no content description are left alone, since the description is the only
		// marker checked.
		if(v.getContentDescription() == null) return;
		String description = v.getContentDescription().toString();

        if (description.equals(FORM_GROUP_TITLE)) {
            if (v instanceof TextView) {
				String text = ((TextView) v).getText().toString();
				// Passing false means that an empty title still produces a separator instead of an
				// empty layout.
				replaceView(v, mControlFactory.createGroupTitle(text, false));
			}
        }
        else if (description.equals(FORM_SUB_TITLE)) {
            if (v instanceof TextView) {
				String text = ((TextView) v).getText().toString();
				View view = mControlFactory.createRowTitleView(text);
				// The original layout params object is reused, keeping its width and margins, but
				// its height is set in place to the factory's row height, which is twice the
				// subtitle text size.
				ViewGroup.LayoutParams params = view.getLayoutParams();
				ViewGroup.LayoutParams oldParams = v.getLayoutParams();
				oldParams.height = params.height;
				view.setLayoutParams(oldParams);
				replaceView(v, view);
			}
        }
        else if (description.equals(FORM_FOOTER)) {
            if (v instanceof TextView) {
                String text = ((TextView) v).getText().toString();
                // An empty footer text becomes an empty layout, so the slot stays in place but
                // shows nothing.
                replaceView(v, mControlFactory.createTextFooter(text));
            }
        }
        else if (description.equals(FORM_BUTTON)) {
			if (v instanceof Button) {
				// Only the text and the layout params are copied from the old button.
				FormButton formButton = new FormButton(this);
				formButton.setText(((Button) v).getText());
				formButton.setLayoutParams(v.getLayoutParams());
				replaceView(v, formButton);
			}
        }
		else if (description.equals(FORM_EDIT_TEXT)) {
			if (v instanceof EditText) {
				// Only the text and the layout params are copied from the old field.
				FormEditText editText = new FormEditText(this);
				editText.setText(((EditText) v).getText());
				editText.setLayoutParams(v.getLayoutParams());
				replaceView(v, editText);
			}
		}
		else if (description.equals(FORM_SEPARATOR)) {
            // This is the invisible separator: one pixel high, with top and bottom margins of one
            // fiftieth of the screen height.
            replaceView(v, mControlFactory.createSeparatorView());
        }
		else if (description.equals(FORM_CHILD_ROW)) {
			// The view's clickability is saved and then switched off; the saved value goes to
			// createChildRow.
			boolean clickable = v.isClickable();
			v.setClickable(false);
			if (v.getParent() == null) {
				// A view without a parent has no place for a row, so it stays as it was.
				v.setClickable(clickable);
			}
			else {
				final ViewGroup parent = (ViewGroup) v.getParent();
				final int index = parent.indexOfChild(v);
				// Android allows a view only one parent, so the view is detached before it is
				// handed to createChildRow.
				parent.removeViewAt(index);
				LinearLayout layout = createChildRow(v, clickable);
				layout.setId(v.getId());
				// placeholder at the original index so replaceView can swap in the row
				v = new View(this);
				v.setId(layout.getId());
				parent.addView(v, index);
				replaceView(v, layout);
			}
		}
	}

	 private void replaceView(View oldView,View newView){
		 // The new view takes the old id, so findViewById still finds it. addView without params
		 // uses the new view's own layout params, which is why the callers above copy params when
		 // they need to keep the old ones.
		 newView.setId(oldView.getId());
		 ViewGroup parent = (ViewGroup) oldView.getParent();
		 final int index = parent.indexOfChild(oldView);
		 parent.removeView(oldView);
		 parent.addView(newView,index);
	 }
}

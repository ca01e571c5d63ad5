/*
 * Builds a screen where the user types a number and sees what number rewriting turns it into.
 * Three stacked rows share one layout: an editable input, a read-only result and a hidden row that
 * names an account. A global layout listener on the layout recomputes the result on each layout
 * pass. While the visible window frame is at least 100 pixels shorter than the root view, which
 * the code treats as the soft keyboard being open, both output rows stay hidden. The rewrite runs
 * first with no account, then against the enabled accounts in order until one of them changes the
 * number.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.account.data.ListData;
import cz.dorvezo.module.settings.ui.SettingsBaseActivity;
import cz.dorvezo.util.Util;

import java.util.List;

public class RewritingTestActivity extends SettingsBaseActivity {
	@Override
	protected View createMainView() {
		final LinearLayout mainView = new LinearLayout(this);
		mainView.setOrientation(LinearLayout.VERTICAL);
		
		final ViewTestLayout viewTest = new ViewTestLayout(this, R.string.number_rewriting_test_number, R.string.number_rewriting_test_number_hint, R.string.number_rewriting_test_hint);
		viewTest.setEditEnable(true);
		mainView.addView(viewTest);
		
		final ViewTestLayout viewResult = new ViewTestLayout(this, R.string.number_rewriting_test_dial, R.string.number_rewriting_test_dial_hint, R.string.number_rewriting_test_result_hint);
		viewResult.setEditEnable(false);
		mainView.addView(viewResult);
		
		final ViewTestLayout viewOverrideAccount = new ViewTestLayout(this, R.string.number_rewriting_using_account, R.string.number_rewriting_overriding_your_selected_dial_out_account, R.string.number_rewriting_test_dial_hint);
		viewOverrideAccount.setEditEnable(false);
		viewOverrideAccount.setVisibility(View.GONE);
		mainView.addView(viewOverrideAccount);
		
		// The result is recomputed on layout passes, such as when the keyboard hides, and not
		// through any listener on the input text.
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//r will be populated with the coordinates of your view that area still visible.
				Rect r = new Rect();
				mainView.getWindowVisibleDisplayFrame(r);
				
				// Root height minus the visible frame height, for example a 1920 pixel root with a
				// 1200 pixel tall frame gives 720, so the output rows stay hidden.
				final int heightDiff = mainView.getRootView().getHeight() - (r.bottom - r.top);
				// Both output rows are hidden first, so the account row reappears only when this
				// pass finds an account that overrides the dial-out account.
				viewOverrideAccount.setVisibility(View.GONE);
				viewResult.setVisibility(View.GONE);
				if (heightDiff < 100) { // if more than 100 pixels, its probably a keyboard
					final List<ListData> accounts = Util.getEnabledAccounts();
					final String text = viewTest.getText();
					String result = "";
					if (!TextUtils.isEmpty(text))
					{
						// The null account pass gives a base result, which then feeds each
						// per-account pass.
						result = Instance.Contacts.NumberRewriting.rewrite(null, text).number;
						for (ListData acc : accounts) 
						{
							final Instance.Contacts.NumberRewriting.Result rr = Instance.Contacts.NumberRewriting.rewrite(acc.mId, result);
							// Only the first account whose rewrite changes the number is applied,
							// and the break stops later accounts from rewriting further; if none
							// changes it, the base result stands.
							if (!rr.number.equals(result)) {
								result = rr.number;
								
								if (rr.overrideDialOutAccount) {
									viewOverrideAccount.setVisibility(View.VISIBLE);
									viewOverrideAccount.setText(acc.mTitle);
								}
								break;
							}
						}
					}
					// Empty input skips rewriting entirely, so the result row shows an empty field
					// with its hint.
					viewResult.setText(result);
					viewResult.setVisibility(View.VISIBLE);
				}}
		});
		return(mainView);
	}

	@Override
	public String getTrackingTag() {
		return "RewritingTest";
	}
	
	/**
	 * A vertical block of a title row, a centered edit field with a hint and a centered
	 * description line; setText turns null into an empty string.
	 */
	private class ViewTestLayout extends LinearLayout
	{
		private EditText mEditText;
		
		ViewTestLayout(Context context, int viewTitle, int viewDescription, int editHint)
		{	
			super(context);			
			setOrientation(LinearLayout.VERTICAL);
			
			this.addView(createChildRow(getString(viewTitle), false));
			
			mEditText = new EditText(context);
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Activity.TEXT_SMALL_SIZE);
			mEditText.setHint(editHint);
			mEditText.setGravity(Gravity.CENTER);
			mEditText.setBackgroundResource(R.drawable.rounded_bg_default);
			this.addView(mEditText);
			
			TextView desc = new TextView(context);
			desc.setText(viewDescription);
			desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, Activity.TEXT_SMALL_SIZE);
			desc.setGravity(Gravity.CENTER);
			this.addView(desc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			this.setPadding(0, 10, 0, 20);
		}
		
		void setEditEnable(boolean enable)
		{
			mEditText.setEnabled(enable);
		}
		
		String getText()
		{
			return(mEditText.getText().toString());
		}
		
		void setText(String text)
		{
			mEditText.setText((text == null) ? "" : text);
		}
	}
}

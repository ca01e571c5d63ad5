/*
 * Builds a push-test screen for one account, whose id comes from the INTENT_EXTRA_ID extra. The
 * screen has a bold title with the account name, two tappable rows separated by invisible
 * separators, and a description footer. Both rows call Instance.Push.scheduleTest for that
 * account, the first with 0 and the second with 900.
 */
package cz.dorvezo.module.settings.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.ali.XML;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;

public class PushTestActivity extends SettingsBaseActivity {

	/**
	 * createMainView overwrites this value before any row exists, so the click handlers always
	 * read the id from the intent. If the extra is missing, getStringExtra returns null and that
	 * null replaces the empty default.
	 */
	private String mAccountId = "";

	@Override
	protected View createMainView() {
		mAccountId = getIntent().getStringExtra("INTENT_EXTRA_ID");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		addAccountTitleView(layout);
		LinearLayout immediate = addRowTitleView(layout, R.string.push_test_immediate);
		immediate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Instance.Push.scheduleTest(mAccountId, 0);
			}
		});

		LinearLayout delayed = addRowTitleView(layout, R.string.push_test_delayed);
		delayed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Instance.Push.scheduleTest(mAccountId, 900);
			}
		});

		layout.addView(mControlFactory.createTextViewFooter(getString(R.string.push_test_description)));
		return layout;
	}

	private void addAccountTitleView(LinearLayout parent) {
		XML account = Instance.Registration.findAccount(mAccountId);
		// If the account cannot be found, no title is added, but the two test rows are still built
		// below.
		if(account == null)
			return;
		String name = account.getChildValue("title");
		final TextView text = new TextView(this);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_LARGE_SIZE);
		text.setTypeface(text.getTypeface(), Typeface.BOLD);
		text.setTextColor(Color.BLACK);
		// An account with no title child shows an empty title.
		if(name == null)
			name = "";
		text.setText(name);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.bottomMargin = 15;
		
		parent.addView(text, p);
	}

	private LinearLayout addRowTitleView(LinearLayout parent, int titleResource) {
		LinearLayout topLevelView = new LinearLayout(this);
		topLevelView.setOrientation(LinearLayout.VERTICAL);
		
		// The row returned by createChildRow is the view that receives the click handler. The
		// wrapper only adds a separator under it.
		final LinearLayout child = createChildRow(getString(titleResource), true);
		topLevelView.addView(child);
		topLevelView.addView(mControlFactory.createSeparatorView());

		parent.addView(topLevelView);
		return child;
	}

	@Override
	public String getTrackingTag() {
		return "Push Test";
	}
}

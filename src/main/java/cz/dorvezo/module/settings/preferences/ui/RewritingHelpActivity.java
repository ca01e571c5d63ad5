/*
 * Shows rewriting help as one HTML-formatted text view. It picks the number-rewriting or the
 * address-book help text from the same boolean extra that the rule editor reads.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cz.dorvezo.gui.R;
import cz.dorvezo.module.settings.ui.SettingsBaseActivity;

public class RewritingHelpActivity extends SettingsBaseActivity {

    @Override
    protected View createMainView() {
        TextView mainView = new TextView(this);
        mainView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SMALL_SIZE);
        // The extra defaults to false, so without it the address-book help is shown.
        if(getIntent().getBooleanExtra("INTENT_EXTRA_IS_NUMBER_REWRITING", false)) {
            mainView.setText(Html.fromHtml(getString(R.string.number_rewriting_help_content)));
        } else {
            mainView.setText(Html.fromHtml(getString(R.string.address_book_help_content)));
        }
        return mainView;
    }

    @Override
    public String getTrackingTag() {
        return "RewritingHelp";
    }
}

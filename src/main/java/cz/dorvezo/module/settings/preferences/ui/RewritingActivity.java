/*
 * Shows an editable list of rewriting rules, loaded either from the serialized XML passed in the
 * launching intent or from the global rewriter or address-book matching store. The XML document is
 * kept in mRewriting and wrapped by an NRewriting that the list and the delete action use for
 * indexed access; the two fields are always replaced together. Adding and editing open
 * RewritingAddRuleActivity with the whole document serialized, and onActivityResult parses the
 * returned document back. For global settings every change is written to the store at once.
 * Otherwise the document is only handed back as the activity result in saveAndClose.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.dorvezo.ali.XML;
import cz.dorvezo.data.nrewrite.NRewriting;
import cz.dorvezo.data.nrewrite.Rule;
import cz.dorvezo.data.nrewrite.RuleAction;
import cz.dorvezo.data.nrewrite.RuleCondition;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.account.data.ListData;
import cz.dorvezo.module.settings.ui.SettingsBaseActivity;
import cz.dorvezo.module.settings.ui.components.FormTextView;
import cz.dorvezo.util.Util;

public class RewritingActivity extends SettingsBaseActivity implements View.OnClickListener {

    public static final String INTENT_EXTRA_REWRITING_DATA = "INTENT_EXTRA_REWRITING_DATA";
    public static final String INTENT_EXTRA_GLOBAL_SETTING = "INTENT_EXTRA_GLOBAL_SETTING";
    public static final String INTENT_EXTRA_IS_NUMBER_REWRITING = "INTENT_EXTRA_IS_NUMBER_REWRITING";

    // indexes into the rule description strings
    private static final int INDEX_STRING_CONDITIONS = 0;
    private static final int INDEX_STRING_ACTIONS = 1;

    // menu items
    private static final int MENU_DELETE = 0;

    /**
     * Container of rule rows; rows are created on demand and reused by index on each refresh,
     * never removed.
     */
    private LinearLayout mListViewRules = null;
    private Button mButtonAddRule;
    private View mTextViewNoRules = null;
    private CheckBox mConfirmAccountOverrideCheckBox = null;

    private LinearLayout mViewOverrideAlert = null;
    private LinearLayout mViewHelp = null;
    private LinearLayout mViewTest = null;

    /**
     * XML form of the rules, which is serialized for child screens and the result and saved for
     * global settings; mNRewriting must wrap this same document.
     */
    private XML mRewriting;
    private NRewriting mNRewriting = null;

    private boolean mIsGlobalSetting; // if false, account setting
    private boolean mIsNumberRewriting; // if false, address book matching rules

    /**
     * Needs the views built in createMainView to exist once super.onCreate returns, since
     * mViewTest and mViewOverrideAlert are used right after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String rewritingData = getIntent().getStringExtra(INTENT_EXTRA_REWRITING_DATA);

        // Without passed data, the two intent flags decide the source; with data, the screen
        // always edits per-account number rewriting from that data.
        if (TextUtils.isEmpty(rewritingData)) {
            mIsNumberRewriting = getIntent().getBooleanExtra(INTENT_EXTRA_IS_NUMBER_REWRITING, true);
            // assume global setting by default
            mIsGlobalSetting = getIntent().getBooleanExtra(INTENT_EXTRA_GLOBAL_SETTING, true);
        } else {
            mIsNumberRewriting = true;
            mIsGlobalSetting = false;
            mRewriting = XML.parse(rewritingData);
        }

        // visibility
        ((View) mViewTest.getParent()).setVisibility(View.GONE);
        mViewOverrideAlert.setVisibility(View.GONE);

        // Address-book matching wins over the global flag, so its rules are loaded even when
        // mIsGlobalSetting is true.
        if (!mIsNumberRewriting) {
            mRewriting = Instance.Contacts.NumberRewriting.getABMatchingRules(); // address book matching
        } else if (mIsGlobalSetting) {
            ((View) mViewTest.getParent()).setVisibility(View.VISIBLE);

            // global number rewriting.
            mRewriting = Instance.Contacts.NumberRewriting.getRewriterRules(null);
        }
        mNRewriting = new NRewriting(mRewriting);

        // listener
        mConfirmAccountOverrideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    @Override
    protected View createMainView() {
        LinearLayout mainView = new LinearLayout(this);
        mainView.setOrientation(LinearLayout.VERTICAL);

        mainView.addView(createRulesView());

        mViewHelp = addRowTitleView(mainView, R.string.number_rewriting_help);
        mViewTest = addRowTitleView(mainView, R.string.number_rewriting_test);

        // override alert view
        mConfirmAccountOverrideCheckBox = new CheckBox(this);
        LinearLayout rowCheckAlert = createToggleSwitchRow(getString(R.string.number_rewriting_override_alert), mConfirmAccountOverrideCheckBox);

        LinearLayout textFooter = mControlFactory.createTextFooter(getString(R.string.number_rewriting_override_alert_descr));

        mViewOverrideAlert = new LinearLayout(this);
        mViewOverrideAlert.setOrientation(LinearLayout.VERTICAL);
        mViewOverrideAlert.addView(mControlFactory.createSeparatorView());
        mViewOverrideAlert.addView(rowCheckAlert);
        mViewOverrideAlert.addView(textFooter);
        mainView.addView(mViewOverrideAlert);

        return mainView;
    }

    /**
     * Returns the clickable title row, not the wrapper, so onClick can compare the clicked view
     * against mViewHelp and mViewTest by identity.
     */
    private LinearLayout addRowTitleView(LinearLayout mainView, int titleId) {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);

        LinearLayout rowTitle = createChildRow(getString(titleId), true);
        rowTitle.setOnClickListener(this);

        view.addView(mControlFactory.createSeparatorView());
        view.addView(rowTitle);
        mainView.addView(view);
        return rowTitle;
    }

    private View createRulesView() {
        LinearLayout rulesView = new LinearLayout(this);
        rulesView.setOrientation(LinearLayout.VERTICAL);
        rulesView.setGravity(Gravity.CENTER);

        LinearLayout rowTitle = new LinearLayout(this);
        // The zero width with weight 1 lets the title take all space left over after the add
        // button.
        rowTitle.addView(createChildRow(getString(R.string.number_rewriting_rules), false), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        // add button
        mButtonAddRule = new Button(this);
        Util.processAddButton(mButtonAddRule);
        mButtonAddRule.setOnClickListener(this);
        rowTitle.addView(mButtonAddRule);
        rulesView.addView(rowTitle);

        mTextViewNoRules = mControlFactory.createTextFooter(getString(R.string.number_rewriting_rules_nothing));
        rulesView.addView(mTextViewNoRules);

        mListViewRules = new LinearLayout(this);
        mListViewRules.setOrientation(LinearLayout.VERTICAL);
        // The vertical padding is a fortieth of the screen height, e.g. 20 pixels above and below
        // on an 800 pixel screen.
        mListViewRules.setPadding(0, SCREEN_HEIGHT / 40, 0, SCREEN_HEIGHT / 40);
        rulesView.addView(mListViewRules);
        return rulesView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        // The rule index stored in the row's tag travels in the menu item's intent, because
        // onContextItemSelected receives only the item.
        menu.add(0, MENU_DELETE, 0, R.string.delete).setIntent(new Intent().putExtra("data", ((Integer) v.getTag(R.id.row_data)).intValue()));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE:
                // Falls back to index 0 if the extra is absent.
                int index = item.getIntent().getIntExtra("data", 0);
                mNRewriting.removeRuleAt(index);

                // global
                if (mIsGlobalSetting) {
                    saveGlobalRules(mNRewriting.getRules());
                }

                // Takes the document back from the wrapper so later serialization and saving
                // include the removal.
                mRewriting = mNRewriting.getRules();
                refreshListRules();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds one line for the conditions and one for the actions. For example, conditions of type
     * 1 with param "420" and type 3 with param "5" give "^420 AND =5". Two actions of types 3 and
     * 4 with param "00" give "_00,next". An empty list shows the empty string resource instead.
     */
    private void presentRule(ViewHolder holder, Rule rule) {
        final String[] ruleDescription = new String[] { "", "" };
        int count;

        count = rule.getConditions().size();
        if (count == 0) {
            ruleDescription[INDEX_STRING_CONDITIONS] = getString(R.string.empty);
        } else {
            for (int i = 0; i < count; i++) {
                ruleDescription[INDEX_STRING_CONDITIONS] += getRuleConditionString(rule.getConditions().get(i));
                // The separator goes only between items, never after the last one.
                if (count > 1 && i < count - 1) ruleDescription[INDEX_STRING_CONDITIONS] += " AND " ;
            }
        }

        count = rule.getActions().size();
        if (count == 0) {
            ruleDescription[INDEX_STRING_ACTIONS] = getString(R.string.empty);
        } else {
            for (int i = 0; i < count; i++) {
                ruleDescription[INDEX_STRING_ACTIONS] += getRuleActionString(rule.getActions().get(i));
                if (count > 1 && i < count - 1) ruleDescription[INDEX_STRING_ACTIONS] += "," ;
            }
        }
        holder.mTextCondition.setText(ruleDescription[INDEX_STRING_CONDITIONS]);
        holder.mTextAction.setText(ruleDescription[INDEX_STRING_ACTIONS]);
    }

    /**
     * Maps condition type codes 1 to 6 to a prefix symbol followed by the parameter, where a null
     * parameter counts as empty. A null condition or any other type code gives an empty string.
     */
    private String getRuleConditionString(RuleCondition condition) {
        String string = "";
        if (condition != null) {
            String param = (condition.getParam() != null) ? condition.getParam() : "";
            switch (condition.getType()) {
                case 1:
                    string = "^" + param;
                    break;
                case 2:
                    string = "!^" + param;
                    break;
                case 3:
                    string = "=" + param;
                    break;
                case 4:
                    string = "==" + param;
                    break;
                case 5:
                    string = "<" + param;
                    break;
                case 6:
                    string = ">" + param;
                    break;
            }
        }
        return string;
    }

    /**
     * Type 2 puts the parameter before "_" and type 3 after it. Types 4 and 5 ignore the
     * parameter. A null action or any unlisted type code gives an empty string.
     */
    private String getRuleActionString(RuleAction action) {
        String string = "";
        if (action != null) {
            String param = (action.getParam() != null) ? action.getParam() : "";
            switch (action.getType()) {
                case 1:
                    string = "~" + param;
                    break;
                case 2:
                    string = param + "_";
                    break;
                case 3:
                    string = "_" + param;
                    break;
                case 4:
                    string = "next";
                    break;
                case 5:
                    string = "dial-out";
                    break;
            }
        }
        return string;
    }

    /**
     * Rows beyond the current rule count stay hidden rather than removed. With no rules only the
     * placeholder text shows.
     */
    private void refreshListRules() {
        // hide all rows first
        for (int i = 0; i < mListViewRules.getChildCount(); i++) {
            View view = mListViewRules.getChildAt(i);
            view.setVisibility(View.GONE);
        }

        int count = mNRewriting.getRuleCount();
        if (count == 0) {
            mTextViewNoRules.setVisibility(View.VISIBLE);
            return;
        }

        mTextViewNoRules.setVisibility(View.GONE);

        // create or use existing
        int startIndex = -1;
        int endIndex = -1;
        // Row i always presents rule i, so a row's tag index equals the rule's index in
        // mNRewriting.
        for (int i = 0; i < count; i++) {
            View row = mListViewRules.getChildAt(i);

            ViewHolder holder;
            if (row == null) {
                holder = new ViewHolder();
                row = createRuleRowView(holder);

                mListViewRules.addView(row);
            } else {
                holder = (ViewHolder) row.getTag(R.id.row_view_holder);
                row.setVisibility(View.VISIBLE);
            }

            // The first row keeps its background until after the loop; every later row is first
            // set to the square background. Then the last of them is given rounded bottom corners.
            if (startIndex == -1) {
                startIndex = i;
            } else {
                row.setBackgroundResource(R.drawable.no_rounded_bg);
                endIndex = i;
            }

            // present data
            Rule rule = mNRewriting.getRuleAt(i);
            presentRule(holder, rule);

            row.setTag(R.id.row_data, i);
            // A fresh listener is set on every refresh. It reads the index from the tag at click
            // time, and passes it as "edit_rule" together with the current document.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RewritingActivity.this, RewritingAddRuleActivity.class);
                    intent.putExtra(INTENT_EXTRA_REWRITING_DATA, mRewriting.toString());
                    intent.putExtra(INTENT_EXTRA_IS_NUMBER_REWRITING, mIsNumberRewriting);
                    intent.putExtra(INTENT_EXTRA_GLOBAL_SETTING, mIsGlobalSetting);
                    intent.putExtra("INTENT_EXTRA_TITLE", getString(R.string.number_rewriting_rules_title));
                    intent.putExtra("edit_rule", ((Integer)v.getTag(R.id.row_data)).intValue());
                    startActivityForResult(intent, 0);
                }
            });
            row.setOnCreateContextMenuListener(this);
        }

        // update
        if (startIndex != -1) {
            if (endIndex == -1) {
                mListViewRules.getChildAt(startIndex).setBackgroundResource(R.drawable.rounded_bg);
            } else {
                mListViewRules.getChildAt(startIndex).setBackgroundResource(R.drawable.top_rounded_bg);
                mListViewRules.getChildAt(endIndex).setBackgroundResource(R.drawable.bottom_rounded_bg);
            }
        }
    }

    /**
     * Lays out the condition text on the left and the action text right-aligned in the remaining
     * width, followed by an image slot. The holder is stored in the row's tag so refreshListRules
     * can reuse the row without rebuilding it.
     */
    private View createRuleRowView(ViewHolder holder) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER);
        row.setPadding(10, 3, 10, 3);

        LinearLayout daysLayout = new LinearLayout(this);
        holder.mTextCondition = createRuleTextView();
        daysLayout.addView(holder.mTextCondition);
        holder.mTextAction = createRuleTextView();
        holder.mTextAction.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        holder.mTextAction.setTextColor(Color.parseColor("#06948f"));
        daysLayout.addView(holder.mTextAction, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(daysLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        row.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.getRowImageSize()));

        row.setTag(R.id.row_view_holder, holder);

        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ROW_HEIGHT));

        return row;
    }

    /**
     * Single line with an end ellipsis, so long rule descriptions are cut off instead of growing
     * the fixed-height row.
     */
    private FormTextView createRuleTextView() {
        FormTextView textView = new FormTextView(this);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

        textView.setPadding(0, 0, 5, 0);

        return textView;
    }

    /**
     * Returns true as soon as any enabled account's own rewriting settings report override dial.
     * Account screens never show the alert.
     */
    private boolean doShowOverrideDialAlert() {
        // only for global setting.
        if (!mIsGlobalSetting) {
            return false;
        }

        for (ListData ld : Util.getEnabledAccounts()) {
            XML accountData = Instance.Registration.findAccount(ld.mId);
            // Each account's "rewriting" child is wrapped in a new NRewriting only to query that
            // flag; nothing is written back.
            final XML rewritingXML = accountData.getChild("rewriting");
            NRewriting nrw = new NRewriting(rewritingXML);
            if (nrw.isOverrideDial()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshing here also covers the return from the rule editor, because onActivityResult runs
     * before onResume and has already replaced the rules.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshListRules();
        mViewOverrideAlert.setVisibility(doShowOverrideDialAlert() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void saveAndClose() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_REWRITING_DATA, mRewriting.toString());
        setResult(RESULT_OK, intent);

        // global
        if (mIsGlobalSetting) {
            saveGlobalRules(mRewriting);
        }
        super.saveAndClose();
    }

    /**
     * The number-rewriting store is written with a null first argument, matching how onCreate
     * reads the global rules.
     */
    private void saveGlobalRules(XML rules) {
        if (mIsNumberRewriting) {
            Instance.Contacts.NumberRewriting.setRewriterRules(null, rules);
        } else {
            Instance.Contacts.NumberRewriting.setABMatchingRules(rules); // address book matching
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without data leaves the rules untouched.
        if (resultCode != RESULT_OK || data == null) return;

        // The request code is not checked, so any OK result with data replaces both the document
        // and its wrapper.
        mRewriting = XML.parse(data.getStringExtra(INTENT_EXTRA_REWRITING_DATA));
        mNRewriting = new NRewriting(mRewriting);

        // global
        if (mIsGlobalSetting) {
            saveGlobalRules(mRewriting);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mViewHelp) {
            Intent intent = new Intent(this, RewritingHelpActivity.class);
            intent.putExtra(INTENT_EXTRA_IS_NUMBER_REWRITING, mIsNumberRewriting);
            intent.putExtra("INTENT_EXTRA_TITLE", getString(R.string.number_rewriting_help_title));
            startActivity(intent);
        } else if (v == mViewTest) {
            Intent intent = new Intent(this, RewritingTestActivity.class);
            intent.putExtra("INTENT_EXTRA_TITLE", getString(R.string.number_rewriting_test_title));
            startActivityForResult(intent, 0);
        } else if (v == mButtonAddRule) {
            // open rule edit screen
            Intent intent = new Intent(this, RewritingAddRuleActivity.class);
            // Unlike a row click, no "edit_rule" index is passed here.
            intent.putExtra(INTENT_EXTRA_REWRITING_DATA, mRewriting.toString());
            intent.putExtra(INTENT_EXTRA_IS_NUMBER_REWRITING, mIsNumberRewriting);
            intent.putExtra(INTENT_EXTRA_GLOBAL_SETTING, mIsGlobalSetting);
            intent.putExtra("INTENT_EXTRA_TITLE", getString(R.string.number_rewriting_rules_title));
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Holds a row's two text views so reused rows can be refilled without searching the view tree.
     */
    private static class ViewHolder {
        FormTextView mTextCondition = null;
        FormTextView mTextAction = null;
    }

    @Override
    public String getTrackingTag() {
        return "Rewriting";
    }
}

/*
 * Edits one rewriting rule made of conditions and actions, taken from an NRewriting built from the
 * serialized data in the intent. Each condition or action type has one fixed row in the form:
 * adding an item reveals and fills its row, and deleting it hides the row again. The add buttons
 * open picker dialogs, and these only offer the types the current rule still allows. Long-pressing
 * a row records its type, and the context menu's delete then removes the first matching item.
 * Saving copies each row's text into its item, appends the rule when it is new, and returns every
 * rule serialized as the activity result.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.data.nrewrite.NRewriting;
import cz.dorvezo.data.nrewrite.Rule;
import cz.dorvezo.data.nrewrite.RuleAction;
import cz.dorvezo.data.nrewrite.RuleCondition;
import cz.dorvezo.gui.R;
import cz.dorvezo.module.settings.ui.SettingBaseXmlFormActivity;
import cz.dorvezo.util.Util;

public class RewritingAddRuleActivity  extends SettingBaseXmlFormActivity{

    /**
     * Sentinel with two uses: as a hint id it means the row has no parameter, so its field is
     * hidden, and as mSelectedToDeleteType it means no row is selected.
     */
    private final static int NO_PARAM = -1;

    /**
     * Same values as View.VISIBLE (0) and View.GONE (8), so they can be compared with
     * getVisibility() and passed to setVisibility.
     */
    private final static int VISIBLE = 0;
    private final static int GONE = 8;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog to choose which picker to build.
     */
    private final static int DIALOG_SHOW_CONDITIONS = 100;
    private final static int DIALOG_SHOW_ACTIONS = 200;

    /**
     * Read from the intent. They are only used to decide whether the dial-out account override
     * action can be offered.
     */
    private boolean mIsNumberRewriting;
    private boolean mIsGlobalSetting;

    private Button mButtonAddCondition;
    private Button mButtonAddAction;

    private View mTextNoConditions;
    private View mTextNoActions;

    private LinearLayout mListConditionsView;
    private LinearLayout mListActionsView;

    /**
     * Inflated once in onCreate and reused as the content of the picker dialogs;
     * prepareShowConditionsDialog and prepareShowActionDialog toggle entries inside these same
     * views before each showing.
     */
    private View mConditionsDialogView;
    private View mActionsDialogView;

    /**
     * The group of prefix entries (types 1–3) and the group of length entries (types 4–6) in the
     * conditions picker, hidden or shown as whole groups.
     */
    private View mConditionsPrefix;
    private View mConditionsLength;

    private NRewriting mNRewriting;
    private Rule mRule;

    /**
     * Delete target set by the row long-click listeners and used by onContextItemSelected. The
     * type is enough to pick a row because each type has exactly one row. The two flags say which
     * list the type belongs to, because condition and action types share the numbers 1–5.
     */
    private int mSelectedToDeleteType = NO_PARAM;
    private boolean mConditionIsSelectedToDeleted = false;
    private boolean mActionIsSelectedToDeleted = false;

    /**
     * True when the intent named an existing rule; saveAndClose then does not append the rule
     * again.
     */
    private boolean mModeEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The defaults are false and true, so without these extras the override action is never
        // offered.
        mIsNumberRewriting = getIntent().getBooleanExtra("INTENT_EXTRA_IS_NUMBER_REWRITING", false);
        mIsGlobalSetting = getIntent().getBooleanExtra("INTENT_EXTRA_GLOBAL_SETTING", true);

        mButtonAddCondition = (Button)findViewById(R.id.add_conditions);
        mButtonAddAction = (Button)findViewById(R.id.add_actions);

        Util.processAddButton(mButtonAddCondition);
        Util.processAddButton(mButtonAddAction);

        mTextNoConditions = findViewById(R.id.no_conditions);
        mTextNoActions = findViewById(R.id.no_actions);

        mListConditionsView = (LinearLayout)findViewById(R.id.list_conditions);
        mListActionsView = (LinearLayout)findViewById(R.id.list_actions);

        // Inflated with no parent so they can be attached later as dialog content.
        mConditionsDialogView = this.getLayoutInflater().inflate(R.layout.rewriting_conditions_dialog, null);
        mActionsDialogView = this.getLayoutInflater().inflate(R.layout.rewriting_actions_dialog, null);

        mConditionsPrefix = mConditionsDialogView.findViewById(R.id.condition_prefix);
        mConditionsLength = mConditionsDialogView.findViewById(R.id.condition_length);

        mButtonAddCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Managed dialogs are built by onCreateDialog only on first use and then reused,
                // so the entries must be filtered against the current rule before every
                // showDialog.
                prepareShowConditionsDialog();
                showDialog(DIALOG_SHOW_CONDITIONS);
            }
        });

        mButtonAddAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                prepareShowActionDialog();
                showDialog(DIALOG_SHOW_ACTIONS);
            }
        });

        // All rules travel as one string extra; saveAndClose sends the updated set back under the
        // same key.
        mNRewriting = new NRewriting(getIntent().getStringExtra("INTENT_EXTRA_REWRITING_DATA"));

        // An index of -1 (also the default) means a new, empty rule is created instead of editing
        // an existing one.
        int ruleIndex = getIntent().getIntExtra("edit_rule", -1);
        mModeEdit = ruleIndex != -1;

        if(!mModeEdit) {
            mRule = new Rule();
        } else {
            mRule = mNRewriting.getRuleAt(ruleIndex);
            // Must run after the views and buttons above are looked up, because adding rows
            // updates the empty-state texts, backgrounds and add buttons.
            bindExistedRule();
        }

    }

    @Override
    protected View createMainView() {
        // This form layout holds one fixed row per condition and action type, and those rows are
        // looked up by id throughout.
        final View result = this.getLayoutInflater().inflate(R.layout.rewriting_edit_rule, null);
        applySettingStyle(result);
        return result;
    }

    /**
     * Reveals the row of each stored condition and action, in the rule's order.
     */
    private void bindExistedRule() {
        for(RuleCondition c:mRule.getConditions()) {
            addConditionView(c);
        }

        for(RuleAction a:mRule.getActions()) {
            addActionView(a);
        }
    }

    /**
     * Maps the condition type to its row, fills the label, parameter and hint, and shows the row.
     * For example, type 4 binds the length_equals row with the length hint. An unknown type shows
     * no row, but styling and the add-button check still run. Callers add the condition to mRule
     * first, so the size check below sees it.
     */
    protected void addConditionView(final RuleCondition condition) {
        View vResult = null;
        switch (condition.getType()) {
            case 1:
                vResult =  findViewById(R.id.start_with);
                bindRuleItemView(vResult, R.string.condition_starts_with, condition.getParam(), R.string.prefix);
                break;
            case 2:
                vResult = findViewById(R.id.does_not_start_with);
                bindRuleItemView(vResult, R.string.condition_does_not_start_with, condition.getParam(), R.string.prefix);
                break;
            case 3:
                vResult = findViewById(R.id.equals);
                bindRuleItemView(vResult, R.string.condition_equals, condition.getParam(), R.string.number_equal);
                break;
            case 4:
                vResult = findViewById(R.id.length_equals);
                bindRuleItemView(vResult, R.string.condition_length_equals, condition.getParam(), R.string.length);
                break;
            case 5:
                vResult = findViewById(R.id.shorter_than);
                bindRuleItemView(vResult, R.string.condition_shorter_than, condition.getParam(), R.string.length);
                break;
            case 6:
                vResult = findViewById(R.id.longer_than);
                bindRuleItemView(vResult, R.string.condition_longer_than, condition.getParam(), R.string.length);
                break;
        }
        if(vResult != null) {
            vResult.setVisibility(VISIBLE);
            // Returning false leaves the long click unhandled, so the context menu registered just
            // below still opens with the selection already recorded.
            vResult.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    mSelectedToDeleteType = condition.getType();
                    mConditionIsSelectedToDeleted = true;
                    mActionIsSelectedToDeleted = false;
                    return false;
                }
            });
            vResult.setOnCreateContextMenuListener(this);
        }
        fillConditionsBackground();
        if(mRule.getConditions().size() > 0) {
            mTextNoConditions.setVisibility(View.GONE);
        }
        // Recomputed after each change so the add button disappears once the picker would have
        // nothing left to offer.
        checkDisableAddConditionButton();
    }

    /**
     * Hides the row of a condition type that the caller has already removed from mRule. This order
     * is why a size of zero reliably brings back the empty text.
     */
    private void removeConditionView(int type) {
        View view = null;
        switch (type) {
            case 1:
                view = findViewById(R.id.start_with);
                break;
            case 2:
                view = findViewById(R.id.does_not_start_with);
                break;
            case 3:
                view = findViewById(R.id.equals);
                break;
            case 4:
                view = findViewById(R.id.length_equals);
                break;
            case 5:
                view = findViewById(R.id.shorter_than);
                break;
            case 6:
                view = findViewById(R.id.longer_than);
                break;
        }
        if(view != null) {
            view.setVisibility(GONE);
            fillConditionsBackground();
        }
        if(mRule.getConditions().size() == 0) {
            mTextNoConditions.setVisibility(View.VISIBLE);
        }
        checkDisableAddConditionButton();
    }

    /**
     * Restyles the visible rows as one rounded group. A lone visible row is fully rounded;
     * otherwise the first row gets a rounded top, the last a rounded bottom, and the rows between
     * stay square. For example, with visible children at indices 0, 2 and 5, index 0 becomes
     * top-rounded, 2 square and 5 bottom-rounded. Hidden children keep whatever background they
     * last had. Padding is reset on every child on each pass.
     */
    private void fillConditionsBackground() {
        View item;
        int count = mListConditionsView.getChildCount();
        int firstItem = -1;
        int lastItem = -1;
        for(int i=0; i<count; i++) {
            item = mListConditionsView.getChildAt(i);
            item.setPadding(10, 3, 10, 3);
            if(item.getVisibility() == VISIBLE) {
                if(firstItem == -1) {
                    firstItem = i;
                } else {
                    item.setBackgroundResource(R.drawable.no_rounded_bg);
                    lastItem = i;
                }
            }
        }

        // firstItem stays -1 when no row is visible; then no background is changed.
        if(firstItem != -1) {
            if(lastItem == -1) {
                mListConditionsView.getChildAt(firstItem).setBackgroundResource(R.drawable.rounded_bg);
            } else {
                mListConditionsView.getChildAt(firstItem).setBackgroundResource(R.drawable.top_rounded_bg);
                mListConditionsView.getChildAt(lastItem).setBackgroundResource(R.drawable.bottom_rounded_bg);
            }
        }
    }

    /**
     * Hides the add button when the picker would be empty. That happens when a prefix-type
     * condition (1–3) exists and either length-equals (4) exists or both shorter-than (5) and
     * longer-than (6) exist. For {1,5} the button stays, because longer-than can still be added;
     * for {1,4} it is hidden. Here prefix means that prefix types are still available.
     */
    private void checkDisableAddConditionButton() {
        boolean prefix = true;
        boolean length = false;
        boolean shorter = false;
        boolean longer = false;

        for(RuleCondition c:mRule.getConditions()) {
            switch (c.getType()) {
                case 1:
                    prefix = false;
                    break;
                case 2:
                    prefix = false;
                    break;
                case 3:
                    prefix = false;
                    break;
                case 4:
                    length = true;
                    break;
                case 5:
                    shorter = true;
                    break;
                case 6:
                    longer = true;
                    break;
            }
        }

        if(!prefix && (length || (shorter && longer))) {
            // INVISIBLE rather than GONE, so the button keeps its space in the layout.
            mButtonAddCondition.setVisibility(View.INVISIBLE);
        } else {
            mButtonAddCondition.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as addConditionView for actions. Types 4 and 5 pass NO_PARAM as the hint, so
     * their rows show only a label. Here the backgrounds are redrawn only when a row was found.
     */
    protected void addActionView(final RuleAction action) {
        View vResult = null;
        switch (action.getType()) {
            case 1:
                vResult = findViewById(R.id.replace_with);
                bindRuleItemView(vResult, R.string.action_replace_with, action.getParam(), R.string.prefix);
                break;
            case 2:
                vResult =  findViewById(R.id.prepend);
                bindRuleItemView(vResult, R.string.action_prepend, action.getParam(), R.string.prefix);
                break;
            case 3:
                vResult = findViewById(R.id.append);
                bindRuleItemView(vResult, R.string.action_append, action.getParam(), R.string.suffix);
                break;
            case 4:
                vResult = findViewById(R.id.try_others);
                bindRuleItemView(vResult, R.string.action_try_others, action.getParam(), NO_PARAM);
                break;
            case 5:
                vResult = findViewById(R.id.override_dial_out_account);
                bindRuleItemView(vResult, R.string.action_override_dial_out_account, action.getParam(), NO_PARAM);
                break;
        }
        if(vResult != null) {
            vResult.setVisibility(VISIBLE);
            vResult.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    mSelectedToDeleteType = action.getType();
                    mActionIsSelectedToDeleted = true;
                    mConditionIsSelectedToDeleted = false;
                    return false;
                }
            });
            vResult.setOnCreateContextMenuListener(this);
            fillActionsBackground();
        }
        if(mRule.getActions().size() > 0) {
            mTextNoActions.setVisibility(View.GONE);
        }
        checkDisableAddActionButton();
    }

    /**
     * Action counterpart of removeConditionView, with the same order: the item is already gone
     * from mRule.
     */
    private void removeActionView(int type) {
        View view = null;
        switch (type) {
            case 1:
                view = findViewById(R.id.replace_with);
                break;
            case 2:
                view = findViewById(R.id.prepend);
                break;
            case 3:
                view = findViewById(R.id.append);
                break;
            case 4:
                view = findViewById(R.id.try_others);
                break;
            case 5:
                view = findViewById(R.id.override_dial_out_account);
                break;
        }
        if(view != null) {
            view.setVisibility(GONE);
            fillActionsBackground();
        }
        if(mRule.getActions().size() == 0) {
            mTextNoActions.setVisibility(View.VISIBLE);
        }
        checkDisableAddActionButton();
    }

    /**
     * Same grouping scheme as fillConditionsBackground, applied to the action rows.
     */
    private void fillActionsBackground() {
        View item;
        int count = mListActionsView.getChildCount();
        int firstItem = -1;
        int lastItem = -1;
        for(int i=0; i<count; i++) {
            item = mListActionsView.getChildAt(i);
            item.setPadding(10, 3, 10, 3);
            if(item.getVisibility() == VISIBLE) {
                if(firstItem == -1) {
                    firstItem = i;
                } else {
                    item.setBackgroundResource(R.drawable.no_rounded_bg);
                    lastItem = i;
                }
            }
        }

        if(firstItem != -1) {
            if(lastItem == -1) {
                mListActionsView.getChildAt(firstItem).setBackgroundResource(R.drawable.rounded_bg);
            } else {
                mListActionsView.getChildAt(firstItem).setBackgroundResource(R.drawable.top_rounded_bg);
                mListActionsView.getChildAt(lastItem).setBackgroundResource(R.drawable.bottom_rounded_bg);
            }
        }
    }

    /**
     * Hides the add button once prepend, append, try-others and override are all present and
     * replace-with cannot be offered. Replace-with cannot be offered when there is no prefix-type
     * condition or when it is already present. For example, actions {2,3,4,5} with only a length
     * condition give prefixRule false, and the button is hidden.
     */
    private void checkDisableAddActionButton() {
        boolean replaceWith = false;
        boolean prepend = false;
        boolean append = false;
        boolean tryOthers = false;
        boolean overrideDial = false;

        for(RuleAction a:mRule.getActions()) {
            switch (a.getType()) {
                case 1:
                    replaceWith = true;
                    break;
                case 2:
                    prepend = true;
                    break;
                case 3:
                    append = true;
                    break;
                case 4:
                    tryOthers = true;
                    break;
                case 5:
                    overrideDial = true;
                    break;
            }
        }

        // True when any condition is of type 1, 2 or 3. Replace-with is only offered for such
        // rules.
        boolean prefixRule = false;
        for(RuleCondition c:mRule.getConditions()) {
            switch (c.getType()) {
                case 1:
                    prefixRule = true;
                    break;
                case 2:
                    prefixRule = true;
                    break;
                case 3:
                    prefixRule = true;
                    break;
            }
        }

        if(!(prefixRule && !replaceWith) && prepend && append && tryOthers && overrideDial) {
            mButtonAddAction.setVisibility(View.INVISIBLE);
        } else {
            mButtonAddAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the row height and text sizes, the type label, and the parameter field. An empty or
     * null param clears the field, shows the hint and focuses it, so a newly picked item is ready
     * for typing. TextUtils.isEmpty treats null as empty.
     */
    private void bindRuleItemView(View view, int iType, String param, int iHint) {
        final ViewGroup.LayoutParams layout = view.getLayoutParams();
        layout.height = ROW_HEIGHT;
        final TextView tvType = (TextView)view.findViewById(R.id.type);
        tvType.setText(iType);
        tvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MEDIUM_SIZE);
        final EditText eParam = (EditText)view.findViewById(R.id.param);
        eParam.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MEDIUM_SIZE);
        // Rows without a parameter hide the field, and any param value passed in is ignored.
        if(iHint == NO_PARAM) {
            eParam.setVisibility(View.GONE);
        } else {
            if(TextUtils.isEmpty(param)) {
                eParam.setText("");
                eParam.setHint(iHint);
                eParam.requestFocus();
            } else {
                eParam.setText(param);
            }
        }
    }

    /**
     * Every registered row gets the same delete menu. Which item it targets comes from the state
     * stored by the long-click listener that fired just before.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.number_rewriting, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * On delete, finds the first item of the selected type in the flagged list, removes it from
     * mRule, then hides its row. Both flags are cleared and the type is reset to NO_PARAM, so a
     * later menu without a long click deletes nothing. Other menu ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_nrewrite_delete) {
            if(mConditionIsSelectedToDeleted) {
                RuleCondition condition = null;
                for(RuleCondition c:mRule.getConditions()) {
                    if(c.getType() == mSelectedToDeleteType) {
                        condition = c;
                        break;
                    }
                }
                if(condition != null) {
                    // Removing from mRule before hiding the row lets removeConditionView see the
                    // new count when it restores the empty text and the add button.
                    mRule.getConditions().remove(condition);
                    removeConditionView(condition.getType());
                }
                mConditionIsSelectedToDeleted = false;
            }
            if(mActionIsSelectedToDeleted) {
                RuleAction action = null;
                for(RuleAction a:mRule.getActions()) {
                    if(a.getType() == mSelectedToDeleteType) {
                        action = a;
                        break;
                    }
                }
                if(action != null) {
                    mRule.getActions().remove(action);
                    removeActionView(action.getType());
                }
                mActionIsSelectedToDeleted = false;
            }
            mSelectedToDeleteType = NO_PARAM;
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Filters the conditions picker. Any one of types 1–3 hides the whole prefix group.
     * Length-equals hides the whole length group, and either shorter or longer hides length-equals
     * while shorter and longer can coexist. For example, conditions {5} leave the prefix group and
     * longer-than visible and hide shorter-than and length-equals.
     */
    public void prepareShowConditionsDialog() {
        boolean prefix = true;
        boolean length = false;
        boolean shorter = false;
        boolean longer = false;

        for(RuleCondition c:mRule.getConditions()) {
            switch (c.getType()) {
                case 1:
                    prefix = false;
                    break;
                case 2:
                    prefix = false;
                    break;
                case 3:
                    prefix = false;
                    break;
                case 4:
                    length = true;
                    break;
                case 5:
                    shorter = true;
                    break;
                case 6:
                    longer = true;
                    break;
            }
        }
        if(prefix) {
            mConditionsPrefix.setVisibility(VISIBLE);
        } else {
            mConditionsPrefix.setVisibility(GONE);
        }

        if(length) {
            mConditionsLength.setVisibility(GONE);
        } else {
            mConditionsLength.setVisibility(VISIBLE);
        }

        // Each entry sits inside a parent layout, and hiding the parent removes the whole entry
        // from the dialog.
        View vLayoutLength = (View)mConditionsLength.findViewById(R.id.shorter_than).getParent();
        View vLayoutLengthEquals = (View)mConditionsLength.findViewById(R.id.length_equals).getParent();
        View vLayoutLonger = (View)mConditionsLength.findViewById(R.id.longer_than).getParent();

        if(shorter) {
            vLayoutLength.setVisibility(View.GONE);
        } else {
            vLayoutLength.setVisibility(View.VISIBLE);
        }

        if(longer) {
            vLayoutLonger.setVisibility(View.GONE);
        } else {
            vLayoutLonger.setVisibility(View.VISIBLE);
        }

        if(shorter || longer) {
            vLayoutLengthEquals.setVisibility(View.GONE);
        } else {
            vLayoutLengthEquals.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters the actions picker against the actions already in the rule. Each of prepend, append
     * and try-others is offered once. Replace-with is offered only for a rule with a prefix-type
     * condition that has no replace-with yet. For example, with condition {2} and no actions,
     * replace-with is visible; with only condition {4}, it is hidden.
     */
    public void prepareShowActionDialog() {
        boolean replaceWith = false;
        boolean prepend = false;
        boolean append = false;
        boolean tryOthers = false;
        boolean overrideDial = false;
        for(RuleAction a:mRule.getActions()) {
            switch (a.getType()) {
                case 1:
                    replaceWith = true;
                    break;
                case 2:
                    prepend = true;
                    break;
                case 3:
                    append = true;
                    break;
                case 4:
                    tryOthers = true;
                    break;
                case 5:
                    overrideDial = true;
                    break;
            }
        }

        // The parent layouts wrap each entry, so hiding them removes the entry completely.
        View vLayoutReplaceWith = (View)mActionsDialogView.findViewById(R.id.replace_with).getParent();
        View vLayoutPrepend = (View)mActionsDialogView.findViewById(R.id.prepend).getParent();
        View vLayoutAppend = (View)mActionsDialogView.findViewById(R.id.append).getParent();
        View vLayoutTryOthers = (View)mActionsDialogView.findViewById(R.id.try_others).getParent();
        View vOverrideDial = (View)mActionsDialogView.findViewById(R.id.override_dial_out_account).getParent();


        boolean prefixRule = false;
        for(RuleCondition c:mRule.getConditions()) {
            switch (c.getType()) {
                case 1:
                    prefixRule = true;
                    break;
                case 2:
                    prefixRule = true;
                    break;
                case 3:
                    prefixRule = true;
                    break;
            }
        }


        if(prefixRule && !replaceWith) {
            vLayoutReplaceWith.setVisibility(View.VISIBLE);
        } else {
            vLayoutReplaceWith.setVisibility(View.GONE);
        }

        if(prepend) {
            vLayoutPrepend.setVisibility(View.GONE);
        } else {
            vLayoutPrepend.setVisibility(View.VISIBLE);
        }

        if(append) {
            vLayoutAppend.setVisibility(View.GONE);
        } else {
            vLayoutAppend.setVisibility(View.VISIBLE);
        }

        if(tryOthers) {
            vLayoutTryOthers.setVisibility(View.GONE);
        } else {
            vLayoutTryOthers.setVisibility(View.VISIBLE);
        }

        // Dial-out account override is offered only for number rewriting outside the global setting
        if(mIsNumberRewriting && !mIsGlobalSetting && !overrideDial) {
            vOverrideDial.setVisibility(View.VISIBLE);
        } else {
            vOverrideDial.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a picker the first time its id is shown. The title is created empty and its text set
     * per dialog. Each entry's type number must match the numbers used in addConditionView,
     * addActionView and saveAndClose.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        TextView title = Util.createDialogTitle(this, "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title);
        switch (id) {
            case DIALOG_SHOW_CONDITIONS:
                title.setText(R.string.condition_type);
                builder.setView(mConditionsDialogView);
                AlertDialog dialogConditions = builder.create();
                processButtonDialog(dialogConditions, mConditionsDialogView, R.id.start_with, false, 1);
                processButtonDialog(dialogConditions, mConditionsDialogView, R.id.does_not_start_with, false, 2);
                processButtonDialog(dialogConditions, mConditionsDialogView, R.id.equals, false, 3);
                processButtonDialog(dialogConditions, mConditionsDialogView, R.id.length_equals, false, 4);
                processButtonDialog(dialogConditions, mConditionsDialogView, R.id.shorter_than, false, 5);
                processButtonDialog(dialogConditions, mConditionsDialogView, R.id.longer_than, false, 6);
                return dialogConditions;
            case DIALOG_SHOW_ACTIONS:
                title.setText(R.string.action_type);
                builder.setView(mActionsDialogView);
                AlertDialog dialogActions = builder.create();
                processButtonDialog(dialogActions, mActionsDialogView, R.id.replace_with, true, 1);
                processButtonDialog(dialogActions, mActionsDialogView, R.id.prepend, true, 2);
                processButtonDialog(dialogActions, mActionsDialogView, R.id.append, true, 3);
                processButtonDialog(dialogActions, mActionsDialogView, R.id.try_others, true, 4);
                processButtonDialog(dialogActions, mActionsDialogView, R.id.override_dial_out_account, true, 5);
                return dialogActions;
        }
        // Ids other than the two picker ids are handled by the superclass.
        return super.onCreateDialog(id);
    }

    /**
     * Wires one picker entry. A click dismisses the dialog, creates an item of ruleType with no
     * parameter, appends it to mRule and then reveals its row. Appending first matters because the
     * add-view methods read the rule's sizes and types.
     */
    private void processButtonDialog(final AlertDialog dialog, View dialogView, int buttonId, final boolean isAction, final int ruleType) {
        Button button = (Button)dialogView.findViewById(buttonId);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SMALL_SIZE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(isAction) {
                    RuleAction ra = new RuleAction();
                    ra.setType(ruleType);
                    mRule.getActions().add(ra);
                    addActionView(ra);
                } else {
                    RuleCondition rc = new RuleCondition();
                    rc.setType(ruleType);
                    mRule.getConditions().add(rc);
                    addConditionView(rc);
                }
            }
        });
    }

    /**
     * The parameter text lives only in the row fields until now, so it is copied into every
     * condition and action before the rules are serialized. Empty text is stored as an empty
     * string.
     */
    @Override
    protected void saveAndClose() {
        String param;
        View view;
        for(RuleCondition c:mRule.getConditions()) {
            view = null;
            switch (c.getType()) {
                case 1:
                    view = findViewById(R.id.start_with);
                    break;
                case 2:
                    view = findViewById(R.id.does_not_start_with);
                    break;
                case 3:
                    view = findViewById(R.id.equals);
                    break;
                case 4:
                    view = findViewById(R.id.length_equals);
                    break;
                case 5:
                    view = findViewById(R.id.shorter_than);
                    break;
                case 6:
                    view = findViewById(R.id.longer_than);
                    break;
            }
            if(view != null) {
                param = ((EditText)view.findViewById(R.id.param)).getText().toString();
                if(TextUtils.isEmpty(param)) {
                    param = "";
                }
                c.setParam(param);
            }
        }

        // The case order differs from the conditions loop, but each action type maps to the same
        // row as in addActionView. Rows 4 and 5 hide their field, yet it is still read here.
        for(RuleAction a:mRule.getActions()) {
            view = null;
            switch (a.getType()) {
                case 3:
                    view = findViewById(R.id.append);
                    break;
                case 2:
                    view = findViewById(R.id.prepend);
                    break;
                case 1:
                    view = findViewById(R.id.replace_with);
                    break;
                case 4:
                    view = findViewById(R.id.try_others);
                    break;
                case 5:
                    view = findViewById(R.id.override_dial_out_account);
                    break;
            }
            if(view != null) {
                param = ((EditText)view.findViewById(R.id.param)).getText().toString();
                if(TextUtils.isEmpty(param)) {
                    param = "";
                }
                a.setParam(param);
            }
        }


        // A rule in edit mode came from getRuleAt and is not appended a second time.
        if(!mModeEdit && (mNRewriting != null)) {
            mNRewriting.addRule(mRule);
        }

        Intent data = new Intent();

        // The caller gets back the whole rule set as text under the same extra key it sent.
        data.putExtra("INTENT_EXTRA_REWRITING_DATA", mNRewriting.getRules().toString());

        setResult(RESULT_OK, data);
        // Released once the result has been built; the serialized string already holds the data.
        mNRewriting = null;

        super.saveAndClose();
    }

    @Override
    public String getTrackingTag() {
        return "RewritingAddRule";
    }
}

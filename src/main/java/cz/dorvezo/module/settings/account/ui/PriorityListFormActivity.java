package cz.dorvezo.module.settings.account.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import cz.dorvezo.ali.Log;
import cz.dorvezo.dragdrop.DragController;
import cz.dorvezo.dragdrop.DragLayer;
import cz.dorvezo.dragdrop.DragScrollView;
import cz.dorvezo.dragdrop.DragSource;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.account.data.KeyValue;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.module.settings.ui.components.PriorityListFormView;
import cz.dorvezo.util.Util;

import java.util.List;

/**
 *
 * Priority list form activity that implements drag and drop mechanism
 * of application content into list and reorder list during priority list
 * edition.
 *
 */
public class PriorityListFormActivity extends AccountFormActivity implements
        DragController.OnDragListener {

    private static final Log.Tag TAG = new Log.Tag(PriorityListFormActivity.class);

    /**
     * Margins are in dp. createMainView multiplies them by display density before using them as
     * padding, so 5 dp at density 2.0 gives 10 px at top and bottom.
     */
    private static final int MARGIN_DRAG_LAYER_LEFT = 0;
    private static final int MARGIN_DRAG_LAYER_TOP = 5;
    private static final int MARGIN_DRAG_LAYER_RIGHT = 0;
    private static final int MARGIN_DRAG_LAYER_BOTTOM = 5;

    // object used for drag and drop handling
    private DragController mDragController = null;

    // layout for scroll views
    private DragScrollView mScrollView = null;

    // drag layer (for touch detection)
    private DragLayer mDragLayer = null;

    private PriorityListFormView mEnabledListView = null;
    private PriorityListFormView mDisabledListView = null;

    /**
     * Key of the enabled priority list; the complement list
     * loads its value from the same key.
     */
    private String mPriorityListAccountKey = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected View decorateMainView(final View view) {
        // The form is wrapped in a scroll view so that setScrollableRootView can stop scrolling
        // while an item is dragged.
        mScrollView = new DragScrollView(this);
        mScrollView.addView(view);
        mScrollView.setBackgroundColor(0xFFFFFFFF);
        mScrollView.setClickable(false);
        return mScrollView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createMainView() {
        // clear out previous state
        mFormRoot = loadForm();
        // The form is rebuilt from scratch on each call, so element records from an earlier build
        // are cleared before the specifiers are loaded again.
        clearAllElements();
        TableLayout form = new TableLayout(this);
        // With no PreferenceSpecifiers, the form holds at most the OK/Cancel row.
        FormElement[] specs = (FormElement[]) mFormRoot.get("PreferenceSpecifiers");
        if (specs != null) {
            FormElement params = (FormElement) mFormRoot.get("Params");
            loadPreferenceSpecifiers(form, specs, params);
        }
        PlistSettingsActivity.ElementRecord buttonsRecord = createOkCancelButtonElement();
        if (buttonsRecord != null) {
            appendToForm(buttonsRecord, form);
        }

        mProgressBar = new ProgressBar(this);
        mProgressBar.setVisibility(View.INVISIBLE);
        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER);
        ll.addView(mProgressBar);

        // the dragLayer is the parent of the whole screen
        mDragLayer = new DragLayer(this);

        // The form is added first and the progress bar row second, both inside the drag layer that
        // covers the whole screen.
        mDragLayer.addView(form);
        mDragLayer.addView(ll);

        float scale = getResources().getDisplayMetrics().density;

        // apply layer margins according to display scale
        mDragLayer.setPadding(
                (int) (MARGIN_DRAG_LAYER_LEFT * scale),
                (int) (MARGIN_DRAG_LAYER_TOP * scale),
                (int) (MARGIN_DRAG_LAYER_RIGHT * scale),
                (int) (MARGIN_DRAG_LAYER_BOTTOM * scale));

        // create controller and register it to layer
        mDragController = new DragController(this);
        mDragController.setAlphaBg(208);
        mDragController.setDrawBg(false);
        mDragController.setDragListener(this);
        mDragLayer.setDragController(mDragController);
        mDragLayer.applyDragView(form); // register as drop receiver

        // Both list views must already exist by this point. Only createPriorityListInfo assigns
        // them, and neither is null-checked here.
        mEnabledListView.setDragController(mDragController);
        mDisabledListView.setDragController(mDragController);
        return mDragLayer;
    }


    /**
     * Method used to get priority list values.
     * @param val Corresponding form element
     * @return Array with priority list values
     */
    protected String[] getPriorityListValues(FormElement val) {
        return val.getStringArray("Values");
    }

    /**
     * Method used to get priority list titles.
     * @param val Corresponding form element
     * @return Array with priority list titles
     */
    protected String[] getPriorityListTitles(FormElement val) {
        return val.getStringArray("Titles");
    }

    /**
     * Fill priority list data info.
     *
     * @param values array of all priority list values
     * @param titles array of all priority list titles
     * @return Array of value-title pairs.
     */
    private KeyValue<String>[] fillPriorityLists(final String[] values, final String[] titles) {
        // Java cannot create a KeyValue<String>[] directly, so a wildcard array is created and
        // cast.
        @SuppressWarnings("unchecked")
        KeyValue<String>[] keyVals = (KeyValue<String>[]) new KeyValue<?>[values.length];

        // Values and titles are paired by index. For example, 3 values with 2 titles throws an
        // AssertionError instead of pairing only some of them.
        if (values.length != titles.length) {
            throw new AssertionError("Invalid priority list data - the title and value array must"
                                     + " contain the same number of elements");
        }

        for (int i = 0; i < values.length; i++) {
            keyVals[i] = new KeyValue<String>(values[i], titles[i]);
        }

        return keyVals;
    }

    /**
     * Priority list info gets filled by data from the default specifier.<br/>
     * Filled data define keys (used in configuration file), values (list item values)
     * and its displayed titles.
     */
    @Override
    protected final PriorityListFormView createPriorityListInfo(final FormElement val,
            final FormElement aDefaultSpecifier) {
        // If PriorityListData, Group or the group entry is missing or of the wrong type, this
        // returns null and no list view is built.
        FormElement priorityListData = null;
        try {
            priorityListData = (FormElement) aDefaultSpecifier.get("PriorityListData");
        } catch (ClassCastException ce) {
            return null;
        }
        if (priorityListData == null) {
            return null;
        }

        String groupName = val.getString("Group");

        if (groupName == null) {
            return null;
        }

        FormElement priorityListVal = null;
        try {
            priorityListVal = (FormElement) priorityListData.get(groupName);
        } catch (ClassCastException ce) {
            return null;
        }

        String key = val.getKey();

        // complement parameter determines whether list is used as enabled or disabled
        final boolean complement = val.getBoolean("Complement", false);
        final String[] vals = getPriorityListValues(priorityListVal);
        final KeyValue<String>[] values = fillPriorityLists(vals, getPriorityListTitles(priorityListVal));
        final String initialValue;

        // The non-complement list records its key so the complement list can read the same stored
        // value. The enabled list must therefore be created first, or the key is still null when
        // the complement list loads.
        if (!complement) {
            mPriorityListAccountKey = key;
            initialValue = loadFormValue(mPriorityListAccountKey);
        } else {
            final String str = loadFormValue(mPriorityListAccountKey);
            // The complement list has no stored value of its own. Its initial value comes from the
            // full value set and the enabled list's stored value.
            initialValue = Util.getComplementValues(vals, str);
        }        

        boolean mandatory = false;

        // A missing or non-numeric MinCount is logged and treated as not mandatory. Zero or a
        // negative count is also not mandatory.
        final String mandatoryVal = val.getString("MinCount");
        try {
            mandatory = Integer.parseInt(mandatoryVal) > 0;
        } catch (NumberFormatException ex) {
            Log.error(TAG, "fillPriorityListInfo, MinCount = %s", mandatoryVal);
        }

        final PriorityListFormView priorityListView =
                new PriorityListFormView(this, key, values, mandatory, val);

        priorityListView.setValue(initialValue);

        if (!complement) {
            mEnabledListView = priorityListView;
            mEnabledListView.setEnabledType(true);
        } else {
            mDisabledListView = priorityListView;
            mDisabledListView.setEnabledType(false);
        }

        priorityListView.fillData();

        // This runs after each list is created, but it does nothing until both lists exist.
        checkLockedValues();

        return priorityListView;
    }

    /**
     * Checks, if there is any locked item in enabled list.<br/>
     * Locked items are moved to the disabled list.
     */
    private void checkLockedValues() {
        if (mEnabledListView == null || mDisabledListView == null) {
            return;
        }

        List<KeyValue<String>> list = mEnabledListView.getListData();

        boolean fillNeeded = false;

        // Removing at i shifts later items down, so i is decremented to avoid skipping the next
        // one. Each locked item is inserted at index 0, so their order is reversed: locked A then
        // B gives a disabled list starting B, A.
        for (int i = 0; i < list.size(); ++i) {
            KeyValue<String> keyValue = list.get(i);
            if (isItemLocked(keyValue.getValue())) {
                mDisabledListView.add(0, keyValue);
                fillNeeded = true;

                // remove item from old list
                mEnabledListView.remove(i);
                // decrement counter according to removed item
                i--;
            }
        }

        // The views are refilled only if at least one item was moved.
        if (fillNeeded) {
            mEnabledListView.fillData();
            mDisabledListView.fillData();
        }
    }

    @Override
    public void setScrollableRootView(boolean scrollable) {
        mScrollView.setScrollable(scrollable);
        mScrollView.setClickable(scrollable);
    }

    /**
     * Checks whether the specified item is locked.
     * @param aKey item value
     * @return True, if specified entry is locked.
     */
    public boolean isItemLocked(String aKey) {
        //Subclasses override this method
        return false;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // The dragged item belongs to one list. The enabled list is tried first, and the disabled
        // list only if the enabled one did not claim it.
        if (!mEnabledListView.updateChildViewInDragStart((KeyValue<String>) info)) {
            mDisabledListView.updateChildViewInDragStart((KeyValue<String>) info);
        }
    }

    @Override
    public void onDragging(int x, int y) {
        mEnabledListView.updateChildViewInDragging(x, y);
        mDisabledListView.updateChildViewInDragging(x, y);
    }

    @Override
    public void onDragEnd(Object info) {
        // Scrolling is turned back on at the end of every drag, whatever the outcome.
        setScrollableRootView(true);
        KeyValue<String> dropObj = (KeyValue<String>) info;
        // The item goes to the enabled list if it accepts the drop, otherwise to the disabled
        // list. If neither accepts it, undoDrag is tried on each in the same order. Both lists are
        // then refilled in every case.
        if (!mEnabledListView.updateChildViewInDragEnd(dropObj)) {
            if (!mDisabledListView.updateChildViewInDragEnd(dropObj)) {
                if (!mEnabledListView.undoDrag(dropObj)) {
                    mDisabledListView.undoDrag(dropObj);
                }
            }
        }
        mEnabledListView.fillData();
        mDisabledListView.fillData();

    }

}

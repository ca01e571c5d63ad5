/*
 * Builds a settings screen at runtime from a plist form description. loadForm reads a plist asset
 * named by an intent extra into a FormElement tree. createMainView passes its
 * "PreferenceSpecifiers" array to loadPreferenceSpecifiers, which hands each entry to a builder
 * chosen by its "Type"; each builder returns an ElementRecord that pairs the spec, its row view
 * and an optional value widget, and the record is kept in mElements in display order. Values are
 * read and written only through the abstract loadFormValue/saveFormValue pair. Row visibility
 * follows conditions checked by evaluateCondition and applied by reevaluateConditions, which runs
 * again when a hotkey field changes and, if the form asks for it, on resume.
 */
package cz.dorvezo.module.settings.ui;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cz.dorvezo.account.AccountTemplate;
import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.XML;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SDK;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.account.data.PreconfiguredProviders;
import cz.dorvezo.module.settings.account.data.XMLFormElement;
import cz.dorvezo.module.settings.ui.components.FormButton;
import cz.dorvezo.module.settings.ui.components.FormCheckBox;
import cz.dorvezo.module.settings.ui.components.FormEditText;
import cz.dorvezo.module.settings.ui.components.FormElementGuiBase;
import cz.dorvezo.module.settings.ui.components.FormSpinner;
import cz.dorvezo.module.settings.ui.components.FormTextView;
import cz.dorvezo.module.settings.ui.components.PriorityListFormView;
import cz.dorvezo.softphone.CellularCapabilities;
import cz.dorvezo.util.TextUtil;
import cz.dorvezo.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A form loaded from simplified plist.
 */
public abstract class PlistSettingsActivity extends SettingsBaseActivity {

    /**
     * ElementRecord holds the true form element, and information about its
     * container.
     */
    public static class ElementRecord {

        /**
         * The actual form element.
         */
        public FormElement mFormElement;

        /**
         * The view that contains the actual form element, and optional other
         * related elements (such as open-link buttons).
         */
        public LinearLayout mFormRowView;

        /**
         * This is the value element, i.e. the thing that presents the
         * interactable part of the form. Usually, this element physically
         * exists somewhere within the mFormRowView. That way, we don't need to
         * do recursive search in the GUI to find the value element.
         */
        public FormElementGuiBase mValueElement;

        /**
         * Optional graphical separator.
         */
        public View mSeparator;

        /**
         * Create a new record.
         *
         * @param formElement The true form element.
         * @param formRowView The view containing the true form element.
         */
        public ElementRecord(FormElement formElement,
                LinearLayout formRowView) {
            // A record built this way has no value element, so reloadValues and saveFormValues
            // skip it; only its row takes part in layout and condition handling.
            mFormElement = formElement;
            mFormRowView = formRowView;
            mValueElement = null;
        }

        /**
         * Create a new record.
         *
         * @param formElement The true form element.
         * @param formRowView The view containing the true form element.
         * @param valueElement The actual value element within the form.
         */
        public ElementRecord(FormElement formElement,
                LinearLayout formRowView,
                FormElementGuiBase valueElement) {
            mFormElement = formElement;
            mFormRowView = formRowView;
            mValueElement = valueElement;
        }

        /**
         * Does nothing when there is no row or the row has no children, so no separator is added
         * to an empty row and mSeparator stays unset; reevaluateConditions then has no separator
         * to toggle for this record.
         */
        void addSeparator(View separator) {
            if (mFormRowView == null || mFormRowView.getChildCount() == 0) {
                return;
            }
            mSeparator = separator;
            mFormRowView.addView(separator);
        }
    }

    /**
     * Used to log failures of the background header-image download.
     */
    private static final Log.Tag TAG = new Log.Tag(PlistSettingsActivity.class);

    /**
     * Of these intent keys, this class itself reads only INTENT_EXTRA_PLIST_ASSETS, in loadForm.
     */
    public static final String INTENT_EXTRA_PLIST_TAG = "INTENT_EXTRA_PLIST_TAG";
    public static final String INTENT_EXTRA_ACCOUNT_DATA = "INTENT_EXTRA_ACCOUNT_DATA";
    public static final String INTENT_EXTRA_INCOMPLETE_TEMPLATE_DATA = "INTENT_EXTRA_INCOMPLETE_TEMPLATE_DATA";
    public static final String INTENT_EXTRA_ID = "INTENT_EXTRA_ID";
    public static final String INTENT_EXTRA_SUBACTIVITY = "INTENT_EXTRA_SUBACTIVITY";
    public static final String INTENT_EXTRA_PLIST_ASSETS = "INTENT_EXTRA_PLIST_ASSETS";

    /**
     * Request code used when a PSAndroidActivityPaneSpecifier row starts its activity with
     * startActivityForResult.
     */
    protected static final int REQUEST_CODE_SUBACTIVITY = 1;

    /**
     * Placeholders replaced in PSChildPaneSpecifier URLs just before opening them: the locale one
     * with the fixed "en_US" and the version one with the application version.
     */
    public static final String URL_PARAMETER_LOCALE = "%locale%";
    public static final String URL_PARAMETER_VERSION = "%version%";

    // Result codes
    public static final int RESULT_COUPONS = 1;

    // Dialog IDs
    protected static final int DIALOG_PROVISIONING_START = 12;
    /**
     * These ids differ from 5, the id that onCreateDialog here uses for the unsaved-changes
     * prompt.
     */
    protected static final int DIALOG_PROVISIONING_RESULT = 13;

    /**
     * Created by createOkCancelButtonElement; they stay null until that method has run once.
     */
    protected FormButton mButtonOk;
    protected FormButton mButtonCancel;

    /**
     * Centered over the form in an overlay that fills the frame; it is created only when a form
     * loads, so it is null when loadForm failed.
     */
    protected ProgressBar mProgressBar;

    /**
     * Guard set by the first createOkCancelButtonElement call; every later call returns null, so a
     * form gets at most one OK/Cancel row, whether it comes from a PSOKCancel entry or from the
     * call at the end of createMainView.
     */
    protected boolean mOkCancel;

    /**
     * Root of the parsed plist; null when the asset could not be read as XML.
     */
    protected FormElement mFormRoot;

    /**
     * Records in the same order as their rows were added to the layout; reevaluateConditions
     * relies on this order both to carry a group header's visibility to the rows after it and to
     * pair neighbouring separators.
     */
    protected List<ElementRecord> mElements;

    protected AccountTemplate mAccountTemplate;

    /**
     * When true, the next onResume finishes the activity instead of re-running conditions.
     */
    protected boolean mExitOnResume = false;

    /**
     * Set to true when the user makes a change in form.
     */
    private boolean mHasChanged = false;

    /**
     * Overwritten by loadPreferenceSpecifiers from the form's Params, so this default matters only
     * until a form has been loaded; when true, onResume re-runs reevaluateConditions.
     */
    protected boolean mNeedsReloadOnResume = true;

    /**
     * A TableLayout, which extends LinearLayout, so it can be passed wherever appendToForm and
     * loadPreferenceSpecifiers expect a LinearLayout parent.
     */
    private TableLayout mFormLayout;

    /**
     * Keys whose edits trigger a full reevaluateConditions; createPreferenceControl fills it from
     * specs marked HotKey, and createMainView replaces it with an empty set before each build.
     */
    private HashSet<String> mHotkeys = new HashSet<String>();

    /**
     * This and the other public no-argument boolean methods below can be named by a condition's
     * "Selector"; evaluateCondition finds them by reflection, which only sees public methods.
     */
    public boolean isSipLogEnabled() {
        return Instance.preferences.trafficLogging.get();
    }

    public boolean isVoicemailEnabled() {
        return Instance.preferences.checkForVoiceMail.get();
    }

    public boolean isNfcAvailable() {
        return NfcAdapter.getDefaultAdapter(this) != null;
    }

    public boolean canPlaceCellularCalls() {
        return CellularCapabilities.canPlaceCalls(this);
    }

    public boolean hasCellularNetwork() {
        return CellularCapabilities.hasCellularNetwork(this);
    }

    public boolean isHotkey(String key) {
        return mHotkeys.contains(key);
    }

    /**
     * Called by the widget listeners after they have saved a value; conditions are re-run only for
     * hotkey keys, so rows that depend on other fields are not updated until a later full
     * reevaluation.
     */
    protected void checkHotkey(String key) {
        if (!isHotkey(key)) {
            return;
        }
        reevaluateConditions();
    }

    /**
     * Storage contract for subclasses: loadFormValue feeds widget setup, reloadValues and
     * key-based conditions, and may return null; saveFormValue receives the widget's string value
     * with ModificationProps that carry its priority.
     */
    protected abstract String loadFormValue(String key);
    protected abstract void saveFormValue(String key, String value, ModificationProps props);

    /**
     * Starts a new empty record list; rows already added to a layout stay where they are.
     */
    protected void clearAllElements() {
        mElements = new ArrayList<>();
    }

    /**
     * Set by typing in a text field or toggling a checkbox; the Cancel button uses it to decide
     * whether to ask before leaving.
     */
    public boolean hasChanged() {
        return mHasChanged;
    }

    public void setHasChanged(boolean hasChanged) {
        mHasChanged = hasChanged;
    }

    /**
     * Pushes the stored value back into every value widget, for example after storage changed
     * elsewhere; records without a value element are skipped.
     */
    protected void reloadValues() {
        for (ElementRecord rec: mElements) {
            if (rec.mValueElement != null) {
                rec.mValueElement.setValue(loadFormValue(rec.mValueElement.getKey()));
            }
        }
    }


    /**
     * Evaluates one condition dictionary. The first kind present wins, tried in this order:
     * Selector, Key, And, Or; a dictionary with none of them is false, and a null condition is
     * true. Negate inverts the result of whichever kind was used, but a selector that cannot be
     * found or invoked returns false before Negate is applied.
     */
    protected boolean evaluateCondition(FormElement condition) {
        if (condition == null) {
            return true;
        }

        boolean conditionAttribution;
        boolean negate = condition.getBoolean("Negate", false);

        /*
         * evaluate selector
         */
        String selector = condition.getString("Selector");
        if (selector != null && selector.length() > 0) {
            // A trailing colon is dropped, so "versionAtLeast:" and "versionAtLeast" name the same
            // method.
            if (selector.charAt(selector.length() - 1) == ':') {
                selector = selector.substring(0, selector.length() - 1);
            }
            // First looks for a public method taking the whole condition dictionary, which lets
            // helpers such as versionAtLeast read extra keys from it; when no such method exists,
            // a public method with no parameters is tried instead.
            try {
                conditionAttribution = (Boolean)getClass()
                        .getMethod(selector, FormElement.class)
                        .invoke(this, condition);
            } catch (NoSuchMethodException e) {
                try {
                    conditionAttribution = (Boolean)getClass()
                            .getMethod(selector)
                            .invoke(this);
                }
                catch (Exception e1) {
                    return false;
                }
            }
            catch (Exception e2) {
                return false;
            }

            return negate ? (conditionAttribution == false) : conditionAttribution;
        }

        /*
         * Evaluate key-value condition
         */
        String key = condition.getString("Key");
        if (key != null) {
            boolean test = false;
            try {
                // The stored value is compared according to the Java type of "Value": an Integer
                // by its decimal string, a String by exact match, and a Boolean by accepting "1",
                // "on" or "true" for true and "0", "off" or "false" for false. For example, Value
                // true with a stored "on" matches, while a stored "yes" does not.
                String value1 = loadFormValue(key);
                Object value2 = condition.get("Value");
                if (value2 instanceof Integer) {
                    test = ((Integer)value2).toString().equals(value1);
                }
                else if (value2 instanceof String) {
                    test = ((String)value2).equals(value1);
                }
                else if (value2 instanceof Boolean) {
                    if ((Boolean)value2 &&
                            (value1.equals("1") ||
                            value1.equals("on") ||
                            value1.equals("true"))) {
                        test = true;
                    }
                    else if (((Boolean)value2 == false) &&
                            (value1.equals("0") ||
                            value1.equals("off") ||
                            value1.equals("false"))) {
                        test = true;
                    }
                }
            }
            catch (Exception e) {
                // Any failure here, such as a null stored value reaching the Boolean branch,
                // counts as no match; Negate is still applied afterwards, so a negated condition
                // then becomes true.
                test = false;
            }

            return negate ? (test == false) : test;
        }

        /*
         * Evaluate "And" compound condition
         */
        FormElement[] and = (FormElement[])condition.get("And");
        if (and != null) {
            boolean conditionResult = true;
            for (FormElement condition1: and) {
                FormElement condition2 = (FormElement)condition1.get("Condition");
                if (condition2 != null) {
                    conditionResult &= evaluateCondition(condition2);
                }
                if (conditionResult == false) {
                    break;
                }
            }
            return negate ? (conditionResult == false) : conditionResult;
        }

        /*
         * Evaluate "Or" compound condition
         */
        FormElement[] or = (FormElement[])condition.get("Or");
        if (or != null) {
            // Starts at true, but the skip flag makes the first real sub-condition replace that
            // value instead of being ORed with it. For [false, true] the first sets false, the
            // second ORs to true and the loop stops. With no wrapped conditions at all the result
            // stays true.
            boolean conditionResult = true;
            boolean skip = true;
            for (FormElement condition1: or) {
                FormElement condition2 = (FormElement)condition1.get("Condition");
                if (condition2 != null) {
                    if (skip) {
                        conditionResult = evaluateCondition(condition2);
                        skip = false;
                    }
                    else {
                        conditionResult |= evaluateCondition(condition2);
                    }
                }
                if (conditionResult && !skip) {
                    break;
                }
            }
            return negate ? (conditionResult == false) : conditionResult;
        }

        return false;
    }

    /**
     * Re-applies conditions and separator visibility to all form rows.
     */
    protected void reevaluateConditions() {
        // Carries the result of the most recent group header's condition to the rows after it,
        // until the next PSGroupSpecifier; a row is shown only when both its group and its own
        // condition hold.
        boolean isGroupHidden = false;

        /*
         * First pass: handle explicit "conditions"
         */
        for (ElementRecord rec : mElements) {
            // Records without a spec, such as the OK/Cancel row, keep their visibility and leave
            // the group state unchanged.
            if (rec.mFormElement == null) {
                continue;
            }
            // Records built by loadPreferenceSpecifiers always have a Type, since entries without
            // one are skipped there. A footer record reuses its group's spec, so it re-applies
            // that group's condition and is hidden together with the group.
            String type = rec.mFormElement.getString("Type");
            Object condition = rec.mFormElement.get("Condition");

            boolean conditionAttribution = true;
            // A Condition that is not a dictionary is ignored, and the row counts as passing.
            if (condition != null && condition instanceof FormElement) {
                conditionAttribution = evaluateCondition((FormElement)condition);
            }

            if (type.equals("PSGroupSpecifier")) {
                isGroupHidden = !conditionAttribution;
            }

            if (rec.mFormRowView != null) {
                // Decide if we should show/hide this element.
                rec.mFormRowView.setVisibility(isGroupHidden || !conditionAttribution ? View.GONE : View.VISIBLE);
            }
        }

        if (mElements.size() == 0) {
            return;
        }

        /*
         * Second pass: handle separators of the visible rows. The separator
         * of the first and of the last visible row is hidden; a separator
         * in between is hidden when the next visible row is a group header,
         * unless both rows are group headers.
         */
        int i;
        // Finds the first visible row; when none is visible there are no separators to adjust.
        for (i = 0; i < mElements.size(); i++) {
            LinearLayout rowView = mElements.get(i).mFormRowView;
            if (rowView != null && rowView.getVisibility() == View.VISIBLE) {
                break;
            }
        }
        if (i == mElements.size()) {
            return;
        }
        ElementRecord prevRec = mElements.get(i);
        // The first visible row's separator is hidden here when it is not the first record; the
        // loop below decides it again once it finds a following visible row, and the last step
        // hides it if no such row exists.
        if (i != 0 && prevRec.mSeparator != null) {
            prevRec.mSeparator.setVisibility(View.GONE);
        }
        // Walks pairs of consecutive visible rows: hidden rows are skipped without moving prevRec,
        // so each separator is judged against the next row the user actually sees.
        for (; i < mElements.size() - 1; i++) {
            ElementRecord nextRec = mElements.get(i + 1);
            if (nextRec.mFormRowView == null ||
                    nextRec.mFormRowView.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (prevRec.mSeparator != null) {
                boolean isNextHeader = (nextRec.mFormElement != null &&
                        nextRec.mFormElement.getString("Type").equals("PSGroupSpecifier"));
                boolean isPrevHeader = (prevRec.mFormElement != null &&
                        prevRec.mFormElement.getString("Type").equals("PSGroupSpecifier"));
                // A separator directly above a group header is hidden, except between two headers
                // in a row, where it marks the empty group between them.
                prevRec.mSeparator.setVisibility(isNextHeader ? View.GONE : View.VISIBLE);
                if (isNextHeader && isPrevHeader) {
                    // Previous separator needs to be visible since this is an empty group
                    prevRec.mSeparator.setVisibility(View.VISIBLE);
                }
            }

            prevRec = nextRec;
        }
        // The separator of the last visible row is always hidden.
        if (prevRec.mSeparator != null) {
            prevRec.mSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Load list of specifiers and add them to the form.
     *
     * @param elements A list of PSTextFieldSpecifier etc.
     * @param formParams Custom configuration parameters.
     */
    protected void loadPreferenceSpecifiers(LinearLayout parentView, FormElement[] elements, FormElement formParams) {
        // "checkBeforeShow" is preferred and "reloadBeforeShow" is the fallback; when neither is
        // set, or there are no Params, onResume does not re-run conditions.
        if (formParams != null) {
            Boolean check = formParams.getBoolean("checkBeforeShow");
            if (check == null) {
                check = formParams.getBoolean("reloadBeforeShow");
            }
            mNeedsReloadOnResume = check != null && check;
        }
        else {
            mNeedsReloadOnResume = false;
        }

        // A group's Footer is held back and emitted just before the next group header, or after
        // the last entry, so it ends up below the group's rows. For [G1 with Footer "A", T1, G2]
        // the rows come out as G1, T1, footer "A", G2.
        String pendingFooterText = null;
        FormElement elementWithFooter = null;
        for (int i = 0; i < elements.length; i++) {
            FormElement elem = elements[i];
            ElementRecord rec = null;
            String   type = elem.getString("Type");
            if (type == null) {
                continue;
            }
            else if (type.equals("PSGroupSpecifier")) {
                if (pendingFooterText != null) {
                    rec = new ElementRecord(
                            elementWithFooter,
                            mControlFactory.createTextFooter(pendingFooterText));
                    appendToForm(rec, parentView);
                    pendingFooterText = null;
                    elementWithFooter = null;
                }
                String footerText = elem.getString("Footer");
                if (footerText != null) {
                    pendingFooterText = getTranslatedString(footerText);
                    elementWithFooter = elem;
                }

                // isFirst is true only for a header at index 0, and that header gets no separator.
                rec = createGroupHeaderElement(elem, formParams, i == 0);
            }
            else {
                rec = createPreferenceControl(elem, formParams);
            }

            // Builders return null for unknown types and for a second OK/Cancel request; such
            // entries add nothing to the form.
            if (rec != null) {
                appendToForm(rec, parentView);
            }
        }

        if (pendingFooterText != null) {
            ElementRecord rec = new ElementRecord(
                    elementWithFooter,
                    mControlFactory.createTextFooter(pendingFooterText));
            appendToForm(rec, parentView);
        }
    }

    /**
     * Only two built-in image names map to drawables; any other name gives null. A height of 0
     * loads the resource at its own size, any other height loads it scaled to that height.
     */
    private Drawable getResourceImage(String imageName, final int height) {
        if (imageName == null) {
            return null;
        }
        int imageDrawableResourceId;
        if (imageName.equals("logo.png")) {
            imageDrawableResourceId = R.drawable.logo;
        } else if (imageName.equals("logo2.png")) {
            imageDrawableResourceId = R.drawable.logo2;
        } else {
            return null;
        }
        Bitmap bitmap;
        if (height == 0) {
            bitmap = Util.loadResource(imageDrawableResourceId);
        } else {
            bitmap = Util.loadAndScaleResource(imageDrawableResourceId, height, false);
        }
        return new BitmapDrawable(AndroidUtil.getResources(), bitmap);
    }

    private Drawable getThemeImage(String imageName, final int height) {
        return null;
    }

    /**
     * Builds the image strip above a group header from its HeaderInfo; only Class
     * "AsyncImageHeader" is handled. MaxHeight is preferred over Height, and without either the
     * height is 0.
     */
    private View createHeaderImage(FormElement rec) {
        View result = null;
        String className = rec.getString("Class");
        if (className == null || className.equals("AsyncImageHeader") == false) {
            return null;
        }

        FormElement params = (FormElement)rec.get("Params");

        Integer h = params.getInteger("MaxHeight");
        if (h == null) {
            h = params.getInteger("Height");
        }

        int height = 0;
        try {
            if (h != null) {
                height = h;
            }
        }
        catch (Exception e) {
        }

        /*
         * Possible options:
         * ThemeImage (either embedded or fallback into "Image")
         * URL
         * Image (builtin res)
         *
         * No image (blank space)
         */
        try {
            Drawable resultDrawable = null;
            String urlString = null;

            /* We load by theme image, which has precedence over the URL */
            String themeImageName = params.getString("ThemeImage");
            if (themeImageName != null) {
                // A ThemeImage that resolves to no drawable drops the whole image block instead of
                // falling back to URL or Image.
                resultDrawable = getThemeImage(themeImageName, height);
                if (resultDrawable == null) {
                    /* ThemeImage not supported - we must skip the whole section */
                    return null;
                }
            }
            else {
                // Without ThemeImage, a URL takes precedence over a built-in Image; a URL image is
                // loaded later, so no drawable exists yet at this point.
                urlString = params.getString("URL");
                if (urlString == null) {
                    resultDrawable = getResourceImage(params.getString("Image"), height);
                    if (resultDrawable == null) {
                        /* Image not supported - we must skip the whole section */
                        return null;
                    }
                }
            }

            if (resultDrawable != null || urlString != null) {
                LinearLayout linearLayout = new LinearLayout(this);
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int verticalMargin;
                // With a height the top and bottom margins are a quarter of it, for example 80
                // gives 20 above and 20 below; without one, a built-in drawable uses its bounds
                // height and a URL image uses 10.
                if (h == null) {
                    if (resultDrawable == null) {
                        verticalMargin = 10;
                    } else {
                        verticalMargin = resultDrawable.getBounds().height();
                    }
                } else {
                    verticalMargin = h / 4;
                }
                linearLayoutParams.topMargin = verticalMargin;
                linearLayoutParams.bottomMargin = verticalMargin;
                linearLayout.addView(imageView, linearLayoutParams);
                result = linearLayout;
                if (resultDrawable != null) {
                    imageView.setImageDrawable(resultDrawable);
                }
                else {
                    final String theUrl = urlString;
                    final int imageHeight = height;
                    // Downloaded icons are cached by URL: on a hit the cached drawable is shown at
                    // once; on a miss the image is fetched on a new thread, cached, and posted to
                    // a Handler created on the thread that builds the form, so setImageDrawable
                    // runs there.
                    Drawable preconfigured = PreconfiguredProviders.getPreconfiguredMainIcon(theUrl);
                    if (preconfigured == null) {
                        // Download the image in the background and show it on the UI thread
                        final Handler handler = new Handler();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    final Drawable drawable = new BitmapDrawable(AndroidUtil.getResources(),
                                            Util.loadAndScaleImage(new URL(theUrl), imageHeight, false));
                                    PreconfiguredProviders.addPreconfiguredMainIcon(theUrl, drawable);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(drawable);
                                        }
                                    });
                                } catch (Exception e) {
                                    // A failed download is only logged; the image view stays empty
                                    // and the layout keeps its margins.
                                    Log.error(TAG, "%s", e);
                                }
                            }
                        }.start();
                    }
                    if (preconfigured != null) {
                        imageView.setImageDrawable(preconfigured);
                    }
                }
            }
        }
        catch (ClassCastException e) {
        }

        return result;
    }

    /**
     * Create one group element from its row in the form spec.
     * @param rec Form specification row.
     * @param isFirst True if this is the very first element in the form.
     * @return New group header element.
     */
    private ElementRecord createGroupHeaderElement(
            FormElement rec,
            final FormElement formParams,
            boolean isFirst) {
        // Builds a header block: optional image, then the title, then an optional priority list.
        // HeaderInfo and PriorityListInfo of the wrong type are ignored through the
        // ClassCastException catches.
        String header = rec.getString("Header");
        if (header != null) {
            header = getTranslatedString(header);
        }

        FormElement headerInfo = null;
        try {
            headerInfo = (FormElement)rec.get("HeaderInfo");
        }
        catch (ClassCastException e) {
        }

        FormElement priorityListInfoElement = null;
        try {
            priorityListInfoElement = (FormElement)rec.get("PriorityListInfo");
        }
        catch (ClassCastException e) {
        }

        /*
         * Make header element
         */
        LinearLayout headerView = (LinearLayout) mControlFactory.createGroupTitle(header, true);

        /*
         * Insert separator
         */
        View separatorView = null;
        // A separator is added only to untitled headers that are not first; it lives inside the
        // header view and is stored straight into mSeparator so that reevaluateConditions can
        // toggle it.
        if (!isFirst && TextUtils.isEmpty(header)) {
            separatorView = mControlFactory.createSeparatorView(
                    rec.getBoolean("InvisibleSeparator", false));
            headerView.addView(separatorView);
        }

        /*
         * Add image, if any
         */
        View image = null;
        if (headerInfo != null) {
            image = createHeaderImage(headerInfo);
        }

        PriorityListFormView priorityListInfo = null;
        if (priorityListInfoElement != null) {
            priorityListInfo = createPriorityListInfo(priorityListInfoElement, formParams);
        }

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        if (image != null) {
            container.addView(image);
        }
        if (headerView != null) {
            container.addView(headerView);
        }
        if (priorityListInfo != null) {
            container.addView(priorityListInfo);
        }

        // The priority list, when present, becomes the value element, so reloadValues and
        // saveFormValues include it.
        ElementRecord result = new ElementRecord(rec, container, priorityListInfo);
        result.mSeparator = separatorView;

        return result;
    }

    /**
     * Hook for subclasses; returning null leaves the header without a priority list.
     */
    protected PriorityListFormView createPriorityListInfo(FormElement spec, final FormElement formParams) {
        return null;
    }

    /**
     * Row that opens a custom pane; clicking is wired only by the subclass hook, which receives
     * the spec's Subtype.
     */
    protected ElementRecord createPSCustomChildPaneSpecifierElement(FormElement spec) {
        String title = spec.getString("Title");
        if (title == null) {
            title = "";
        }
        else {
            title = getTranslatedString(title);
        }
        LinearLayout rowView = createChildRow(title, true);
        String subType = spec.getString("Subtype");
        addPSCustomChildPaneSpecifierOnClickListener(rowView, subType);
        return new ElementRecord(spec, rowView);
    }

    protected void addPSCustomChildPaneSpecifierOnClickListener(View rowView, String subType) {
      // Nothing needed here.
    }

    /**
     * Row that opens either a nested form (File or Class, handed to a subclass hook) or a link
     * taken from Key. When all three are missing, the title gets the localized error suffix and
     * the row has no click action.
     */
    protected ElementRecord createPSChildPaneSpecifierElement(FormElement spec) {
        String title = spec.getString("Title");
        if (title == null) {
            title = "";
        }
        else {
            title = getTranslatedString(title);
        }

        String customClassName = spec.getString("Class");
        String customFileName = spec.getString("File");
        String urlString = spec.getString("Key");

        if (customFileName == null && customClassName == null && urlString == null) {
            title += " " + getResources().getString(R.string.error);
        }

        LinearLayout rowView = createChildRow(title, true);
        rowView.setFocusable(true);
        if (customFileName != null) {
            // add .plist suffix
            customFileName += ".plist";
        }
        if (customFileName != null || customClassName != null) {
            addPSChildPaneSpecifierOnClickListener(rowView, customClassName, customFileName, title);
        } else if (urlString != null) {
            spec.getBoolean("openEmbedded", false);
            final String url = urlString;
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (url.startsWith("phoneto:")) {
                        String[] ll = url.split(":");
                        String msisdn = ll[1];
                        DialActionSet dialActions = DialActionSet.dialActionSetForSingleTap();
                        dialActions.put("", DialAction.AutoCall);
                    } else {
                        // Links other than phoneto: have their placeholders replaced and are
                        // opened through an ACTION_VIEW intent, so whichever installed app handles
                        // the scheme takes them.
                        String escapedUrl = url;
                        if (url.contains(URL_PARAMETER_LOCALE)
                                || url.contains(URL_PARAMETER_VERSION)) {
                            Instance.Registration.getDefaultAccount();
                            escapedUrl = url.replace(URL_PARAMETER_LOCALE, "en_US")
                                    .replace(URL_PARAMETER_VERSION,
                                            AndroidUtil.getApplicationVersion());
                        }

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(escapedUrl));

                        startActivity(intent);
                    }
                }
            });
        }

        return new ElementRecord(spec, rowView);
    }

    protected void addPSChildPaneSpecifierOnClickListener(View rowView, String customClassName,
            String customFileName, String title) {
        // Nothing here.
    }

    /**
     * Row that starts an Android activity named by its fully qualified class name. If the class
     * cannot be loaded or is not an Activity, a toast is shown and the row has no click action;
     * otherwise the title is passed under "INTENT_EXTRA_TITLE".
     */
    private ElementRecord createPSAndroidChildPaneSpecifierElement(FormElement spec) {
        String title = spec.getString("Title");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        else {
            title = getTranslatedString(title);
        }

        String activityName = spec.getString("Activity");
        Class<? extends Activity> activityClass = null;

        try {
            activityClass = Class.forName(activityName).asSubclass(Activity.class);
        }
        catch (Exception e) {
            Toast.makeText(this, "Cannot load " + activityName, Toast.LENGTH_LONG).show();
        }

        LinearLayout rowView = createChildRow(title, true);

        if (activityClass != null) {
            final Class<? extends Activity> classFinal = activityClass;
            final String titleFinal = title;
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent subActivity = new Intent();
                    subActivity.setClass(PlistSettingsActivity.this, classFinal);
                    subActivity.putExtra("INTENT_EXTRA_TITLE", titleFinal);
                    startActivityForResult(subActivity, REQUEST_CODE_SUBACTIVITY);
                }
            });
        }

        return new ElementRecord(spec, rowView);
    }

    protected ElementRecord createPSCustomSpecifierElement(FormElement spec) {
        return null;
    }

    /**
     * Full-width button row; clicks go to onButtonClicked, which decides what to do from the
     * button's tag.
     */
    protected ElementRecord createPSButtonSpecifierElement(FormElement spec) {
        LinearLayout linearLayout;

        String title = spec.getString("Title");
        if (title == null) {
            title = "";
        }
        else {
            title = getTranslatedString(title);
        }

        FormButton btn = new FormButton(this, spec);
        btn.setText(title);
        setCustomFont(btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClicked((FormButton)v);
            }
        });

        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(btn,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return new ElementRecord(spec, linearLayout);
    }

    /**
     * Read-only text row whose value is loaded once here. Because the text view is the value
     * element, reloadValues refreshes it and saveFormValues writes it back. Alignment accepts
     * Left, Right or Center; any other value keeps the default gravity.
     */
    protected ElementRecord createPSTextSpecifierElement(FormElement spec) {

        String title = spec.getString("Title");

        if (title == null) {
            title = "";
        }
        else {
            title = getTranslatedString(title);
        }

        boolean enabled = spec.getBoolean("Enabled", true);

        LinearLayout rowView = new LinearLayout(this);
        rowView.setOrientation(LinearLayout.HORIZONTAL);

        String controlTitle = title;
        if (title == null) {
            controlTitle = "";
        }
        TextView titleView = mControlFactory.createRowTitleView(controlTitle);
        setCustomFont(titleView);
        rowView.addView(titleView,
                new LinearLayout.LayoutParams(0, ControlFactory.TEXT_SUBTITLE_SIZE * 2, 1));
        String key = spec.getString("Key");


        FormTextView textValue = new FormTextView(this, key);
        textValue.setText(loadFormValue(key));
        textValue.setEnabled(enabled);
        setCustomFont(textValue);

        String alignment = spec.getString("Alignment");
        if (alignment != null) {
            if (alignment.equals("Left")) {
                textValue.setGravity(Gravity.LEFT);
            } else if (alignment.equals("Right")) {
                textValue.setGravity(Gravity.RIGHT);
            } else if (alignment.equals("Center")) {
                textValue.setGravity(Gravity.CENTER);
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, TextUtil.getSmallSize() * 2);
        params.leftMargin = 3;
        rowView.addView(textValue, params);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(rowView);

        return new ElementRecord(spec, linearLayout, textValue);
    }

    /**
     * Toggle row keyed by spec.getKey(). When only one of onValue and offValue is given, the other
     * defaults to "1" or "off"; when neither is given, the checkbox uses its own value mapping.
     */
    private ElementRecord createPSToggleSwitchSpecifierElement(FormElement spec) {
        String title = spec.getString("Title");
        if (title == null) {
            title = "";
        }
        else {
            title = getTranslatedString(title);
        }

        final String key = spec.getKey();
        String value = loadFormValue(key);

        String onValue = spec.getString("onValue");
        String offValue = spec.getString("offValue");

        FormCheckBox checkbox;

        if (onValue == null && offValue == null) {
            checkbox = new FormCheckBox(this, key, spec);
        }
        else {
            if (onValue == null) {
                onValue = "1";
            }
            if (offValue == null) {
                offValue = "off";
            }
            checkbox = new FormCheckBox(this, key, spec, onValue, offValue);
        }

        // The stored value is applied before the listener is attached, so filling the form neither
        // marks it changed nor saves.
        checkbox.setValue(value);
        setCustomFont(checkbox);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once through onCheckboxChanged, and only then is the
                // hotkey check run, so reevaluated conditions already see the new value.
                setHasChanged(true);
                FormCheckBox box = (FormCheckBox)buttonView;
                onCheckboxChanged(key, isChecked, box.getValue(), box.getPriority());
                checkHotkey(key);
            }
        });

        if (shouldBeElementEnabled(spec) == false) {
            checkbox.setEnabled(false);
        }

        LinearLayout rowView = createToggleSwitchRow(title, checkbox);

        return new ElementRecord(spec, rowView, checkbox);
    }

    /**
     * Can be overriden to react to a change in a checkbox component.
     */
    protected void onCheckboxChanged(String key, boolean isChecked, String onValue, ModificationProps priority) {
        // The default saves the box's current string value, which is its on or off value, with the
        // box's priority.
        saveFormValue(key, onValue, priority);
    }

    protected void onButtonClicked(FormButton source) {
        String method = source.getTag();
        if (method == null) {
            Toast.makeText(this, "Unhandled button click", Toast.LENGTH_LONG).show();
            return;
        }

        FormElement element = source.getData();
        if (method.equals("openInEmbeddedBrowser")) {
            String url = null;
            try {
                url = ((FormElement)element.get("Params")).getString("Link");
            }
            catch (Exception e) {
            }
            if (url == null) {
                return;
            }
            openWebPage(url, true);
        }

        boolean openEmbedded = element.getBoolean("openEmbedded", false);
        if (method.startsWith("http://") || method.startsWith("https://") || method.startsWith("mailto:")) {
            openWebPage(method, openEmbedded);
        }
    }

    /**
     * Changes made through the form are tagged as coming from the GUI, with the spec's Priority
     * when one is given.
     */
    public static ModificationProps getFormPriority(FormElement element) {
        Integer rawPriority = element.getInteger("Priority");

        return rawPriority == null ? new ModificationProps(ModificationProps.SourceTag.Gui) : new ModificationProps(
                ModificationProps.SourceTag.Gui, rawPriority.intValue());
    }

    /**
     * Text field row. It is enabled only when both the Enabled flag and shouldBeElementEnabled
     * allow it. Secure masks the input, and KeyboardType PhonePad or NumberPad limits the accepted
     * keys.
     */
    private ElementRecord createPSTextFieldSpecifierElement(FormElement spec) {

        String title = spec.getString("Title");
        if (title == null) {
            title = "";
        }
        else {
            title = getTranslatedString(title);
        }

        boolean enabled = spec.getBoolean("Enabled", true) && shouldBeElementEnabled(spec);

        final String key = spec.getKey();

        FormTextView titleView = new FormTextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MEDIUM_SIZE);
        setCustomFont(titleView);

        Boolean isSecure = spec.getBoolean("Secure");
        String placeholder = spec.getString("Placeholder");

        final FormEditText editText = new FormEditText(this, key, spec);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MEDIUM_SIZE);
        editText.setEnabled(enabled);
        setCustomFont(editText);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The value is saved when focus leaves the field rather than on each
                    // keystroke; typing only marks the form as changed.
                    saveFormValue(editText.getKey(), editText.getValue(), editText.getPriority());
                    checkHotkey(editText.getKey());
                }
            }
        });

        if (placeholder != null) {
            editText.setHint(getTranslatedString(placeholder));
        }

        if (isSecure != null && isSecure) {
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }

        String keyboardType = spec.getString("KeyboardType");
        if (keyboardType != null) {
            if (keyboardType.equals("PhonePad")) {
                editText.setKeyListener(new DialerKeyListener());
            }
            else if (keyboardType.equals("NumberPad")) {
                editText.setKeyListener(new DigitsKeyListener(false, false));
            }
        }

        String formValue = loadFormValue(key);
        // The stored text is set before the watcher is attached, so filling the field does not
        // count as a user change.
        if (formValue != null) {
            editText.setText(formValue);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setHasChanged(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing
            }
        });

        // The parent is a TableLayout, so the row is a TableRow: the title takes one column and
        // the editor spans two with weight 1.
        TableRow row = new TableRow(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.rightMargin = 5;
        row.addView(titleView, params);
        params = new TableRow.LayoutParams();
        params.span = 2;
        params.weight = 1.0f;
        row.addView(editText, params);

        row.setFocusableInTouchMode(true);

        return new ElementRecord(spec, row, editText);
    }

    /**
     * Drop-down row: "Titles" are shown to the user and the matching entries of "Values" are the
     * codes that get stored, so both arrays are expected to be the same length and in the same
     * order.
     */
    protected ElementRecord createPSMultiValueFieldSpecifierElement(
            FormElement element)
    {
        LinearLayout rowView = new LinearLayout(this);
        rowView.setGravity(Gravity.CENTER_VERTICAL);

        String title = element.getString("Title");
        if (title == null) {
            title = "";
        }
        else {
            title = getTranslatedString(title);
        }

        int titleWeight = 160;
        Integer xOffsetInteger = element.getInteger("XOffset");

        int labelWeight, valueWeight;

        // Label and value share 320 weight units: XOffset 100 gives 100 and 220. Without XOffset
        // both get 160, an even split.
        if(xOffsetInteger != null){
            labelWeight = xOffsetInteger;
            valueWeight = 320 - labelWeight;
        }
        else{
            labelWeight = titleWeight;
            valueWeight = titleWeight;
        }

        String key = element.getString("Key");
        String[] values = element.getStringArray("Titles");
        String[] codes = element.getStringArray("Values");

        TextView titleView = mControlFactory.createRowTitleView(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MEDIUM_SIZE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, labelWeight);
        params.rightMargin = 5;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        rowView.addView(titleView,params);

        // Image view handed to customizePSMultiValueFieldSpecifier
        ImageView busyImage = new ImageView(this);

        // Placed between the title and the spinner and passed to
        // customizePSMultiValueFieldSpecifier so a subclass can show progress there.
        rowView.addView(busyImage);

        final FormSpinner spinner = new FormSpinner(this, key, values, codes, element);

        if(shouldBeElementEnabled(element) == false){
            spinner.setEnabled(false);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection is saved at once, and the hotkey check runs after the save.
                saveFormValue(spinner.getKey(), spinner.getValue(), spinner.getPriority());
                checkHotkey(spinner.getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }
        });

        // Selects the entry whose code equals the stored value; when no code matches, or nothing
        // is stored, the spinner keeps its default selection.
        String currentValue = loadFormValue(key);
        if (currentValue != null) {
            for (int i = 0; i < codes.length; i++) {
                if (currentValue.equals(codes[i])) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }

        customizePSMultiValueFieldSpecifier(spinner, busyImage);

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, valueWeight);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        rowView.addView(spinner,params);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Row height and margins scale with the screen: with SCREEN_HEIGHT 1920 the row is 160
        // high with 30 above and 30 below.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, SCREEN_HEIGHT/12);
        params.setMargins(0, SCREEN_HEIGHT/64, 0, SCREEN_HEIGHT/64);

        linearLayout.addView(rowView,params);

        spinner.requestLayout();

        return new ElementRecord(element, linearLayout, spinner);
    }

    protected void customizePSMultiValueFieldSpecifier(FormSpinner spinner, ImageView busyImage) {
        // Nothing in base implementation
    }

    public void setProgressVisibility(boolean visibility) {
        // INVISIBLE rather than GONE keeps the overlay layout unchanged while the bar is hidden.
        mProgressBar.setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Returns null after the first call, so only one OK/Cancel row exists. The record has no spec,
     * so condition handling leaves it alone; OK saves every value and closes, and Cancel closes at
     * once unless the form changed.
     */
    protected ElementRecord createOkCancelButtonElement() {
        if (mOkCancel) {
            return null;
        }
        mOkCancel = true;
        LinearLayout ll = new LinearLayout(this);
        ll.setPadding(0, SCREEN_HEIGHT / 40, 0, SCREEN_HEIGHT / 40);
        mButtonOk = createOkCancelButton(R.string.ok);

        ll.addView(mButtonOk);
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });

        mButtonCancel = createOkCancelButton(R.string.cancel);
        ll.addView(mButtonCancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasChanged() == false) {
                    closeWithoutSaving();
                } else {
                    // "Form has been changed" dialog
                    showDialog(5);
                }
            }
        });

        return new ElementRecord(null, ll);
    }

    protected FormButton createOkCancelButton(int titleRes) {
        FormButton button = new FormButton(this);
        button.setText(titleRes);
        // Zero width with weight 1 makes the OK and Cancel buttons share the row equally.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setCustomFont(button);
        return button;
    }

    protected boolean shouldBeElementEnabled(FormElement formElement) {
        // Hook for subclasses; the default follows the spec's Enabled flag and treats a missing
        // flag as enabled.
        return formElement.getBoolean("Enabled", true);
    }

    /**
     * Create one form element from its row in the form spec.
     * @param rec Form specification row.
     * @param formParams Further configuration parameters.
     * @return New form element.
     */
    protected ElementRecord createPreferenceControl(FormElement rec,
            final FormElement formParams)
    {
        /*
         * If the condition is not met, we will hide only the corresponding
         * row view, but we will still build one.
         */
        String type = rec.getString("Type");

        // The hotkey is registered before the type is checked, so a key marked HotKey counts as
        // one even when its entry yields no control.
        if (rec.getBoolean("HotKey", false)) {
            String key = rec.getString("Key");
            if (key != null) {
                mHotkeys.add(key);
            }
        }

        // Pane-type rows get a separator through addSeparator; the other row types come back
        // without one, and unknown types give null.
        if (type == null) {
            return null;
        }
        else if (type.equals("PSOKCancel")) {
            return createOkCancelButtonElement();
        }
        else if (type.equals("PSTextFieldSpecifier")) {
            return createPSTextFieldSpecifierElement(rec);
        }
        else if (type.equals("PSMultiValueSpecifier")) {
            return createPSMultiValueFieldSpecifierElement(rec);
        }
        else if (type.equals("PSChildPaneSpecifier")) {
            ElementRecord result = createPSChildPaneSpecifierElement(rec);
            if (result != null) {
                result.addSeparator(mControlFactory.createSeparatorView());
            }
            return result;
        }
        else if (type.equals("PSCustomChildPaneSpecifier")) {
            ElementRecord result = createPSCustomChildPaneSpecifierElement(rec);
            if (result != null) {
                result.addSeparator(mControlFactory.createSeparatorView());
            }
            return result;
        }
        else if (type.equals("PSAndroidActivityPaneSpecifier")) {
            ElementRecord result = createPSAndroidChildPaneSpecifierElement(rec);
            if (result != null) {
                result.addSeparator(mControlFactory.createSeparatorView());
            }
            return result;
        }
        else if (type.equals("PSToggleSwitchSpecifier")) {
          return createPSToggleSwitchSpecifierElement(rec);
        }
        else if (type.equals("PSCustomSpecifier")) {
            return createPSCustomSpecifierElement(rec);
        }
        else if (type.equals("PSButtonSpecifier")) {
            return createPSButtonSpecifierElement(rec);
        }
        else if (type.equals("PSTextSpecifier")) {
            return createPSTextSpecifierElement(rec);
        }
        return null;
    }

    protected FormElement loadForm() {
        Bundle extras = getIntent().getExtras();
        // The asset path is "plists/" followed by the file name from the intent; when the asset
        // cannot be parsed as XML, null tells createMainView that the form failed to load.
        URL url = new URL("asset:plists/" + extras.getString(INTENT_EXTRA_PLIST_ASSETS));
        XML root = url.asXML();

        if (root == null) {
            return null;
        }

        return XMLFormElement.convertPlist(root);
    }

    /**
     * Append the form element to the GUI.
     * @param rec New element description, containing GUI handle, if gui is not null. Gui may be null - then this function does nothing.
     * @param parentView Parent view for place where to put this element.
     * @param layoutParams Layout for this element.
     */
    protected void appendToForm(ElementRecord rec, LinearLayout parentView,
            LinearLayout.LayoutParams layoutParams) {
        // The record joins mElements even when it has no row view, so its value element is still
        // loaded and saved.
        if (rec == null) {
            return;
        }

        mElements.add(rec);
        if (rec.mFormRowView != null) {
            parentView.addView(rec.mFormRowView, layoutParams);
        }
    }

    /**
     * Append the form element to the GUI.
     * @param rec New element description, containing GUI handle, if gui is not null. Gui may be null - then this function does nothing.
     * @param parentView Parent view for place where to put this element.
     */
    protected void appendToForm(ElementRecord rec, LinearLayout parentView) {
        appendToForm(rec, parentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected View createMainView() {
        // Both lists are rebuilt before loading, so every call starts from an empty form state.
        mFormRoot = loadForm();
        mElements = new ArrayList<ElementRecord>();
        mHotkeys = new HashSet<String>();

        FrameLayout frameLayout = new FrameLayout(this);

        // When the form cannot be loaded the screen is just an empty frame with a toast; mElements
        // stays empty and the progress bar is never created.
        if (mFormRoot == null) {
            Toast.makeText(this, R.string.cannot_load_correct_form, Toast.LENGTH_LONG).show();
        }
        else {
            mFormLayout = new TableLayout(this);
            FormElement[] preferenceSpecifiers = (FormElement[])mFormRoot.get("PreferenceSpecifiers");
            if (preferenceSpecifiers != null) {
                FormElement formParams = (FormElement)mFormRoot.get("Params");
                loadPreferenceSpecifiers(mFormLayout, preferenceSpecifiers, formParams);
                // Conditions are applied as soon as all rows exist; the OK/Cancel row appended
                // next has no spec, so it would not be affected anyway.
                reevaluateConditions();
            }
            ElementRecord rec = createOkCancelButtonElement();
            if (rec != null) {
                appendToForm(rec, mFormLayout);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Animates rows that reevaluateConditions shows or hides.
                LayoutTransition lt = new LayoutTransition();
                mFormLayout.setLayoutTransition(lt);
            }

            mProgressBar = new ProgressBar(this);
            mProgressBar.setVisibility(View.INVISIBLE);
            LinearLayout overlay = new LinearLayout(this);
            overlay.setGravity(Gravity.CENTER);
            overlay.addView(mProgressBar);

            // The overlay fills the same frame on top of the form so the progress bar sits
            // centered over it.
            frameLayout.addView(mFormLayout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            frameLayout.addView(overlay, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }
        return frameLayout;
    }

    /**
     * Uses each text field's window token to close the on-screen keyboard; non-text widgets are
     * skipped.
     */
    private void hideSoftwareKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        for (ElementRecord rec: mElements) {
            if (rec.mValueElement instanceof FormEditText) {
                /*
                 * Hide the keyboard that may still be visible after leaving
                 * this activity.
                 */
                imm.hideSoftInputFromWindow(((FormEditText)rec.mValueElement).getWindowToken(), 0);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch(id) {
            case 5:
                // Id 5 is the unsaved-changes prompt from Cancel: "no" has no listener and only
                // dismisses, while "yes" leaves without saving.
                result = Util.createAlertDialog(
                        this,
                        R.string.form_has_been_changed,
                        R.string.leave_the_form,
                        R.string.no,
                        null,
                        R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeWithoutSaving();
                            }
                        }
                );
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exit takes precedence over reloading; conditions are re-run only for forms that asked
        // for it, to pick up values changed by other screens.
        if (mExitOnResume) {
            finish();
        }
        else if (mNeedsReloadOnResume) {
            reevaluateConditions();
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden while the form's views are still attached, before the activity is
        // finished.
        hideSoftwareKeyboard();
        super.finish();
    }

    protected void saveFormValues() {
        // Writes every value element, including read-only text rows and priority lists, whether or
        // not it changed.
        for (ElementRecord rec: mElements) {
            if (rec.mValueElement != null) {
                saveFormValue(
                        rec.mValueElement.getKey(),
                        rec.mValueElement.getValue(),
                        rec.mValueElement.getPriority());
            }
        }
    }

    @Override
    protected void saveAndClose() {
        // Values are saved before the base class closes the activity.
        saveFormValues();
        super.saveAndClose();
    }

    /**
     * Selector helper: true when the "Key" named in the condition exists in the preferences; no
     * Key gives false.
     */
    public boolean existsPrefKey(FormElement condition) {
        String key = condition.getString("Key");
        if (key == null) {
            return false;
        }
        return Instance.preferences.keyExists(key);
    }

    /**
     * Selector helper: compares the SDK build number with the condition's "Build"; no Build gives
     * false.
     */
    public boolean buildNumberAtLeast(FormElement condition) {
        Integer build = condition.getInteger("Build");
        if (build == null) {
            return false;
        }
        return SDK.build >= build;
    }

    /**
     * Selector helper comparing dot-separated numeric versions part by part: required "2.5"
     * against current "2.10" gives true at the second part because 5 is less than 10. When the
     * common parts are equal, the result is true only if at least two parts were compared, so
     * "3.1" against "3.1" is true but "3" against "3.0" is false.
     */
    public boolean versionAtLeast(FormElement condition) {
        String requiredVersion = condition.getString("Version");
        if (requiredVersion == null) {
            return false;
        }
        String currentVersion = AndroidUtil.getApplicationVersion();
        if (currentVersion == null) {
            return false;
        }

        String requiredVersionParts[] = requiredVersion.split("\\.");
        String currentVersionParts[] = currentVersion.split("\\.");
        int i = 0;
        while (i < requiredVersionParts.length && i < currentVersionParts.length) {
            if (requiredVersionParts[i] == null || currentVersionParts[i] == null) {
                break;
            }
            int requiredVersionPart, currentVersionPart;
            try {
                requiredVersionPart = Integer.valueOf(requiredVersionParts[i]);
                currentVersionPart = Integer.valueOf(currentVersionParts[i]);
            } catch (NumberFormatException e) {
                // A part that is not a number ends the comparison: true if it is the third part or
                // later, so "3.1.beta" against "3.1.4" is true, and false if it is the first or
                // second.
                return i >= 2;
            }
            if (requiredVersionPart > currentVersionPart) {
                return false;
            }
            else if (requiredVersionPart < currentVersionPart) {
                return true;
            }
            i++;
        }

        return i >= 2;
    }

    /**
     * Selector helper: true when the device API level is at least the condition's "Value"; no
     * Value gives false.
     */
    public boolean apiAtLeast(FormElement condition) {
        Integer value = condition.getInteger("Value");
        if (value == null) {
            return false;
        }
        return Build.VERSION.SDK_INT >= value;
    }

    /**
     * Selector that always holds here, so a condition naming it is true, or false when Negate is
     * set.
     */
    public boolean isAndroid() {
        return true;
    }
}

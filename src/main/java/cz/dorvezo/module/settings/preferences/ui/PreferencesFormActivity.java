/*
 * Builds a settings screen from a plist form definition and backs each element with an app
 * preference, which it reads and writes through one cached KeyValueConvertor per key. A child-pane
 * row opens another instance of this activity, or a named class, on a different plist asset. A
 * custom child-pane row maps its Subtype string to a fixed activity and extras. The incoming-calls
 * mode has one extra choice, keepAwake, which is stored as mode "fg" plus keepAwake="always", and
 * loading turns that back into keepAwake.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Addon;
import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.ui.AboutActivity;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.module.settings.ui.PushTestActivity;
import cz.dorvezo.module.settings.ui.SipAccountsActivity;
import cz.dorvezo.module.settings.ui.SipLogActivity;
import cz.dorvezo.module.settings.ui.UsageActivity;
import cz.dorvezo.util.KeyValueConvertor;

import java.util.HashMap;

/**
 * Class that processes complete form definition
 */
public class PreferencesFormActivity extends PlistSettingsActivity {
    /** Elementary value in keepAwake list */
    static final String KEEPAWAKE = "keepAwake";

    /**
     * Maps preference names to convertors and is filled lazily by getConvertor. Only keys that
     * exist in the preferences are ever added.
     */
    private HashMap<String, KeyValueConvertor> mConvertorMap = new HashMap<>();

    @Override
    protected void addPSChildPaneSpecifierOnClickListener(View aChildPaneRow,
            final String aCustomActivityClassName,
            final String aFileName,
            final String aTitle) {
        aChildPaneRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open selection list and draw it
                Intent intent = new Intent();
                // Defaults to this class, so a plain child pane reuses the same form logic. If a
                // custom class name cannot be loaded, the row silently falls back to this class.
                Class<?> classToUse = PreferencesFormActivity.class;
                if (aCustomActivityClassName != null && aCustomActivityClassName.length() > 0) {
                    try {
                        classToUse = Class.forName(aCustomActivityClassName);
                    } catch (ClassNotFoundException ignored) {
                    }
                }
                intent.setClass(PreferencesFormActivity.this, classToUse);
                // Passes the plist asset name and the title to the opened activity under these
                // extra keys.
                intent.putExtra("INTENT_EXTRA_PLIST_ASSETS", aFileName);
                intent.putExtra("INTENT_EXTRA_TITLE", aTitle);

                startActivity(intent);
            }
        });
    }

    @Override
    protected PlistSettingsActivity.ElementRecord createPSCustomChildPaneSpecifierElement(FormElement val) {
        // A Subtype is required here, because a null one makes the equals call below throw.
        final String subtype = val.getString("Subtype");
        String name = val.getString("Title");
        if (name == null) {
            name = "";
        }

        // SipAccountsActivity rows ignore the plist Title and use the sip_account string, which
        // still goes through getTranslatedString. Other rows translate their own Title, and a
        // missing Title becomes an empty string.
        if (subtype.equals("SipAccountsActivity")) {
            name = getTranslatedString(getString(R.string.sip_account));
        } else {
            name = getTranslatedString(name);
        }

        LinearLayout layout = createChildRow(name, true);
        addPSCustomChildPaneSpecifierOnClickListener(layout, subtype);

        return new ElementRecord(val, layout);
    }

    @Override
    protected void reevaluateConditions() {
        // The parent's condition checks run first, and one extra visibility rule is applied on top
        // of their result.
        super.reevaluateConditions();

        for (ElementRecord elem : mElements) {
            if (elem.mFormElement == null) {
                continue;
            }
            final String subtype = elem.mFormElement.getString("Subtype");
            if (subtype != null) {
                // The push test is started with the default account as INTENT_EXTRA_ID, so its row
                // is hidden while there is no default account.
                if (subtype.equals("PushTestActivity") &&
                        Instance.Registration.getDefaultAccount() == null) {

                    // Only a row that is currently visible is switched to GONE, so a row that is
                    // INVISIBLE keeps that state.
                    if (elem.mFormRowView != null && elem.mFormRowView.getVisibility() == View.VISIBLE) {
                        elem.mFormRowView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void addPSCustomChildPaneSpecifierOnClickListener(View aChildPaneRow, final String subtype) {
        // With a null subtype no listener is attached, and the row does nothing when clicked.
        if (subtype != null) {
            aChildPaneRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    String title = "";
                    Class<?> target = null;
                    if (subtype.equals("AddOnsActivity")) {
                        // This branch sets only a title and leaves target null. Unless a
                        // subclass's handleExtraSubtypes returns false for it, the unknown-subtype
                        // toast is shown.
                        title = getString(R.string.addons);
                        // no action here, this is handled by subclass
                    } else if (subtype.equals("UsageActivity")) {
                        title = getString(R.string.usage);
                        target = UsageActivity.class;
                    } else if (subtype.equals("SipAccountsActivity")) {
                        title = getString(R.string.sip_accounts);
                        target = SipAccountsActivity.class;
                    } else if (subtype.equals("SipLogActivity")) {
                        title = getString(R.string.sip_log);
                        target = SipLogActivity.class;
                    } else if (subtype.equals("AboutActivity")) {
                        title = getString(R.string.about);
                        target = AboutActivity.class;
                    } else if (subtype.equals("RewritingActivity")) {
                        title = getString(R.string.number_rewriting);
                        // Number rewriting and address-book matching both open RewritingActivity,
                        // and the INTENT_EXTRA_IS_NUMBER_REWRITING flag tells them apart. Both are
                        // marked as global settings.
                        target = RewritingActivity.class;
                        intent.putExtra("INTENT_EXTRA_GLOBAL_SETTING", true);
                        intent.putExtra("INTENT_EXTRA_IS_NUMBER_REWRITING", true);
                    } else if (subtype.equals("AddressBookMatchingActivity")) {
                        title = getString(R.string.address_book);
                        target = RewritingActivity.class;
                        intent.putExtra("INTENT_EXTRA_GLOBAL_SETTING", true);
                        intent.putExtra("INTENT_EXTRA_IS_NUMBER_REWRITING", false);
                    } else if (subtype.equals("PushTestActivity")) {
                        title = getString(R.string.push_test);
                        target = PushTestActivity.class;
                        intent.putExtra("INTENT_EXTRA_ID", Instance.Registration.getDefaultAccount());
                    }

                    // Subclasses are asked about every subtype after the built-in branches. If
                    // they return false, the method stops before the unknown-subtype check and
                    // before any activity starts.
                    if (!handleExtraSubtypes(subtype)) {
                        return;
                    }

                    // This is reached for a subtype that no branch matched, and for AddOnsActivity
                    // when no subclass handled it. The toast shows the raw subtype.
                    if (target == null) {
                        Toast.makeText(PreferencesFormActivity.this,
                                PreferencesFormActivity.this.getResources().getText(R.string.unknown_subtype)
                                        + " " + subtype, Toast.LENGTH_LONG).show();
                        return;
                    }
                    intent.putExtra("INTENT_EXTRA_TITLE", title);
                    intent.setClass(PreferencesFormActivity.this, target);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Hook for subclasses: true lets the built-in handling continue, and false means the subtype
     * was handled here and nothing else happens.
     */
    protected boolean handleExtraSubtypes(String subtype) {
        return true;
    }

    /**
     * Defines whether ZRTP addon is enabled or not.
     *
     * @return True, if ZRTP addon is enabled, otherwise false.
     */
    public boolean isZRTPAddonEnabled() {
        return Instance.Settings.isAddonEnabled(Addon.ZRTP);
    }

    /**
     * Save current form content to app preferences
     */
    @Override
    protected void saveFormValue(String name, String aValue, ModificationProps aModificationProps) {
        // Example: choosing keepAwake for incoming calls stores keepAwake="always" and the mode
        // "fg". Any other choice clears keepAwake and stores the choice unchanged.
        if (name.equals(Instance.preferences.incomingCallsMode.name)) {
            if (aValue.toString().equals(KEEPAWAKE)) {
                Instance.preferences.keepAwake.set("always");
                aValue = "fg";
            } else {
                Instance.preferences.keepAwake.set("");
            }
        }

        // An unknown key makes getConvertor return null, so the save call fails. That failure, and
        // any other save error, is rethrown as an IllegalStateException that names the key.
        try {
            getConvertor(name).save(aValue);
        } catch (Exception ex) {
            throw new IllegalStateException("Failed to save key : " + name, ex);
        }
    }

    /**
     * Loads application preferences into form
     *
     * @param name setting name
     * @return String containing value load from preferences
     */
    @Override
    protected String loadFormValue(String name) {
        // Mirrors saveFormValue: while keepAwake is "always", the form shows the keepAwake choice
        // whatever mode is stored.
        if (name.equals(Instance.preferences.incomingCallsMode.name)) {
            if (Instance.preferences.keepAwake.get().equals("always")) {
                return KEEPAWAKE;
            }
        }

        KeyValueConvertor convertor = getConvertor(name);
        // A key missing from the preferences loads as null instead of failing as it does on save.
        if (convertor == null) {
            return null;
        }
        return convertor.load();
    }

    /**
     * Returns convertor between incompatible definition of key value pair,
     * converter saves value to preferences, load from it.
     * @param key to convert
     * @return converter between incompatible definition of keys
     */
    public KeyValueConvertor getConvertor(String key) {
        KeyValueConvertor result = mConvertorMap.get(key);
        // A key that does not exist returns null even if a convertor for it is already cached.
        if (!Instance.preferences.keyExists(key)) {
            // silently skip non existing keys      
            return null;
        }
        if (result == null) {
            // Created once per key and then reused on later loads and saves.
            result = new KeyValueConvertor(Instance.preferences.new Key<Object>(key));
            mConvertorMap.put(key, result);
        }
        return result;
    }

    /**
     * This trick disables Ok and Cancel buttons at the loading of
     * this class - they are not displayed then
     */
    @Override
    protected ElementRecord createOkCancelButtonElement() {
        return null;
    }

    @Override
    public String getTrackingTag() {
        return "Preferences";
    }
}

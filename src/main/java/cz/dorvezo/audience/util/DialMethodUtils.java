/*
 * Keeps the app-wide choice between local and internet dialing and tells registered listeners when
 * it changes. The single shared instance stores the choice as a string in AudienceGuiContext's
 * accessTypeSwitchValue. getCurrentDialMethod and setDialMethod read and write that setting
 * directly. migrateSettings copies an older per-account value into it once.
 */
package cz.dorvezo.audience.util;

import android.text.TextUtils;

import cz.dorvezo.ali.XML;
import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.libsoftphone.Instance;

import java.util.ArrayList;

public class DialMethodUtils {

    /**
     * Key to store migration status of this module
     */
    private static final String HIVE_MIGRATION = "migrations_dialUtils";

    /**
     * Key to get migration value
     */
    private static final String KEY_M20170313 = "m20170313";

    private static final String DIAL_METHOD_CHILD_KEY = "mFlashDialMethod";

    private static DialMethodUtils mInstance = new DialMethodUtils();

    /**
     * Duplicates are allowed, so a listener added twice is notified twice; remove drops only the
     * first occurrence.
     */
    private ArrayList<DialMethodChangeListener> mListeners = new ArrayList<DialMethodChangeListener>();

    public enum DialMethod {
        LOCAL("local"), INTERNET("internet");

        public final String value;

        DialMethod (String value) {
            this.value = value;
        }
    }

    private DialMethodUtils() {

    }

    public static DialMethodUtils getInstance() {
        return mInstance;
    }

    public void addDialMethodChangeListener(DialMethodChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeDialMethodChangeListener(DialMethodChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Retrieve current dial method
     */
    public DialMethod getCurrentDialMethod() {
        // Any stored value other than "local", compared ignoring case, maps to INTERNET, including
        // unexpected strings.
        return AudienceGuiContext.instance().accessTypeSwitchValue.get().equalsIgnoreCase(DialMethod.LOCAL.value) ? DialMethod.LOCAL : DialMethod.INTERNET;
    }

    /**
     * Set dial method and notify listeners
     */
    public void setDialMethod(DialMethod dialMethod) {
        AudienceGuiContext.instance().accessTypeSwitchValue.set(dialMethod.value);
        // Listeners are called synchronously in registration order after the value is saved;
        // adding or removing a listener inside a callback would make the list iterator throw
        // ConcurrentModificationException.
        for (DialMethodChangeListener listener : mListeners) {
            listener.onDialMethodChanged(dialMethod);
        }
    }

    public void migrateSettings() {
        String status = Instance.Settings.getPrivateValue(HIVE_MIGRATION, KEY_M20170313);

        // A null or empty status means the migration has not run. The done flag is written
        // afterwards even when there is no account or no stored value, so later calls skip it.
        if (TextUtils.isEmpty(status)) {
            int accounts = Instance.Registration.getAccountCount();
            if (accounts > 0) {
                // Only the first account is consulted.
                XML account = Instance.Registration.getAccount(0);
                if (account.getChild(DIAL_METHOD_CHILD_KEY) != null) {
                    // we obtained a dial method => therefore check if local or no

                    boolean isLocal = (account.getChildValue(DIAL_METHOD_CHILD_KEY).equalsIgnoreCase(DialMethod.LOCAL.value)) ? true : false;

                    // Going through setDialMethod also notifies any listeners already registered.
                    setDialMethod(isLocal ? DialMethod.LOCAL : DialMethod.INTERNET);

                }
            }

            // set migration flag to stop the migration process
            Instance.Settings.setPrivateValue(HIVE_MIGRATION, KEY_M20170313, "1");
        }

    }

    private XML getAccount() {
        XML account = Instance.Registration.getAccount(0);
        if (account.getChild(DIAL_METHOD_CHILD_KEY) == null) {
            XML clone = account.clone();
            clone.setChildValue(DIAL_METHOD_CHILD_KEY, DialMethod.LOCAL.value);
            Instance.Registration.saveAccount(clone);
        }
        return Instance.Registration.getAccount(0);
    }

    public interface DialMethodChangeListener {
        void onDialMethodChanged(DialMethod dialMethod);
    }
}

package cz.dorvezo.content;

import cz.dorvezo.account.AccountTemplate;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Preferences;

import java.util.UUID;

/**
 * The app's preferences. Instance.init creates the subclass named in the manifest meta-data
 * cz.dorvezo.libsoftphone.preferences and calls overrideDefaults() once, before onInitialized().
 * The engine holds the built-in default of every key.
 */
public abstract class GuiContext extends Preferences {

    /** Server keys of the smart-contacts service. */
    public class SmartContacts {
        public final Key<String> authServer = new Key<String>("smartContacts.authServer");
        public final Key<String> capServer = new Key<String>("smartContacts.capServer");
        public final Key<String> contactsServer = new Key<String>("smartContacts.contactsServer");
    }

    /** "never", "ask" or "always". */
    public final Key<String> catchNewNativeOutgoingCall = new Key<String>("catchNewNativeOutgoingCall");
    /** International dialling prefix that replaces "+"; "" turns that off. */
    public final Key<String> iddPrefix = new Key<String>("iddPrefix");
    public final Key<Boolean> incomingEventsUpdateStreamParty = new Key<Boolean>("incomingEventsUpdateStreamParty");
    public final Key<Boolean> runningFirstTime = new Key<Boolean>("runningFirstTime");
    public final Key<Boolean> showDialerCallButtonAnimation = new Key<Boolean>("showDialerCallButtonAnimation");
    public final Key<String> lastDialedUri = new Key<String>("lastDialedUri");
    public final Key<Boolean> enableLandscapeOrientationSupport = new Key<Boolean>("enableLandscapeOrientationSupport");
    public final Key<Boolean> verifyCertificates = new Key<Boolean>("verifyCertificates");
    public final Key<Boolean> useLegacyStream = new Key<Boolean>("useLegacyStream");
    public final SmartContacts smartContacts = new SmartContacts();

    public static GuiContext instance() {
        return (GuiContext) Instance.preferences;
    }

    /**
     * Called once by Application.start right after the engine is initialized.
     */
    public void onInitialized() {
    }

    /**
     * The provisioning object of the engine.
     */
    public native Provisioning getProvisioning();

    public abstract Class<? extends Activity> getMainActivityClass();

    /**
     * The account forms, from plists/AccountTemplate.xml (a provisioned file.data copy first, then
     * the asset).
     */
    public AccountTemplate getDefaultAccountTemplate() {
        return new AccountTemplate(new URL("find-first:file.data:asset?plists/AccountTemplate.xml").asXML());
    }

    /**
     * A new unique id, usable as a file name.
     */
    public static String generateFileId() {
        return UUID.randomUUID().toString();
    }
}

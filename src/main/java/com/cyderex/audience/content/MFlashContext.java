/*
 * Sets up this app's preference context. Overriding defaults puts in its own smart-contacts server
 * addresses and turns off landscape support. After initialization the three server keys are reset,
 * and the outgoing call receiver is registered when an Android context exists. Other classes reach
 * it through instance().
 */
package com.cyderex.audience.content;

import com.cyderex.audience.gui.FlashMainActivity;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.content.receiver.OutgoingCallReceiver;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Preferences;

public class MFlashContext extends AudienceGuiContext
{
    
    private static final String TAG = "MFlashContext";
    
    @Override
    public native MFlashProvisioning getProvisioning();
    
    /**
     * Casts the shared Instance.preferences object, so this throws ClassCastException unless that
     * object is an MFlashContext.
     */
    public static MFlashContext instance()
    {
        return ((MFlashContext) Instance.preferences);
    }

    @Override
    protected void overrideDefaults()
    {
        // The base defaults run first, so the overrides below replace only the values they name.
        super.overrideDefaults();
        
        smartContacts.authServer.overrideDefault("https://smart.provider.example");
        smartContacts.capServer.overrideDefault("smart.provider.example:9999");
        smartContacts.contactsServer.overrideDefault("http://smart.provider.example:8080");

        enableLandscapeOrientationSupport.overrideDefault(false);
    }
    
    @Override
    public void onInitialized()
    {
        super.onInitialized();

        // Runs after super.onInitialized(), so each of the three server keys has its overridden
        // default in place before reset() is called.
        smartContacts.authServer.reset();
        smartContacts.capServer.reset();
        smartContacts.contactsServer.reset();

        // AndroidUtil.getContext() can be null here, and then the receiver setup is skipped.
        if (AndroidUtil.getContext() != null)
            OutgoingCallReceiver.setupIfneeded(AndroidUtil.getContext());
    }
    
    @Override
    public Class<? extends Activity> getMainActivityClass()
    {
        return FlashMainActivity.class;
    }
    
    public final Preferences.Key<Boolean> smartContactsAllowedByUser = new Preferences.Key<Boolean>("smartContactsAllowedByUser");
}

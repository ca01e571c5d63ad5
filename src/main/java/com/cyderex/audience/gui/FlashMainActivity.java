/*
 * The app's main screen. It supplies the app's own left menu, contacts and dialer fragments to the
 * MainActivity slider. On first start it adds the info contact and a welcome message. onNewIntent
 * sends call, message and notification intents on to calls, streams or the incoming call screen.
 * On resume it fetches the list of allowed countries once and caches it as comma-separated codes
 * in a private setting.
 */
package com.cyderex.audience.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.cyderex.audience.MFlashApplication;
import com.cyderex.audience.android.R;
import com.cyderex.audience.content.MFlashContext;
import com.cyderex.audience.content.MFlashProvisioning;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JSON;
import cz.dorvezo.ali.Log;
import cz.dorvezo.audience.ui.ContactsFragment;
import cz.dorvezo.audience.ui.DialerFragment;
import cz.dorvezo.audience.ui.IncomingCallScreen;
import cz.dorvezo.audience.ui.MainActivity;
import cz.dorvezo.audience.ui.MenuFragment;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CountryInfo;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;

import java.util.Locale;

public class FlashMainActivity extends MainActivity
{
    public static final String ACTION_SEND_MESSAGE = "com.cyderex.audience.android.SEND_MESSAGE";
    public static final String ACTION_INTERNET_CALL = "com.cyderex.audience.android.INTERNET_CALL";
    private static final Log.Tag TAG = new Log.Tag(FlashMainActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The app_info_cli string resource is used as the contact number, the transport URI and
        // the message sender.
        String macAddress = getString(R.string.app_info_cli);
        // on first start, add the info contact and post a welcome message from it
        if (MFlashContext.instance().runningFirstTime.get())
        {
            String info = getString(R.string.lbl_info);

            String number = getString(R.string.local_call_number_name_first);
            Utils.addNativeContact(this, number, info, macAddress, null);
            // The flag is cleared before the welcome message is built, so this block runs at most
            // once even if a later step fails.
            MFlashContext.instance().runningFirstTime.set(false);
            
            // Builds a party on account 0 for the info address and gets that party's single
            // stream, so the welcome message goes into that conversation.
            StreamParty party = new StreamParty();
            party.currentTransportUri = macAddress;
            party.contactId = 0;
            party.match(Instance.Registration.getAccountId(0));
            EventStream stream = EventStream.getSingle(party);
            
            stream.updateStreamParty(party);
            MessageEvent message = MessageEvent.create();
          
            message.addRemoteUser(party.toRemoteUser());
            // 1 is the same direction value that the INCOMING_CALL branch in onNewIntent tests
            // for.
            message.setDirection(1);
            message.setSender(macAddress);
            message.setBody(getString(R.string.start_up_message));
            message.setStream(stream);
            message.save();
        }

    }

    /**
     * Handles the intent by its action. Each branch first checks that the action is not empty, and
     * an intent with any other action does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        String streamKey;
        if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(ACTION_INTERNET_CALL))
        {
            // An empty or missing number stops the call. Otherwise a party is matched on account
            // 0, and the call goes through with a null DialAction.
            String uri = intent.getStringExtra("extraNumberTodial");
            if (TextUtils.isEmpty(uri))
            {
                return;
            }
            StreamParty party = new StreamParty();
            party.currentTransportUri = uri;
            party.match(Instance.Registration.getAccountId(0));
            EventStream eventStream = EventStream.getSingle(party);
            eventStream.updateStreamParty(party);
            onCallThrough(null, eventStream.streamKey);
        }
        else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("cz.dorvezo.audience.HANDLE_OUTGOING_CALL"))
        {
            // Only null is rejected here. An empty URI still goes on to a VoiceCall.
            String uri = intent.getStringExtra("cz.dorvezo.audience.OUTGOING_CALL_URI");
            if (uri == null)
                return;
            StreamParty party = new StreamParty();
            party.currentTransportUri = uri;
            party.match(Instance.Registration.getAccountId(0));
            EventStream eventStream = EventStream.getSingle(party);
            eventStream.updateStreamParty(party);
            onCallThrough(DialAction.VoiceCall, eventStream.streamKey);
        }
        else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(ACTION_SEND_MESSAGE))
        {
            // The stream key is passed on as given, even when the extra is missing and the key is
            // null.
            streamKey = intent.getStringExtra("extraStreamKeyForMessage");
            onStreamClicked(null, streamKey, -1L, true, false);
        }
        else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("com.cyderex.audience.android.INCOMING_CALL")
                && (intent.getIntExtra("event_direction", 0) == 1))
        {
            // Defaults to false when the intent does not set app_background.
            isNeedToFinish = intent.getBooleanExtra("app_background", false);
            final Window win = this.getWindow();
            // These two window flags let the incoming call screen appear over the lock screen and
            // turn the display on.
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            isAlreadyReceivedCall = true;
            // The incoming call screen's result comes back with request code 1001.
            startActivityForResult(new Intent(this, IncomingCallScreen.class), 1001);
        }
        else if (!TextUtils.isEmpty(intent.getAction())
                && (intent.getAction().equals("com.cyderex.audience.android.INCOMING_MESSAGE") || intent.getAction().equals("com.cyderex.audience.android.IN_CALL")
                        || intent.getAction().equals("com.cyderex.audience.android.MISSED_CALL"))
                && !TextUtils.isEmpty(intent.getStringExtra("event_stream_key")))
        {

            showPageView();
            streamKey = intent.getStringExtra("event_stream_key");
            onStreamClicked(null, streamKey, -1L, false, false);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The cached country list is empty until a fetch has stored codes, so the fetch runs on
        // every resume until then.
        String openCountries = Instance.Settings.getPrivateValue("hiveOpenedCountries", "keyOpenedCountries");
        if (TextUtils.isEmpty(openCountries))
        {
            MFlashContext.instance().getProvisioning().fetchCountries(new MFlashProvisioning.CountriesListener()
            {

                @Override
                public void onCountries(String cli, String response)
                {

                    // A non-null cli ends the callback without storing anything, and the next
                    // resume fetches again.
                    if (cli != null)
                    {
                        return;
                    }
                    JSON.Array countriesArray = JSON.Dict.parse(response).get("countries").asArray();
                    StringBuffer countriesBuffer = new StringBuffer();
                    for (JSON jsonCountry : countriesArray)
                    {
                        CountryInfo countryInfo = new CountryInfo();
                        // Each entry is uppercased with Locale.US, so the lookup does not depend
                        // on the device locale, and the mCode found for it is appended.
                        countryInfo.find(jsonCountry.asString().toUpperCase(Locale.US));
                        countriesBuffer.append(countryInfo.mCode);
                        countriesBuffer.append(",");
                    }
                    // Drops the trailing comma. For example, two entries whose codes are A and B
                    // build "A,B," and store "A,B". An empty array stores an empty string, which
                    // is treated the same as no cache.
                    if (countriesBuffer.length() > 0)
                    {
                        countriesBuffer.delete(countriesBuffer.length() - 1, countriesBuffer.length());
                    }
                    Instance.Settings.setPrivateValue("hiveOpenedCountries", "keyOpenedCountries", countriesBuffer.toString());
                }
            });
        }
    }

    /**
     * The base activity calls these factory methods to build the slider's fragments with this
     * app's types.
     */
    @Override
    protected MenuFragment createLeftFragment()
    {
        return new LeftMenuFragment();
    }

    @Override
    protected ContactsFragment createRightFragment()
    {
        return new RightContactsFragment(false);
    }

    @Override
    protected DialerFragment createDialerFragment()
    {
        return new MFlashDialerFragment();
    }

    @Override
    public String getTrackingTag()
    {
        return TAG.name;
    }

    /**
     * The cast relies on mContactsFragment being the RightContactsFragment that
     * createRightFragment() returns.
     */
    @Override
    public void onOpened()
    {
        super.onOpened();
        
        if (getSliderView().isRightMenuShowing())
        {
            RightContactsFragment contactsFragment = (RightContactsFragment) mContactsFragment;
            contactsFragment.checkSmartContactDialog();
        }
    }

    @Override
    public void onHelpClicked()
    {
        showContent();
        // An existing help fragment is looked up by tag and reused, so no second instance is
        // created.
        HelpFragment helpFragment = (HelpFragment) getSupportFragmentManager().findFragmentByTag(HelpFragment.TAG);
        if (helpFragment == null)
        {
            helpFragment = new HelpFragment();
        }
        replaceFragment(helpFragment, HelpFragment.TAG);
    }

    @Override
    public void onRechargeClicked()
    {
        super.onRechargeClicked();
        showContent();
        // Same find-by-tag-or-create pattern as the help screen, run after the base handler.
        RechargeFragment rechargeFragment = (RechargeFragment) getSupportFragmentManager().findFragmentByTag(RechargeFragment.TAG);
        if (rechargeFragment == null)
        {
            rechargeFragment = new RechargeFragment();
        }
        replaceFragment(rechargeFragment, RechargeFragment.TAG);
    }

    @Override
    public void updateNotification()
    {
        ((MFlashApplication) getApplication()).updateNotification();
    }

    @Override
    public void onBackPressed()
    {
        // leaving the recharge screen: refresh the balance a little later
        if (getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof RechargeFragment)
        {
            // The balance check for account 0 runs 5000 ms later.
            AndroidUtil.handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Instance.Registration.checkBalance(0);
                }
            }, 5000L);
        }
        // The delayed check is scheduled before the base class handles Back, because the recharge
        // fragment test must see the screen as it is before Back.
        super.onBackPressed();

    }
}

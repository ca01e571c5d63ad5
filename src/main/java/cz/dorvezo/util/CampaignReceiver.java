package cz.dorvezo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * {@link BroadcastReceiver} for receiving of the {@link Intent} with a link that user clicked on and caused app installation from the Google Play.
 */
public class CampaignReceiver extends BroadcastReceiver 
{

    /**
     * Preferences to store campaign url
     */
    public static final String CAMPAIGN_RECEIVER_PREFERENCES = "CAMPAIGN_RECEIVER_PREFERENCES";

    /**
     * Constant for storing campaign url
     */
    public static final String CAMPAIGN_URL = "campaign_url";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(CAMPAIGN_RECEIVER_PREFERENCES, Context.MODE_PRIVATE);
        String referrer = intent.getStringExtra("referrer");
        // A missing or empty referrer leaves any earlier stored value in place; only a non-empty
        // one overwrites it.
        if (!TextUtils.isEmpty(referrer)) {
            // commit() writes synchronously, so the value is stored before onReceive returns.
            prefs.edit().putString(CAMPAIGN_URL, referrer).commit();
        }
    }
}

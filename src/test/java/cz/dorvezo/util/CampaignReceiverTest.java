/*
 * Sends two install-referrer broadcasts, the second with an empty referrer, and checks that the
 * shared preferences still hold the first one.
 */
package cz.dorvezo.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J60: the store's install referrer is kept; a later broadcast without one leaves it. */
@RunWith(RobolectricTestRunner.class)
public class CampaignReceiverTest {

    @Test
    public void keepsTheReferrer() {
        refer("utm_source=partner&utm_campaign=spring");
        // An empty referrer must not overwrite the value the first broadcast stored.
        refer("");
        assertEquals("utm_source=partner&utm_campaign=spring", RuntimeEnvironment.getApplication()
                .getSharedPreferences(CampaignReceiver.CAMPAIGN_RECEIVER_PREFERENCES, Context.MODE_PRIVATE)
                .getString(CampaignReceiver.CAMPAIGN_URL, null));
    }

    private static void refer(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Phone.idle is called after each send, before the next broadcast or the preference read.
        Phone.idle();
    }
}

/*
 * Reports cellular abilities; whether calls can be placed is judged only from the TelephonyManager
 * phone type.
 */
package cz.dorvezo.softphone;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class CellularCapabilities {
    public static boolean hasCellularNetwork(Context context) {
        return true;
    }

    public static boolean canPlaceCalls(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getPhoneType();
        // Only GSM and CDMA phone types count; any other type returns false.
        switch (type) {
        case TelephonyManager.PHONE_TYPE_GSM:
        case TelephonyManager.PHONE_TYPE_CDMA:
            return true;
        default:
            return false; // no gsm
        }
    }

}

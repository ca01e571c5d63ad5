/*
 * Looks up, for one phone number, a country flag drawable and whether the number is a smart
 * contact, and stamps the result with its creation time. getDataForNumber does all the lookups and
 * returns a fresh holder.
 */
package cz.dorvezo.audience.ui.util;

import android.graphics.drawable.Drawable;

import cz.dorvezo.audience.widget.StreamMenuItem;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Callee;

/**
 * Simple data holder for the flag and smart contact status of a number.
 */
public class NumberData {

    public Drawable mFlag;
    public boolean mIsSmart;

    public long mTime;
    /**
     * 1000 * 30 is 30,000 milliseconds, thirty seconds, the same unit as mTime.
     */
    public static final long TO_LOAD_NUMBER_VALUE = 1000 * 30;

    public static final String mAssetFlagsPath = "theme:flags/flag_";

    public NumberData(Drawable flag, boolean isSmart, long time) {
        mFlag = flag;
        mIsSmart = isSmart;
        mTime = time;
    }

    public static NumberData getDataForNumber(String number) {

        Callee callee = new Callee(number);
        Callee.Area area = callee.getArea();

        Drawable flag = null;
        if (area != null && area.alpha3 != null) {
            // An area alpha3 of "CZE" gives the path "theme:flags/flag_cze.png"; without an area
            // or alpha3 the flag stays null.
            String flagPath = mAssetFlagsPath + area.alpha3.toLowerCase() + ".png";
            flag = StreamMenuItem.Theme.loadDrawable(flagPath);
        }

        // build the new data for the number
        CanonizedPhoneNumber cnum = CanonizedPhoneNumber.create(callee.canonical());
        boolean isSmart = Instance.Contacts.Smart.check(cnum);

        return new NumberData(flag, isSmart, System.currentTimeMillis());
    }

}

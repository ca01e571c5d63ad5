// Stand-in for the VoIP engine's Java API (its library cannot be had): a callee number (libphonenumber does the work).
package cz.dorvezo.libsoftphone.data;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import cz.dorvezo.stubs.Engine;

import java.util.Locale;

public class Callee {
    /** alpha3 is null and title "" when the country is not known. */
    public static class Area {
        public String alpha3;
        public String title = "";
    }

    private final String mNumber;

    public Callee(String number) {
        mNumber = number == null ? "" : number;
    }

    public String canonical() {
        return Engine.canonical(mNumber);
    }

    public String humanReadable() {
        AsYouTypeFormatter f = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Locale.getDefault().getCountry());
        String result = mNumber;
        for (char c : mNumber.toCharArray())
            result = f.inputDigit(c);
        return result;
    }

    public Area getArea() {
        Area area = new Area();
        PhoneNumber n = Engine.parse(mNumber);
        if (n == null)
            return area;
        PhoneNumberUtil u = PhoneNumberUtil.getInstance();
        String region = u.getRegionCodeForNumber(n);
        StringBuilder title = new StringBuilder();
        for (String r : region != null ? java.util.Collections.singletonList(region) : u.getRegionCodesForCountryCode(n.getCountryCode()))
            title.append(title.length() > 0 ? ", " : "").append(new Locale("", r).getDisplayCountry(Locale.ENGLISH));
        area.title = title.toString();
        region = region != null ? region : u.getRegionCodeForCountryCode(n.getCountryCode());
        try {
            String alpha3 = new Locale("", region).getISO3Country();
            area.alpha3 = alpha3.isEmpty() ? null : alpha3;
        } catch (RuntimeException e) {
        }
        return area;
    }
}

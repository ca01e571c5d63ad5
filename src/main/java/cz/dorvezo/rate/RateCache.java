/*
 * Caches rate strings keyed by number; queryNumber returns the stored rate, or the LOADING marker
 * when none is stored yet.
 */
package cz.dorvezo.rate;

import java.util.HashMap;

public class RateCache extends HashMap<String, String> {
    private static final long serialVersionUID = 3243500512746899771L;
    /**
     * A fresh String instance, so callers can use == to tell the marker apart from any cached
     * rate.
     */
    public static final String LOADING = new String();

    public interface RateQueryCallcack {
        void onRateQuerySuccess(String number, String rate);
    }

    public String queryNumber(String number, RateQueryCallcack call) {
        String rate = get(number);
        if (rate != null)
            return rate;
        return LOADING;
    }


}

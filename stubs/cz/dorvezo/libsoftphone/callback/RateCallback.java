// Stand-in for the VoIP engine's Java API (its library cannot be had): receives a rate.
package cz.dorvezo.libsoftphone.callback;

import cz.dorvezo.libsoftphone.data.Rate;

public interface RateCallback {
    void onRateReceived(Rate.Record record);
}

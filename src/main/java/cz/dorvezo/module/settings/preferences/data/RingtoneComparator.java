/*
 * Sorts ringtone items alphabetically by title with the case-sensitive String.compareTo, so
 * uppercase titles sort before lowercase ones.
 */
package cz.dorvezo.module.settings.preferences.data;

import java.util.Comparator;

/**
 * Orders ringtone items by title.
 */
public class RingtoneComparator implements Comparator<RingtoneItem> {
    @Override
    public int compare(RingtoneItem aItem1, RingtoneItem aItem2) {
        return aItem1.getTitle().compareTo(aItem2.getTitle());
    }
}

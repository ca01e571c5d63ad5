// Stand-in for the VoIP engine's Java API (its library cannot be had): dial action per account type ("" any, "gsm").
package cz.dorvezo.libsoftphone.data;

import java.util.HashMap;

public class DialActionSet {
    private final HashMap<String, DialAction> mActions = new HashMap<String, DialAction>();

    private DialActionSet(DialAction any, DialAction gsm) {
        put("", any);
        put("gsm", gsm);
    }

    public DialAction get(String key) { return mActions.get(key); }

    public void put(String key, DialAction action) { mActions.put(key, action); }

    public DialAction dialActionForAccountType(String accountType) {
        return get("gsm".equals(accountType) ? "gsm" : "");
    }

    public static boolean doubleTapIsOff() {
        DialActionSet set = dialActionSetForDoubleTap();
        return set.get("") == DialAction.Off && set.get("gsm") == DialAction.Off;
    }

    public static DialActionSet dialActionSetForSingleTap() { return new DialActionSet(DialAction.AutoCall, DialAction.GsmCall); }

    public static DialActionSet dialActionSetForLongPress() { return new DialActionSet(DialAction.ShowOptions, DialAction.ShowGsmOptions); }

    public static DialActionSet dialActionSetForDoubleTap() { return new DialActionSet(DialAction.Off, DialAction.Off); }
}

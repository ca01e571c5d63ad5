package cz.dorvezo.data.call;

import android.graphics.drawable.Drawable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * A call in the call tree, optionally belonging to a group.
 */
public class Call implements CallItem {
    /**
     * Group for the call.
     */
    public Group group;

    /**
     * Account for which the call is connected. Owner of the call, etc.
     */
    public final String accountId;

    /**
     * The call event.
     */
    public final CallEvent call;

    /**
     * Account of the call.
     */
    public final String account;

    /**
     * Main visible name of the call.
     */
    public final String title;

    /**
     * Country of the call.
     */
    public final String countryTitle;

    /**
     * Flag of the country.
     */
    public final Drawable countryFlag;

    /**
     * Creates a call for the given account.
     */
    public Call(String account, CallEvent call) {
        // Looks up the account's XML by ID before delegating.
        this(account, call, Instance.Registration.findAccount(account));
    }

    /**
     * Creates a call for the given account.
     */
    public Call(String accountId, CallEvent call, XML acc) {
        // accountId is the identifier passed in, unlike account, which is the display name.
        this.accountId = accountId;
        this.call = call;
        // Display account name from the call event, falling back to "" when the attribute is
        // absent.
        account = AndroidUtil.coalesce(call.getAttribute("accountName"), "");
        title = "";
        countryTitle = null;
        countryFlag = null;
    }

    /**
     * @return if the call is in a group
     */
    public boolean isChild() {
        // True exactly while group is non-null. Only Group.add and Group.remove set or clear it.
        return group != null;
    }

    /**
     * Implementation of {@link CallItem} API.
     */
    public Group group() {
        return group;
    }

    /**
     * Returns the title.
     */
    public String toString() {
        return title;
    }

    /**
     * Implementation of {@link CallItem} API.
     */
    public Call call() {
        // A single call is its own representative, which matches Group.call() returning its first
        // member.
        return this;
    }

    /**
     * Implementation of {@link CallItem} API.
     */
    public boolean isGroup() {
        return false;
    }

}

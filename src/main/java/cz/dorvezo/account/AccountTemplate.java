package cz.dorvezo.account;

import cz.dorvezo.ali.XML;

/**
 * Account forms and rules. The template XML holds one &lt;plist tag="..."&gt; child per form
 * ("newaccount", "editaccount").
 */
public class AccountTemplate {

    private final XML mTemplate;

    public AccountTemplate(XML template) {
        mTemplate = template;
    }

    /**
     * The form for the tag, or null.
     */
    public XML getPlist(String plistTag) {
        return mTemplate == null ? null : mTemplate.getChildWithAttribute("plist", "tag", plistTag);
    }

    /**
     * Trims the text values of the account.
     */
    public void canonizeValues(XML account) {
        for (XML child : account.getChildren())
            if (child.getChildren().length == 0 && child.getValue() != null)
                child.setValue(child.getValue().trim());
    }

    /**
     * Null when the account is valid, else an English message ("bad username", "bad host").
     */
    public String validate(XML account) {
        for (String key : new String[]{"username", "host"}) {
            String value = account.getChildValue(key);
            if (value == null || value.length() == 0)
                return "bad " + key;
        }
        return null;
    }
}

package cz.dorvezo.account;

import cz.dorvezo.ali.XML;

public class Account {

    /**
     * XML text of an empty element with that name.
     */
    public static String createEmptyChild(String name) {
        return new XML(name).toString();
    }
}

/*
 * Collects in one class the string names of a plist-style settings description. These include the
 * PreferenceSpecifiers entry, the attribute keys an entry can carry, and, after the Types comment,
 * the PS type names that a Type entry can hold. Code elsewhere refers to these constants instead
 * of repeating the literals, so a format name only has to change here.
 */
package cz.dorvezo.module.settings.ui;

/**
 * Each field is a compile-time constant, so Java copies its value into every class that uses it.
 * Changing a value therefore needs those classes to be recompiled as well.
 */
public final class PlistConstants {
    public static final String PREFERENCESPECIFIERS = "PreferenceSpecifiers";
    public static final String TYPE = "Type";
    public static final String TITLE = "Title";
    public static final String PLACEHOLDER = "Placeholder";
    public static final String LINK = "Link";
    public static final String KEY = "Key";
    public static final String FILE = "File";
    public static final String HOTKEY = "HotKey";
    public static final String CLASS = "Class";
    /**
     * The casing of each value is fixed here and is not uniform. Most names start with a capital
     * letter, but offValue, onValue, checkBeforeShow, reloadBeforeShow, deleteAccount,
     * openInEmbeddedBrowser and openEmbedded start with a lower-case letter.
     */
    public static final String OFFVALUE = "offValue";
    public static final String ONVALUE = "onValue";
    public static final String HEIGHT = "Height";
    public static final String MAXHEIGHT = "MaxHeight";
    public static final String URL = "URL";
    public static final String TITLES = "Titles";
    public static final String VALUE = "Value";
    public static final String VALUES = "Values";
    public static final String XOFFSET = "XOffset";
    public static final String IMAGE = "Image";
    public static final String KEYBOARDTYPE = "KeyboardType";
    public static final String HEADERINFO = "HeaderInfo";
    public static final String FOOTER = "Footer";
    public static final String HEADER = "Header";
    public static final String VERSION = "Version";
    public static final String ALIGNMENT = "Alignment";
    public static final String ENABLED = "Enabled";
    public static final String MINCOUNT = "MinCount";
    public static final String INVISIBLE_SEPARATOR = "InvisibleSeparator";
    public static final String ACTIVITY = "Activity";
    public static final String COMPLEMENT = "Complement";
    public static final String SUBTYPE = "Subtype";
    public static final String SECURE = "Secure";
    public static final String CENTER = "Center";
    public static final String LEFT = "Left";
    public static final String RIGHT = "Right";
    public static final String CHECK_BEFORE_SHOW = "checkBeforeShow";
    public static final String RELOAD_BEFORE_SHOW = "reloadBeforeShow";
    public static final String DELETEACCOUNT = "deleteAccount";
    public static final String KEYS = "Keys";
    public static final String GROUP = "Group";
    public static final String NUMBERPAD = "NumberPad";
    public static final String PHONEPAD = "PhonePad";
    public static final String THEME_IMAGE = "ThemeImage";
    public static final String BUILD = "Build";
    public static final String SELECTOR = "Selector";
    public static final String CONDITION = "Condition";
    public static final String AND = "And";
    public static final String OPENINEMBEDEDBROWSER = "openInEmbeddedBrowser";
    public static final String OPENEMBEDED = "openEmbedded";
    public static final String ASYNCIMAGEHEADER = "AsyncImageHeader";
    public static final String NEGATE = "Negate";
    public static final String PARAMS = "Params";
    public static final String OR = "Or";
    public static final String PRIORITYLISTDATA = "PriorityListData";
    public static final String PRIORITY = "Priority";
    public static final String PRIORITYLISTINFO = "PriorityListInfo";
    //Types
    public static final String PSGROUPSPECIFIER = "PSGroupSpecifier";
    public static final String PSTEXTFIELDSPECIFIER = "PSTextFieldSpecifier";
    public static final String PSCUSTOMPECIFIER = "PSCustomSpecifier";
    public static final String PSTOGGLESWITCHSPECIFIER = "PSToggleSwitchSpecifier";
    public static final String PSMULTIVALUESPECIFIER = "PSMultiValueSpecifier";
    public static final String PSCHILDPANESPECIFIER = "PSChildPaneSpecifier";
    public static final String PSCUSTOMCHILDPANESPECIFIER = "PSCustomChildPaneSpecifier";
    public static final String PSOKCANCEL = "PSOKCancel";
    public static final String PSBUTTONSPECIFIER = "PSButtonSpecifier";
    public static final String PSANDROIDACTIVITYPANESPECIFIER = "PSAndroidActivityPaneSpecifier";
    public static final String PSTEXTSPECIFIER = "PSTextSpecifier";
}

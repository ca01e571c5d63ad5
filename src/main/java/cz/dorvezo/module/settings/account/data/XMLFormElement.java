/*
 * Turns a plist-style XML tree into FormElement objects. convertRecursive dispatches on the
 * element name: dict becomes a FormElement of key/value pairs, array becomes a String[] or
 * FormElement[], string gives its text, true and false give Booleans, integer gives an Integer,
 * and any other name gives null. convertAccount selects the plist child whose tag attribute
 * matches and hands it to convertPlist, which returns null when the result is not a FormElement.
 */
package cz.dorvezo.module.settings.account.data;

import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.XML;

import java.util.Vector;

/**
 * Template XML parser
 * 
 * This class provides all the means to map XML template xml structure
 * to Java structures.
 */
public class XMLFormElement {
	
	public static final String PLIST = "plist";
	public static final String ARRAY = "array";
	public static final String DICT = "dict";
	
	public static final String KEY = "key";
	public static final String STRING = "string";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String INTEGER = "integer";
	
	public static final String TAG = "tag";

	private static final Log.Tag ME = new Log.Tag(XMLFormElement.class);
	
	/** Converts one Plist to one account template. */
	public static FormElement convertPlist(XML xml) {
		try {
			return (FormElement) convertRecursive(xml);
		} catch (ClassCastException e) {
			Log.error(ME, "convertPlist: %s", e);
		}
		return null;
	}

	public static FormElement convertAccount(
	                XML account,
	                String tag)
	{
		if (account == null) {
			return null;
		}
		XML xml = account.getChildWithAttribute(PLIST, TAG, tag);
		if (xml == null) {
			return null;
		}
		return convertPlist(xml);
	}
	
	private static Object convertRecursive(XML element) {
		Object o = null;
		String name = element.getName();
		if (name.equals(PLIST)) {
			o = convertRecursivePlist(element);
		} else if (name.equals(ARRAY)) {
			o = convertRecursiveArray(element);
		} else if (name.equals(DICT)) {
			o = convertRecursiveDict(element);
		} else if (name.equals(STRING)) {
			o = element.getValue();
		} else if (name.equals(TRUE)) {
			o = true;
		} else if (name.equals(FALSE)) {
			o = false;
		} else if (name.equals(INTEGER)) {
			try {
				o = Integer.valueOf(element.getValue());
			} catch (NumberFormatException e) {
				Log.error(ME, "convertRecursive: %s", e);
			}
		}
		return o;
	}

	private static FormElement convertRecursiveDict(XML element) {
		Vector<KeyValue<?>> data = new Vector<KeyValue<?>>();
		String key = null;
		XML[] value = element.getChildren();
		// Children alternate key and value: <key>A</key><string>x</string><key>B</key><true/>
		// gives A="x" and B=true. While no key is pending, children not named key are skipped.
		for (XML el : value) {
			if (key == null) {
				// new key
				if (el.getName().equals(KEY)) {
					key = el.getValue();
				}
			} else {
				Object obj = convertRecursive(el);
				data.add(new KeyValue<Object>(key, obj));
				key = null;
			}
		}
		return new FormElement(data.toArray(new KeyValue<?>[data.size()]));
	}

	private static Object convertRecursiveArray(XML element) {
		XML[] children = element.getChildren();
		// Only the first child decides the type; if it is a string, every child's text is read as
		// a string whatever its tag, and an empty array becomes an empty FormElement[].
		if (children.length > 0 && children[0].getName().equals(STRING)) {
			String[] val = new String[children.length];
			for (int i = 0; i < children.length; i++) {
				val[i] = children[i].getValue();
			}
			return val;
		} else {
			FormElement[] fEls = new FormElement[children.length];
			for (int i = 0; i < children.length; i++) {
				XML c = children[i];
				try {
					fEls[i] = (FormElement) convertRecursive(c);
				} catch (ClassCastException e) {
					Log.error(ME, "convertRecursiveArray: %s", e);
				}
			}
			return fEls;
		}
	}

	private static FormElement convertRecursivePlist(XML element) {
		XML xml = element.getChild(DICT);
		return convertRecursiveDict(xml);
	}

	
}

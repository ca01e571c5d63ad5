/*
 * Holds one parsed template entry as a fixed-size array of key/value pairs, looked up by key with
 * a linear scan. The typed getters all go through get and return null, or the given default, when
 * the key is missing or its value has another type.
 */
package cz.dorvezo.module.settings.account.data;

import java.security.InvalidParameterException;

/**
 * One data element from account template XML
 */
public class FormElement {

	public FormElement(KeyValue<?>[] attrs) {
		mAttrs = attrs;
	}

	/**
	 * Replaces the pair at the given array slot, not the pair with that key; position must lie
	 * within the array length set by the constructor.
	 */
	public <T> void set(int position, String key, T value) {
		if (key.equals("Key") && !(value instanceof String)) {
			throw new InvalidParameterException("A key must be a string");
		}
		mAttrs[position] = new KeyValue<T>(key, value);
	}

	public String[] getStringArray(String key) {
		Object obj = get(key);
		if (obj == null) {
			return null;
		}
		if (obj instanceof String[]) {
			return (String[])obj;
		}
		return null;
	}

	public String getString(String key) {
		Object obj = get(key);
		if (obj == null) {
			return null;
		}
		if (obj instanceof String) {
			return (String)obj;
		}
		return null;
	}

	public String getString(String key, String def) {
		String val = this.getString(key);
		if(val == null) {
			return def;
		}
		return val;
	}
	
	public Integer getInteger(String key) {
		Object obj = get(key);
		if (obj == null) {
			return null;
		}
		if (obj instanceof Integer) {
			return (Integer)obj;
		}
		return null;
	}
	
	/**
	 * A value stored as the String "5" yields def here, not 5, because only an Integer is
	 * accepted.
	 */
	public int getInteger(String key, int def) {
		Integer val = this.getInteger(key);
		if(val == null) {
			return def;
		}
		return val;
	}	
	
	public Boolean getBoolean(String key) {
		Object obj = get(key);
		if (obj == null) {
			return null;
		}
		if (obj instanceof Boolean) {
			return (Boolean)obj;
		}
		return null;
	}

	public boolean getBoolean(String key, boolean def) {
		Boolean val = this.getBoolean(key);
		if(val == null) {
			return def;
		}
		return val;
	}	
	
	public String getKey() {
		Object obj = get("Key");
		if(obj == null) {
			return null;
		}
		return (String)obj;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// Keys compare case-sensitively, and the first matching pair wins if a key repeats.
		for (int i = 0; i < mAttrs.length; i++) {
			KeyValue<?> val = mAttrs[i];
			if (val.getKey().equals(key)) {
				return (T)val.getValue();
			}
		}
		return null;
	}

	public KeyValue<?>[] mAttrs;

}

/*
 * Converts strings to and from the value type of a preferences key: the type comes from a default
 * value or from the key's current value, and convert calls that type's static valueOf, cached per
 * class across all instances. Booleans read "0" as false and any other string as true, and load
 * writes them back as "1" or "0".
 */
package cz.dorvezo.util;

import cz.dorvezo.libsoftphone.Preferences;

import java.lang.reflect.Method;
import java.util.HashMap;

public class KeyValueConvertor
{
	private Preferences.Key<Object> mKey;
	private Class<?> mClass;
	private static HashMap<Class<?>, Method> mCache = new HashMap<Class<?>, Method>();

	public KeyValueConvertor(Preferences.Key<Object> key, Object defaultValue)
	{
		mKey = key;
		mClass = defaultValue.getClass();
	}

	public KeyValueConvertor(Preferences.Key<Object> key)
	{
		mKey = key;
		if (mKey != null) {
			mClass = mKey.get().getClass();
		}
	}

	public Object convert(String value)
	{
		if (mClass == null) {
			return String.valueOf(value);
		}
		if (mClass == Boolean.class) {
			return !value.equals("0");
		}
		Method valueOf = mCache.get(mClass);
		if (valueOf == null) {
			try {
				valueOf = mClass.getMethod("valueOf",  String.class);
				mCache.put(mClass, valueOf);
			}
			catch (NoSuchMethodException e) {
				try {
					valueOf = mClass.getMethod("valueOf",  Object.class);
					mCache.put(mClass, valueOf);
				}
				catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}
		}
		// If valueOf is missing or throws, for example Integer.valueOf on "abc", the raw string is
		// returned instead.
		if (valueOf != null) {
			try {
				return valueOf.invoke(null, value);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return String.valueOf(value);
	}

	public void save(String value)
	{
		mKey.set(convert(value));
	}

	public String load()
	{
		Object obj = mKey.get();
		if (obj instanceof Boolean) {
			return (Boolean)obj ? "1" : "0";
		}
		return String.valueOf(obj);
	}

	public Preferences.Key<Object> getKey()
	{
		return mKey;
	}

	@Override
	public String toString()
	{
		return mKey.name;
	}
}

/*
 * Generic pair of a fixed string key and a value that setValue can replace later.
 */
package cz.dorvezo.module.settings.account.data;

public class KeyValue<T> {

	public KeyValue(String key, T value) {
		mKey = key;
		mValue = value;
	}

	public String getKey() {
		return mKey;
	}

	public T getValue() {
		return mValue;
	}

	public void setValue(T value) {
		mValue = value;
	}

	private String mKey = null;
	private T mValue = null;

}

/*
 * Holds a number and its validity flag, read through getters and produced by the native create
 * factory.
 */
package cz.dorvezo.libsoftphone;

public class CanonizedPhoneNumber {

	private String mNumber;
	private boolean mValid;

	public String getNumber()
	{
		return mNumber;
	}

	public boolean isValid()
	{
		return mValid;
	}

	public native static CanonizedPhoneNumber create(String phoneNumber);

}

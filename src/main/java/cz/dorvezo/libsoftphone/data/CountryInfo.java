package cz.dorvezo.libsoftphone.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Country name, phone prefix and ISO codes.
 *
 * Note: Implements Parcelable.
 */
public class CountryInfo implements android.os.Parcelable {

	// looks up the ISO 2 letter code and fills the structure
	public void find(String isoCode)
	{
		// The given code is stored as is; the other three fields come from the native lookups and
		// may be null.
		mIso2LetterCode = isoCode;
		mName = getName(isoCode);
		mCode = getCode(isoCode);
		mIso3LetterCode = getIso3Letter(isoCode);
	} // end find

	// finds country name
	public native String getName(String isoCode);

	// finds country phone prefix
	public native String getCode(String isoCode);

	// finds ISO 3 letter code
	public native String getIso3Letter(String isoCode);

	public String mName;
	public String mCode;
	public String mIso2LetterCode;
	public String mIso3LetterCode;

	/// -------------------------------------------------------------------
	/// Implements Parcelable

	public CountryInfo()
	{ /* do nothing */
	}

	@Override
	public int describeContents()
	{
		// The contents hold no file descriptors, so no flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Parcel strings are read back by position, so this order must match readFromParcel
		// exactly.
		dest.writeString(mName);
		dest.writeString(mCode);
		dest.writeString(mIso2LetterCode);
		dest.writeString(mIso3LetterCode);
	}

	/**
	 * Reads the four fields in the order writeToParcel wrote them.
	 */
	private void readFromParcel(Parcel parcel)
	{
		mName = parcel.readString();
		mCode = parcel.readString();
		mIso2LetterCode = parcel.readString();
		mIso3LetterCode = parcel.readString();
	}

	public static final Parcelable.Creator<CountryInfo> CREATOR = new android.os.Parcelable.Creator<cz.dorvezo.libsoftphone.data.CountryInfo>() {

		@Override
		public CountryInfo createFromParcel(Parcel parcel)
		{
			CountryInfo info = new CountryInfo();
			info.readFromParcel(parcel);
			return info;
		}

		@Override
		public CountryInfo[] newArray(int size)
		{
			return new CountryInfo[size];
		}
	};
}

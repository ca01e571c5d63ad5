/*
 * Plain holder for one list entry: id, title, type, a boolean passed as def, and an incoming call
 * mode drawn from the four constants below.
 */
package cz.dorvezo.module.settings.account.data;

/**
 * Data holder for list items
 *
 */
public class ListData {

	public enum IncomingCallMode {
		Off, Foreground, Push, Background
	}

	public ListData(String id, IncomingCallMode mode, String title, boolean def, String type) {
		mId = id;
		mIncomingCallMode = mode;
		mTitle = title;
		mDef = def;
		mType = type;
	}

	public String mId;
	public IncomingCallMode mIncomingCallMode;
	public String mTitle;
	public boolean mDef;
	public String mType;
}

/*
 * Static helpers for an Android app. They cover screen metrics, hex conversion, view backgrounds,
 * initials from names, and adding or updating a device contact. They also build localized message
 * text from event attributes, resolve media URIs to file paths, collect raw contact ids, build
 * account-type SQL selections, detect the country and label phone types. init must run before the
 * screen getters, because those read the SharedPreferences and WindowManager it stores. Screen
 * width, height and density are measured once and persisted as floats, so later calls read the
 * stored value. The contact helpers work through the ContentResolver and ContactsContract columns.
 */
package cz.dorvezo.audience.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.data.CountryInfo;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.util.Translator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds only static state and methods; the two static fields stay null until init runs.
 */
public final class Utils {

	/**
	 * Preferences file that holds the three screen keys below; getScreenValue stores each of them
	 * as a float.
	 */
	private static final String PREFERENCES_FILE = "utilities";
	private static final String PREFERENCES_KEY_SCREEN_WIDTH = "screen_width";
	private static final String PREFERENCES_KEY_SCREEN_HEIGHT = "screen_height";
	private static final String PREFERENCES_KEY_SCREEN_DENSITY = "screen_density";
	/**
	 * Set by init; the screen getters and putPreference dereference it, so calling them before
	 * init throws a NullPointerException.
	 */
	private static SharedPreferences mSharedPreferences;
	private static WindowManager mWindowManager;

	public static void init(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Parses base 16 without a prefix, so "ff" gives 255 while "0xff" throws
	 * NumberFormatException.
	 */
	public static int getIntFromHexString(String s) throws NumberFormatException {
		return Integer.parseInt(s, 16);
	}

	/**
	 * Negative values come out as unsigned two's complement, so -1 gives "ffffffff".
	 */
	public static String getHexStringFromInt(int value) {
		return Integer.toHexString(value);
	}
	
	
	/**
	 * Returns the shorter display side whatever the orientation, so a 1080x1920 screen gives 1080
	 * in portrait and in landscape. With the default of 100, a stored value of 100 or less counts
	 * as unset and is measured again.
	 */
	public static int getScreenWidth() {
		return (int) getScreenValue(PREFERENCES_KEY_SCREEN_WIDTH, 100);
	}

	/**
	 * Returns the longer display side, so the same 1080x1920 screen gives 1920 in either
	 * orientation.
	 */
	public static int getScreenHeight() {
		return (int) getScreenValue(PREFERENCES_KEY_SCREEN_HEIGHT, 100);
	}

	/**
	 * With a default of 0, any stored positive density is reused, and a stored 0 or nothing stored
	 * triggers a fresh measurement.
	 */
	public static float getScreenDensity() {
		return getScreenValue(PREFERENCES_KEY_SCREEN_DENSITY, 0);
	}

	/**
	 * Unlike getScreenValue, this reads the live metrics on every call and stores nothing.
	 */
	private static DisplayMetrics getCurrentDisplayMetrics() {
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * Follows the current orientation, so a 1080x1920 screen in landscape gives 1920 here while
	 * getScreenWidth still gives 1080.
	 */
	public static int getScreenOrientationWidth() {
		return getCurrentDisplayMetrics().widthPixels;
	}

	public static int getScreenOrientationHeight() {
		return getCurrentDisplayMetrics().heightPixels;
	}

	/**
	 * Returns the cached value, or measures and persists it when the stored value is at or below
	 * defValue. For example, a first width call finds nothing and gets 100. Since 100 <= 100 it
	 * measures 1080x1920, takes min = 1080 and stores 1080f. A key outside the three known ones
	 * keeps the default and still stores it.
	 */
	private static float getScreenValue(String key, float defValue) {
		float value = mSharedPreferences.getFloat(key, defValue);
		if (value <= defValue) {
			Display display = mWindowManager.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			if (key.equalsIgnoreCase(PREFERENCES_KEY_SCREEN_WIDTH)) {
				value = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
			} else if (key.equalsIgnoreCase(PREFERENCES_KEY_SCREEN_HEIGHT)) {
				value = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
			} else if (key.equalsIgnoreCase(PREFERENCES_KEY_SCREEN_DENSITY)) {
				value = displayMetrics.density;
			}
			// value is a primitive float, so it is boxed to Float and putPreference takes its
			// putFloat branch.
			putPreference(key, value);
		}
		return value;
	}

	/**
	 * Chooses the editor method by the runtime boxed type. Any other type, such as Double, returns
	 * false without writing anything. commit writes synchronously.
	 */
	private static boolean putPreference(String key, Object value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		final boolean isInteger = value instanceof Integer;
		if (isInteger) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			return false;
		}

		// The boolean from commit is not checked; true only means the value had a supported type.
		editor.commit();
		return true;
	}
	
	/**
	 * The cast drops the fraction, so a measured 42.7 pixels becomes 42.
	 */
	public static int getTextWidth(Paint paint, String str) {
        return (int) paint.measureText(str);
}

	/**
	 * View.setBackground exists from API 16. Older versions use the deprecated
	 * setBackgroundDrawable, and TargetApi lets lint accept the newer call inside the version
	 * guard.
	 */
	@TargetApi(16)
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View v, Drawable d) {
		if (Build.VERSION.SDK_INT >= 16) {
			v.setBackground(d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	/**
	 * Splits on whitespace with the StringTokenizer default delimiters and keeps the first
	 * character of at most four tokens. "a bb ccc dd ee" gives "abcd", and an empty or blank name
	 * gives "". hasMoreTokens is checked first, so count only increases while tokens remain.
	 */
	public static String getWrodInit(String name) {
		StringTokenizer tokens = new StringTokenizer(name);
		StringBuffer initials = new StringBuffer();
		int count = 0;
		while (tokens.hasMoreTokens() && count++ < 4) {
			String initial = tokens.nextToken();
			initials.append(initial.charAt(0));
		}

		return initials.toString();
	}

	/**
	 * Returns "" when every character is a digit or one of the listed punctuation marks, so
	 * "(123)456.789" yields no text for initials. Any other character keeps the name unchanged,
	 * for example a space or '+', as in "+420 123". An empty name passes the loop untouched and
	 * comes back as "".
	 */
	public static String getTextForInitials(String name) {
		boolean initialisNumber = true;

		for (int i = 0; i < name.length(); i++) {
			if (!Character.isDigit(name.charAt(i))
					&& !"(/),.*;#".contains(String.valueOf(name.charAt(i)))) {
				initialisNumber = false;
				break;
			}
		}

		if (initialisNumber) {
			name = "";
		}

		return name;
	}

  /**
   * Looks up phone rows whose display name equals "firstName lastName" or whose number equals
   * phone. If one exists, it queues updates for the number and photo. Otherwise it queues inserts
   * for a new raw contact with a name, a mobile number and a photo row. Everything is applied in
   * one batch, and failures are logged rather than thrown.
   */
  public static void addNativeContact(final Context ctx, String firstName, String lastName, String phone, Bitmap photo) {
        Cursor c = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                            new String[] {ContactsContract.Data._ID, 
                            ContactsContract.Data.DISPLAY_NAME_PRIMARY, 
                            ContactsContract.Data.DATA1, 
                            ContactsContract.Data.CONTACT_ID, 
                            ContactsContract.Data.RAW_CONTACT_ID, 
                            ContactsContract.Data.PHOTO_ID}, 
                      ContactsContract.Data.DISPLAY_NAME_PRIMARY + " = ? OR " + 
                      ContactsContract.Data.DATA1 +" = ?",
                      new String[] {"" + firstName + " " + lastName, phone},
                      ContactsContract.Data.DISPLAY_NAME_PRIMARY + " ASC");

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Only the first matching row is used, in ascending display-name order.
        if (c != null && c.moveToFirst()) {
            final String name = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME_PRIMARY));
            final String number = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));
            final String contact_id = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            final String raw_contact_id = c.getString(c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            // When the found number differs, mobile phone rows of that same contact, raw contact
            // and display name get the new number.
            if (!phone.equals(number)) {
                final String numberType = ContactsContract.Data.DATA2;
                String where =
                        ContactsContract.Data.CONTACT_ID + " = ? AND " +
                        ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                        ContactsContract.Data.DISPLAY_NAME_PRIMARY + " = ? AND " +
                        ContactsContract.Data.MIMETYPE + " = ? AND " +
                        numberType + " = ? ";

                final String[] params = {
                        contact_id,
                        raw_contact_id,
                        name,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                };

                operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, params)
                        .withValue(ContactsContract.Data.DATA1, phone)
                        .build());
            }
            {
                // Updates the existing photo rows of the found contact; a contact without a photo
                // row matches nothing, so no row changes. When photo is null, only MIMETYPE is
                // set, to the value it already has.
                ContentProviderOperation.Builder photoOp = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                photoOp.withSelection(
                        ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[] {
                                String.valueOf(contact_id),
                                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                        });

                photoOp.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

                if (photo != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    photoOp.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray);
                }

                operations.add(photoOp.build());

            }


            {
                // Matches mobile rows by display name alone, so every contact sharing that name
                // gets the new number, not only the found one.
                final String numberType = ContactsContract.Data.DATA2;
                String where =
                        ContactsContract.Data.DISPLAY_NAME_PRIMARY + " = ? AND " +
                        ContactsContract.Data.MIMETYPE + " = ? AND " +
                        numberType + " = ? ";

                final String[] params = {
                        name,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                };

                operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, params)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .build());

            }

            c.close();
        }
        else {
            if (c != null) {
                c.close();
            }
            // Back references use index 0, the position of the RawContacts insert in this batch,
            // so each later row takes the new raw contact id. This holds because operations is
            // still empty when that insert is added.
            final int index = 0;
            ContentProviderOperation.Builder op;

            /* RawContacts insert */
            op = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
            // Null account type and name mark the raw contact as a local, device-only contact.
            op.withValue(RawContacts.ACCOUNT_TYPE, null);
            op.withValue(RawContacts.ACCOUNT_NAME, null);

            operations.add(op.build());

            /* DisplayName insert */
            op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            op.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index);
            // For StructuredName rows, DATA1 holds the display name, DATA2 the given name and
            // DATA3 the family name.
            op.withValue(ContactsContract.Data.DATA1, firstName + " " + lastName);
            op.withValue(ContactsContract.Data.DATA2, firstName);
            op.withValue(ContactsContract.Data.DATA3, lastName);
            op.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

            operations.add(op.build());

            /* Phones insert */
            op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            op.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index);
            op.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            op.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            op.withValue(ContactsContract.CommonDataKinds.Phone.DATA1, phone);

            operations.add(op.build());

            /* Photo insert */
            op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            op.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index);
            op.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            // The photo row is inserted even when photo is null; in that case it has a mimetype
            // but no image bytes.
            if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            
            op.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray);
            }
            operations.add(op.build());
        }

        if (operations.size() > 0) {
            try {
                ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                operations.clear();
            } catch (RemoteException e) {
                // Both exception types are only logged under "addContact", so the caller cannot
                // tell whether the batch was applied.
                Log.e("addContact", e.getMessage(), e);
            } catch (OperationApplicationException e) {
                Log.e("addContact", e.getMessage(), e);
            }
        }
    }	


	
	/**
	 * Without a localizedBodyKey, the plain body is returned. Otherwise the "localized:"-prefixed
	 * key is translated and the placeholders %param0% to %param9% are filled. For example,
	 * localizedNumberParameter1 = "2.50" is parsed as Float 2.5, so %param1% becomes "2.5".
	 */
	public static String generateMessage(MessageEvent event){
		String localizedBodyKey = event.getAttribute("localizedBodyKey");
		String message=null;
		if(localizedBodyKey==null)
			return event.getBody();
		message = Translator.translate("localized:"+localizedBodyKey);
		// Only indexes 0 to 9 are filled, so a placeholder such as %param10% stays in the text.
		for(int i=0;i<10;i++){
			Object value = getAttributeValue(event, i);
			if(value!=null)
				message = message.replace("%param"+i+"%", value.toString());
		}
		return message;
	}

	/**
	 * A non-empty string parameter wins over a number parameter with the same index. A number
	 * containing "." is parsed as a Float and any other as an Integer. Text that fails to parse
	 * returns null, which leaves its placeholder in place.
	 */
	private static Object getAttributeValue(MessageEvent event, int number){
		String strValue = event.getAttribute("localizedStringParameter"+number);
		if(!TextUtils.isEmpty(strValue))
			return strValue;
		strValue = event.getAttribute("localizedNumberParameter"+number);
		if(!TextUtils.isEmpty(strValue)){
			try{
				if(strValue.contains("."))
					return Float.parseFloat(strValue);
				else
					return Integer.parseInt(strValue);
			}
			catch(NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Stores the flag as the "gui:shown" attribute; isToastShown treats any non-empty value as
	 * shown.
	 */
	public static void setToastShown(MessageEvent event, String shown){
		event.setAttribute("gui:shown", shown);
	}

	/**
	 * Events whose direction is not 2 always count as shown. For direction 2, only a non-empty
	 * "gui:shown" counts, so setToastShown(event, "") leaves the toast unshown.
	 */
	public static boolean isToastShown(MessageEvent event){
		if(event.getDirection()!=2)
			return true;
		String shown = event.getAttribute("gui:shown");
		return !TextUtils.isEmpty(shown);
	}

	 public static  String getFilePathFromMediaUri(Activity activity, Uri fileMediaUri, String columnName){
		Cursor cursor = null;
		
		String mFileAbsolutePath  = fileMediaUri.toString();
		
		if(fileMediaUri.toString().startsWith("content://")){
			try {
			    cursor = activity.getContentResolver().query(fileMediaUri, new String[] { columnName }, null, null, null);
			    int column_index = cursor.getColumnIndexOrThrow(columnName);
			    mFileAbsolutePath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
			} finally {
			    if (cursor != null) {
			        cursor.close();
			    }
			}
		}else{
			mFileAbsolutePath = mFileAbsolutePath.replaceAll("file://","");
		}
		return mFileAbsolutePath;
	}

	public static String getRawContactIds(Cursor rawCursor) {
	   return getRawContactIds(rawCursor, null);
    }

	/**
	 * Merges both cursors through shared sets, so a column-1 value already seen in the first
	 * cursor is skipped in the second. The result is the set's toString without its brackets, such
	 * as [12, 7] turning into "12, 7", in HashSet order. An empty set gives "". Both cursors end
	 * up closed.
	 */
	public static String getRawContactIds(Cursor rawCursor1, Cursor rawCursor2){
		
		Set<String> distinctSet = new HashSet<String>();
		Set<String> rawIdsSet = new HashSet<String>();
		
		getRawIds(rawCursor1, distinctSet, rawIdsSet);
		getRawIds(rawCursor2, distinctSet, rawIdsSet);

		return rawIdsSet.toString().substring(1, rawIdsSet.toString().length()-1);
	}
	

	/**
	 * Column 0 holds the id that is collected and column 1 the key used to drop duplicates; only
	 * the first row for each key adds its id. finally closes the cursor on every path, including
	 * the early return for an empty cursor. A null cursor is simply ignored.
	 */
	public static void getRawIds(Cursor rawCursor, Set<String> distinctSet, Set<String> rawIdsSet){
	    try {
			if(rawCursor == null || rawCursor.isClosed() || !rawCursor.moveToFirst()){
			    return;
			}
			do
			{
			    if (!distinctSet.contains(rawCursor.getString(1)))
			    {
			    	distinctSet.add(rawCursor.getString(1));
			    	rawIdsSet.add(rawCursor.getString(0));
			    }
			}while (rawCursor.moveToNext());
	    }finally{
	    	if(rawCursor!=null){
	    		rawCursor.close();
	    	}
	    }
	}

	/**
	 * @return Returns the selection that excludes contacts stored in third-party accounts (anything but phone, SIM or Google accounts)
	 */
	public static String getRawContactsSelection(Context context){
		// With one third-party type "a.b", this yields "(account_type IS NULL OR account_type NOT
		// IN ('a.b'))", which keeps local contacts with no account.
		return "(" + ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " NOT IN (" + getRawAccountsSelection(context) + "))";
	}

	/**
	 * @return Returns the selection that keeps only contacts stored in third-party accounts (anything but phone, SIM or Google accounts)
	 */
	public static String getThirdPartyRawContactsSelection(Context context) {
		return ContactsContract.RawContacts.ACCOUNT_TYPE + " IN (" + getRawAccountsSelection(context) + ")";
	}

	/**
	 * @return Returns the quoted, comma-separated types of the third-party accounts
	 */
	public static String getRawAccountsSelection(Context context) {
		// Walks every account AccountManager returns. It skips those named Phone or SIM, ignoring
		// case, and those with the listed Google, SIM or phone types. Each remaining type is
		// wrapped in single quotes and joined with ", ". Two accounts of type "a.b" give "'a.b',
		// 'a.b'" because types are not deduplicated.
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccounts();
		StringBuffer selection = new StringBuffer();
		for(Account account:accounts){
			if(account.name.equalsIgnoreCase("Phone") || account.name.equalsIgnoreCase("SIM") || account.type.equals("com.google") || account.type.equals("com.android.contacts.sim") 
					|| account.type.equals("vnd.sec.contact.sim")  || account.type.equals("vnd.sec.contact.phone"))
				continue;
			if(selection.length()!=0)
				selection.append(", ");
			selection.append("'" + account.type + "'");
		}
		return selection.toString();
	}

	/**
	 * 
	 * @return the info of the country taken from the SIM card, the network or the default locale
	 */
	public static CountryInfo getCountryInfo() {
		
		// GSM phones take the SIM country, CDMA phones the network country, and any other phone
		// type the default locale's country. An empty result from any of these also falls back to
		// the locale.
		TelephonyManager mTelephonyMgr = (TelephonyManager) AndroidUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = null;
		int phoneType = mTelephonyMgr.getPhoneType();
		if(phoneType == TelephonyManager.PHONE_TYPE_GSM){
			countryCode = mTelephonyMgr.getSimCountryIso();
		}else if(phoneType == TelephonyManager.PHONE_TYPE_CDMA){
			countryCode =  mTelephonyMgr.getNetworkCountryIso();
		}else{
			countryCode = Locale.getDefault().getCountry();
		}
		
		if(TextUtils.isEmpty(countryCode)){
			countryCode = Locale.getDefault().getCountry();
		}
		
		CountryInfo info = new CountryInfo();
		// Locale.US keeps the uppercasing independent of the device locale, so "cz" always becomes
		// "CZ".
		info.find(countryCode.toUpperCase(Locale.US));
		return info;
	}

	/**
	 * Maps ContactsContract phone type constants to fixed English labels; TYPE_COMPANY_MAIN and
	 * any unlisted type return "".
	 */
	public static String getPhoneTypeString(int type){
		String value = "";
		switch(type){
            case Phone.TYPE_HOME :
            	value = "Home";
             break;
            case Phone.TYPE_FAX_WORK :
            	value = "Work Fax";
            break;
            case Phone.TYPE_FAX_HOME :
            	value = "Home Fax";  	
            break;
            case Phone.TYPE_MOBILE :
            	value = "Mobile";
            break;
            case Phone.TYPE_PAGER :
            	value = "Pager";
            break;
            case Phone.TYPE_WORK:
            	value = "Work";
            break;
            case Phone.TYPE_MAIN:
            	value = "Main";
            break;
            case Phone.TYPE_OTHER:
            	value = "Other";
            break;
            case Phone.TYPE_COMPANY_MAIN:
            	value = "";
            break;
            case Phone.TYPE_CUSTOM:
            	value = "Custom";
            default:
            	break;
		}
		return value;
	}
}

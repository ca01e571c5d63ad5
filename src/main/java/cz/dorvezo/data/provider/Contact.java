/*
 * Wraps the Android contacts provider for this app: it holds column names and URIs, looks up phone
 * and SIP data rows by number, and lets the user pick among a contact's numbers. Lookup.query and
 * Lookup.startQuery build the same QueryData through getQueryData, so the blocking and the
 * asynchronous paths send identical arguments. Phone.getDefault takes a cursor of a contact's
 * numbers, such as one from queryContactByArguments. It reports a single number at once, or opens
 * CallDialog, which drops duplicate numbers and can mark the chosen row super-primary through
 * makeDefault. The remaining instance helpers cover photos, lookup URIs, labels, sort keys and an
 * alphabetical index selection.
 */
package cz.dorvezo.data.provider;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import cz.dorvezo.gui.R;

import java.io.IOException;
import java.io.InputStream;

public class Contact implements BaseColumns
{
  public static final String NAME = ContactsContract.Contacts.DISPLAY_NAME;

  public static final String KEY = ContactsContract.Contacts.LOOKUP_KEY;

  public static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

  public static final Uri CONTENT_FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;

  /**
   * Shared instance through which the non-static helpers below are called; the class keeps no
   * instance state, so one object serves every caller.
   */
  public static final Contact Utils = new Contact();

  public static final class Insert
  {
    public static final String ACTION = Intent.ACTION_INSERT;

    public static final String PHONE = "phone";
  }

  public static final class Search
  {
    public static final String ACTION_VIEW =
        "android.provider.Contacts.SEARCH_SUGGESTION_CLICKED";

    public static final String ACTION_DIAL =
        "android.provider.Contacts.SEARCH_SUGGESTION_DIAL_NUMBER_CLICKED";

    public static final String ACTION_CREATE =
        "android.provider.Contacts.SEARCH_SUGGESTION_CREATE_CONTACT_CLICKED";
  }

  public static final class Phone implements BaseColumns
  {
    public static final String CONTACT_ID = Data.CONTACT_ID;

    public static final String NAME = Contact.NAME;

    public static final String KEY = Contact.KEY;

    public static final String PHONE_MIMETYPE = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    public static final String TYPE =
        CommonDataKinds.Phone.TYPE;

    public static final String LABEL =
        CommonDataKinds.Phone.LABEL;

    public static final String NUMBER =
        CommonDataKinds.Phone.NUMBER;

    public static final String PRIMARY = Data.IS_SUPER_PRIMARY;

    public static final String RINGTONE = Data.CUSTOM_RINGTONE;

    public static final Uri CONTENT_URI = Data.CONTENT_URI;

    public static final int[] TYPE_PRECEDENCE = new int[] {
      CommonDataKinds.Phone.TYPE_CUSTOM,
      CommonDataKinds.Phone.TYPE_MOBILE,
      CommonDataKinds.Phone.TYPE_HOME,
      CommonDataKinds.Phone.TYPE_WORK,
      CommonDataKinds.Phone.TYPE_OTHER,
      CommonDataKinds.Phone.TYPE_FAX_HOME,
      CommonDataKinds.Phone.TYPE_FAX_WORK,
      CommonDataKinds.Phone.TYPE_PAGER,
    };

    /**
     * Returns the rank of a type in TYPE_PRECEDENCE, so a lower value means a preferred type. For
     * example, TYPE_HOME gives 2, and a type not in the table, such as TYPE_MAIN, gives 8, ranking
     * after all listed types.
     */
    public static int getTypePrecedence (int type)
    {
      for (int i = 0; i < TYPE_PRECEDENCE.length; ++i)
        if (type == TYPE_PRECEDENCE[i])
          return i;
      return TYPE_PRECEDENCE.length;
    }

    public static final class Lookup
    {
      protected static final Uri CONTENT_FILTER_URI =
          PhoneLookup.CONTENT_FILTER_URI;

      /**
       * Column order here fixes the *_COLUMN_INDEX constants below. PHONE_PROJECTION uses the same
       * order, but its column 0 is the contact id rather than the row _ID.
       */
      protected final static String[] LOOKUP_PROJECTION =
        new String[] {
        _ID,
        KEY,
        NAME,
        PhoneLookup.TYPE,
        PhoneLookup.LABEL,
        PhoneLookup.NUMBER,
        RINGTONE,
      };

      public static final int ID_COLUMN_INDEX = 0;

      public static final int KEY_COLUMN_INDEX = 1;

      public static final int NAME_COLUMN_INDEX = 2;

      public static final int TYPE_COLUMN_INDEX = 3;

      public static final int LABEL_COLUMN_INDEX = 4;

      public static final int NUMBER_COLUMN_INDEX = 5;

      public static final int RINGTONE_COLUMN_INDEX = 6;

      /**
       * Filters phone data objects; the parenthesis is closed by getSelection().
       */
      public static String SELECTION =
          Phone.CONTACT_ID + "=? AND " +
              "(" + Data.MIMETYPE + "=" + "'" + PHONE_MIMETYPE + "'";

      private static final String[] PHONE_PROJECTION = {
          CONTACT_ID,
          Phone.KEY,
          Phone.NAME,
          Phone.TYPE,
          Phone.LABEL,
          Phone.NUMBER,
          Phone.RINGTONE,
      };

      /**
       * Appends the SIP mimetype and closes the bracket opened in SELECTION, giving "contact_id=?
       * AND (mimetype=phone OR mimetype=sip)"; SELECTION alone is unbalanced SQL.
       */
      public static String getSelection ()
      {
        return SELECTION + " OR " +
            Data.MIMETYPE + "=" + "'" + CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "')";
      }

      /**
       * The SQL replace calls remove dashes and spaces only from the stored number, not from the
       * argument. A stored "123-456 789" matches "123456789", but an argument that still holds a
       * dash matches nothing. A null order leaves sorting to the provider.
       */
      private static QueryData getQueryData (String phoneNumber)
      {
        String selection = // Strip dashes and spaces before searching.
            "replace(replace(" + Phone.NUMBER + ", '-',''), ' ', '')" +
                "=? AND " +

                "(" + Data.MIMETYPE + "=" + "'" + PHONE_MIMETYPE + "'" +

                " OR " + Data.MIMETYPE + "=" +
                "'" + CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "'" +

                ")";

        return new QueryData(
            Phone.CONTENT_URI,
            PHONE_PROJECTION,
            selection,
            new String[] { phoneNumber },
            null);
      }

      /**
       * Bundles the five query arguments so query and startQuery cannot drift apart.
       */
      private static final class QueryData
      {
        public Uri uri;

        public String[] projection;

        public String selection;

        public String[] arguments;

        public String order;

        public QueryData (Uri uri,
            String[] projection,
            String selection,
            String[] arguments,
            String order)
        {
          this.uri = uri;
          this.projection = projection;
          this.selection = selection;
          this.arguments = arguments;
          this.order = order;
        }
      }

      /**
       * Blocking query on the calling thread; the cursor's columns follow PHONE_PROJECTION.
       */
      public static final Cursor query (ContentResolver resolver,
          String phoneNumber)
      {
        QueryData queryData = getQueryData(phoneNumber);

        return resolver.query(
            queryData.uri,
            queryData.projection,
            queryData.selection,
            queryData.arguments,
            queryData.order);
      }

      /**
       * Runs the same query through the handler; its onQueryComplete later receives token and
       * cookie unchanged, letting the caller tell overlapping lookups apart.
       */
      public static final void startQuery (AsyncQueryHandler handler,
          int token,
          Object cookie,
          String phoneNumber)
      {
        QueryData queryData = getQueryData(phoneNumber);

        handler.
            startQuery(
                token,
                cookie,
                queryData.uri,
                queryData.projection,
                queryData.selection,
                queryData.arguments,
                queryData.order);
      }
    }

    /**
     * A cursor with one row calls onPick(0) and returns null; more rows go to CallDialog; zero
     * rows return null with no callback. Null therefore means either "already picked" or "nothing
     * found", and only the listener call tells them apart.
     */
    public static AlertDialog getDefault (final Context context,
        final Cursor cursor,
        final OnPickListener onPickListener)
    {
      // use first number of the contact as default
      if (cursor.getCount() == 1)
      {
        cursor.moveToFirst();
        // After moveToFirst this position is 0.
        onPickListener.onPick(cursor.getPosition());
      }
      // delegate selection to user via pop-up dialog
      else if (cursor.getCount() > 1)
        return new CallDialog(context, cursor, onPickListener).show();

      // number not found in contacts database, fall back to standard behavior
      return null;
    }

    public static interface OnPickListener
    {
      public void onPick (int which);
    }

    /**
     * Builder that lists a contact's distinct numbers; the chosen adapter position is passed to
     * the OnPickListener.
     */
    private final static class CallDialog extends AlertDialog.Builder implements
        DialogInterface.OnClickListener
    {
      private final CheckBox mMakeDefaultNumberView;

      private final ArrayAdapter<PhoneItem> mAdapter;

      private final OnPickListener onPickListener;

      private final Context context;

      final class PhoneItem
      {
        public long id;

        public String number;

        public PhoneItem (long id, String number)
        {
          this.id = id;
          this.number = number;
        }

        @Override
        public String toString ()
        {
          return number;
        }
      }

      public CallDialog (Context context,
          Cursor data,
          OnPickListener onPickListener)
      {
        // The cursor must expose _ID and the number column, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        super(context);

        this.onPickListener = onPickListener;
        this.context = context;

        // TODO: Figure out how to pass theme for context

        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMakeDefaultNumberView =
            (CheckBox) inflater.inflate(R.layout.remember, null);

        mAdapter =
            new ArrayAdapter<PhoneItem>(
                context,
                android.R.layout.select_dialog_item);

        int ID_COLUMN_INDEX =
            data.getColumnIndexOrThrow(BaseColumns._ID);

        int NUMBER_COLUMN_INDEX =
            data.getColumnIndexOrThrow(Phone.NUMBER);

        // The do-while reads a row before checking for more, so the cursor needs at least one row;
        // getDefault only builds this dialog when the count exceeds 1.
        data.moveToFirst();
        do
        {
          // walk through rows and remember phone numbers
          long id = data.getLong(ID_COLUMN_INDEX);
          String number = data.getString(NUMBER_COLUMN_INDEX);
          // TODO: proper phone number normalization
          // do not add duplicates
          for (int i = 0; i < mAdapter.getCount(); ++i)
          {
            // PhoneNumberUtils.compare treats numbers that differ only in formatting as equal, so
            // only the first such row, with its id, is kept.
            if (PhoneNumberUtils.compare(number, mAdapter.getItem(i).number))
            {
              number = null;
              break;
            }
          }
          // Null here marks a duplicate found by the loop above.
          if (number != null)
            mAdapter.add(new PhoneItem(id, number));
        }
        while (data.moveToNext());

        // This dialog also receives item clicks, which route into onClick.
        setAdapter(mAdapter, this);
        setTitle(R.string.call_using);
        setView(mMakeDefaultNumberView);
      }

      @Override
      public AlertDialog show ()
      {
        // there's no select -> just call
        if (mAdapter.getCount() == 1)
        {
          // If deduplication left one number, the choice is made without a dialog; onClick does
          // not read the dialog argument, so passing null is allowed.
          onClick(null, 0);
          return null;
        }
        else
        {
          return super.show();
        }
      }

      @Override
      public void onClick (DialogInterface dialog, int which)
      {
        // which is the position in the deduplicated adapter, so item.id is the data row of that
        // displayed number.
        PhoneItem item = mAdapter.getItem(which);

        // Marks the row before onPick runs, so the listener already sees the new default.
        if (mMakeDefaultNumberView.isChecked())
          Phone.makeDefault(context.getContentResolver(), item.id);

        onPickListener.onPick(which);
      }
    }

    /**
     * Sets IS_SUPER_PRIMARY to 1 on the single data row addressed by id; ContentValues is sized
     * for that one value.
     */
    public static void makeDefault (ContentResolver resolver, long id)
    {
      Uri uri = ContentUris.withAppendedId(Phone.CONTENT_URI, id);

      ContentValues values = new ContentValues(1);
      values.put(Phone.PRIMARY, 1);

      resolver.update(uri, values, null, null);
    }
  }

  protected Bitmap getPhoto (InputStream stream)
  {
    // A contact without a photo yields a null stream, and this returns null.
    if (stream == null) return null;

    try
    {
      // decodeStream returns null for data it cannot decode; the stream is closed only after
      // decoding, and an IOException from close also gives null.
      Bitmap result = BitmapFactory.decodeStream(stream);
      stream.close();
      return result;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /**
   * selectionArgs must hold exactly one value, the contact id. The rows, sorted by number
   * ascending, carry the _ID and number columns that CallDialog reads.
   */
  public static Cursor queryContactByArguments (ContentResolver resolver,
      String[] selectionArgs)
  {
    String[] projection = new String[] { Phone._ID, Phone.NUMBER,
        Phone.PRIMARY };

    return resolver.query(Phone.CONTENT_URI, projection,
        Phone.CONTACT_ID + "=?", selectionArgs, Phone.NUMBER + " ASC");
  }

  /**
   * Reuses the trailing numeric id of any URI, so a URI ending in 42 becomes the contact URI for
   * id 42; a non-numeric last segment makes parseId throw NumberFormatException.
   */
  public Uri getContactUri (Uri uri)
  {
    return ContentUris.withAppendedId(
        ContactsContract.Contacts.CONTENT_URI,
        ContentUris.parseId(uri));
  }

  public Uri getLookupUri (long id, String key)
  {
    return ContactsContract.Contacts.getLookupUri(id, key);
  }

  /**
   * Unlike the overload above, this asks the provider for the lookup key, so it performs a query.
   */
  public Uri getLookupUri (ContentResolver resolver,
      Uri contactUri)
  {
    return ContactsContract.Contacts.getLookupUri(
        resolver,
        contactUri);
  }

  /**
   * Groups contacts by the first character of the current sort key and keeps the lowest _ID of
   * each group. With "Anna", "Adam" and "Bob", only one id for A and one for B pass, giving one
   * row per index letter.
   */
  public String getAddressBookIndexSelection (ContentResolver resolver)
  {
    String groupBy = "SUBSTR(" +
        getOrderKey(resolver) +
        ", 1, 1)";

    return ContactsContract.Contacts._ID +
        " IN " +
        "(SELECT MIN(" +
        ContactsContract.Contacts._ID +
        ") " +
        "FROM " +
        "view_contacts_restricted" +
        " " +
        "GROUP BY " +
        groupBy +
        ")";
  }

  @TargetApi (11)
  public String getOrderKey (ContentResolver resolver)
  {
    // On API 10 and below, and when the setting is missing, this falls through to DISPLAY_NAME.
    if (Build.VERSION.SDK_INT > 10)
    {
      try
      {
        // A value of 2 selects the alternative sort key; any other stored value selects the
        // primary key.
        if (Settings.System.getInt(
            resolver,
            "android.contacts.SORT_ORDER") == 2)
          return ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;
        else
          return ContactsContract.Contacts.SORT_KEY_PRIMARY;
      }
      catch (Settings.SettingNotFoundException e)
      {
        e.printStackTrace();
      }
    }

    return ContactsContract.Contacts.DISPLAY_NAME;
  }

  public Bitmap getPhoto (ContentResolver resolver, Uri contactUri)
  {
    return getPhoto(ContactsContract.Contacts.openContactPhotoInputStream(
        resolver,
        contactUri));
  }

  /**
   * For a custom type the supplied label is returned; other types get the platform's localized
   * label.
   */
  public CharSequence getPhoneLabel (Context context, int type, CharSequence label)
  {
    return CommonDataKinds.Phone.getTypeLabel(
        context.getResources(),
        type,
        label);
  }

  /**
   * Uses only the type's standard label resource, so a custom label is never shown here.
   */
  public String getPhoneTypeLabel (Context context, int type)
  {
    return context.getResources()
        .getString(CommonDataKinds.Phone.getTypeLabelResource(type));
  }

}

/*
 * Feeds favorite phone rows to a list and lets a drag handle appear in edit mode. getView reads
 * the fragment's favorite numbers, finds the cursor row whose Phone.NUMBER matches the number at
 * the list position and passes that row index to the base getView. newView inflates a row and
 * attaches a ContactViewHolder; bindView fills the holder from the cursor and sets the handle's
 * visibility. setEditMode only stores the flag, so rows change when they are next bound.
 */
package cz.dorvezo.audience.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dorvezo.audience.widget.StreamIcon;
import cz.dorvezo.gui.audience.R;

import java.util.List;

/**
 * Favorite phone rows, in the order of the fragment's favorite numbers, so a reorder shows without
 * a new query. The drag handle shows only in edit mode.
 */
public class FavoriteContactsAdapter extends BaseCursorAdapter {

    private ContactsFragment mContactsFragment;
    private boolean mEditMode;

    public FavoriteContactsAdapter(Activity activity, Cursor cursor, ContactsFragment contactsFragment) {
        super(activity, cursor, false);
        mContactsFragment = contactsFragment;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    /**
     * Binds row position to the cursor row holding the favorite number at that position; a
     * position without such a row keeps its cursor row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list is read again on every call, so a new favorite order shows on the next layout
        // pass without a new query.
        List<String> numbers = mContactsFragment.getFavoriteNumbers();
        Cursor cursor = getCursor();
        int row = position;
        // The scan runs only when the position has a favorite number and the cursor has rows;
        // otherwise row stays equal to position.
        if (cursor != null && position < numbers.size() && cursor.moveToFirst()) {
            int column = cursor.getColumnIndex(Phone.NUMBER);
            do {
                // The first matching cursor row wins. With favorites ["b", "a"] and cursor rows a
                // (0) and b (1), position 0 maps to row 1.
                if (numbers.get(position).equals(cursor.getString(column))) {
                    row = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }
        // The scan costs one cursor pass per row shown and leaves the cursor on the last row it
        // read.
        return super.getView(row, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.favorite_contact_item, parent, false);
        ContactViewHolder holder = new ContactViewHolder();
        holder.mContactName = (TextView) view.findViewById(R.id.contact_name);
        holder.mContactNumber = (TextView) view.findViewById(R.id.contact_number);
        holder.mContactIcon = (StreamIcon) view.findViewById(R.id.contact_icon);
        holder.mPhotoInfo = new PhotoInfo();
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        holder.contactDisplayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        holder.phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        holder.contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
        // Records the cursor row being bound, which can differ from the list position after
        // getView's remapping.
        holder.mPhotoInfo.mPosition = cursor.getPosition();
        holder.mPhotoInfo.mPhotoId = holder.contactId;
        holder.mContactName.setText(holder.contactDisplayName);
        holder.mContactNumber.setText(holder.phoneNumber);
        checkContactIcon(holder.contactId, holder);
        // GONE frees the handle's space outside edit mode; DragAndDropListView only starts a drag
        // from a VISIBLE handle, so rows cannot be dragged then.
        view.findViewById(R.id.drag_handle).setVisibility(mEditMode ? View.VISIBLE : View.GONE);
    }
}

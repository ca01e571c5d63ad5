package cz.dorvezo.audience.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.widget.CategoryHeaderView;
import cz.dorvezo.audience.widget.StreamIcon;

import java.util.HashMap;

/**
 * Base for contact lists. Contact photos are cached by contact id, a contact without a photo
 * included, until the cache is cleared.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

    protected Activity mActivity;
    /**
     * One of the AbsListView.OnScrollListener.SCROLL_STATE_* values.
     */
    protected int mScrollState;
    /**
     * Contact photo by contact id; null for a contact without a photo.
     */
    public HashMap<Long, Bitmap> mContactInfoCache = new HashMap<Long, Bitmap>();

    public BaseCursorAdapter(Activity activity, Cursor cursor, boolean autoRequery) {
        super(activity, cursor, autoRequery);
        mActivity = activity;
    }

    /**
     * Shows the contact's photo in the holder's icon, or the initials of the name already set in
     * mContactName when there is none.
     */
    void checkContactIcon(long contactId, ContactViewHolder holder) {
        if (!mContactInfoCache.containsKey(contactId)) {
            mContactInfoCache.put(contactId, DrawableUtils.getContactBitmap(mActivity.getContentResolver(), contactId));
        }
        Bitmap bitmap = mContactInfoCache.get(contactId);
        holder.mContactIcon.setStreamText(bitmap == null ? holder.mContactName.getText().toString() : "");
        holder.mContactIcon.setStreamIcon(bitmap);
    }

    /**
     * Views of one contact row, kept as the row's tag. Favorite rows also carry the row's data.
     */
    public static class ContactViewHolder {
        CategoryHeaderView mItemHeaderView;
        TextView mContactName;
        TextView mContactNumber;
        StreamIcon mContactIcon;
        ImageView mCountryIcon;
        View mLineViewDiffContact;
        View mLineViewSameContact;
        PhotoInfo mPhotoInfo;
        String contactDisplayName;
        String phoneNumber;
        long contactId;
    }

    /**
     * The cursor position and the contact id whose photo the row shows.
     */
    public static class PhotoInfo {
        int mPosition;
        long mPhotoId;
    }
}

/*
 * Binds rows of a contacts phone cursor to number items, each showing the number, its type label,
 * an indicator icon, and a highlight for the number the screen was opened with. newView builds
 * each row and caches its child views in a ViewHolder stored as the view's tag. bindView reads
 * that tag back, so every bound row must come from newView.
 */
package cz.dorvezo.audience.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.CursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dorvezo.audience.ui.util.NumberData;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.gui.theme.Theme;

public class StreamPartyDetailsAdapter extends CursorAdapter {

    /**
     * Loaded once per adapter and shared by every smart-number row.
     */
    private Drawable mSmartDrawable = Theme.loadDrawable("theme:mflash_free.png");

    /**
     * Number to highlight. It is compared loosely with PhoneNumberUtils, so differences in
     * formatting still match.
     */
    private String mSelectedNumber;

    public StreamPartyDetailsAdapter(Context context, Cursor cursor, String selectedNum) {
        // Passing true turns on auto-requery of the cursor when its content changes.
        super(context, cursor, true);
        mSelectedNumber = selectedNum;
    }

    private static class ViewHolder {
        public TextView phoneNumber;
        public TextView phoneType;
        ImageView smartContactIndicator;
        View mainContainer;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        holder.phoneNumber.setText(number);

        holder.phoneType.setText(Utils.getPhoneTypeString(
                cursor.getInt(cursor.getColumnIndex(Phone.TYPE)) ));

        final NumberData data = NumberData.getDataForNumber(number);

        // Smart status takes priority over a flag. With neither, the icon is made INVISIBLE rather
        // than GONE, so the row layout keeps its space.
        if (data.mIsSmart) {
            holder.smartContactIndicator.setVisibility(View.VISIBLE);
            holder.smartContactIndicator.setImageDrawable(mSmartDrawable);
        } else if (data.mFlag != null) {
            holder.smartContactIndicator.setVisibility(View.VISIBLE);
            holder.smartContactIndicator.setImageDrawable(data.mFlag);
        } else
            holder.smartContactIndicator.setVisibility(View.INVISIBLE);

        // The highlight appears only when the list holds two or more numbers; a single row is
        // never highlighted.
        if (PhoneNumberUtils.compare(number, mSelectedNumber) && getCount() > 1) {
            holder.mainContainer.setBackgroundResource(R.drawable.stream_party_selected_number_bg);
        } else {
            holder.mainContainer.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.stream_party_details_number_item, parent, false);

        final ViewHolder holder = new ViewHolder();

        holder.phoneNumber = (TextView) view.findViewById(R.id.lbl_phone_number);
        holder.phoneType = (TextView) view.findViewById(R.id.lbl_phone_type);
        holder.smartContactIndicator = (ImageView) view.findViewById(R.id.smart_contact_indicator);
        holder.mainContainer = view.findViewById(R.id.number_container);

        view.setTag(holder);

        return view;
    }
}

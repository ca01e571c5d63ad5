/*
 * Extends the contact list with an invite button, a per-contact context menu for favorites and
 * copying, and a one-time dialog asking the user to allow smart contacts. The shared MFlashContext
 * flag smartContactsAllowedByUser decides whether the invite button calls the stream listener or
 * opens that dialog. The same flag decides whether checkSmartContactDialog gives the button its
 * Invite or its Find look. Both context-menu methods read the long-pressed row's number from the
 * shared contact cursor and then return the cursor to where it was. Copying goes through Api10 or
 * its Api11 subclass, chosen once in the constructor by platform level.
 */
package com.cyderex.audience.gui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.TextView;

import com.cyderex.audience.android.R;
import com.cyderex.audience.content.MFlashContext;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.audience.ui.ContactsFragment;
import cz.dorvezo.gui.theme.Theme;
import cz.dorvezo.libsoftphone.Instance;

/**
 * Subclass of ContactsFragment to create the right side menu
 */
public class RightContactsFragment extends ContactsFragment {
    /**   Constant to add a contact to the list of favorite contacts.  */
    private final int CONTACT_ITEM_ADD_FAVORITE = 0;
    /**   Constant to remove a contact from the list of favorite contacts.  */
    private final int CONTACT_ITEM_REMOVE_FAVORITE = 1;
    /**   Constant to copy a contact to the clipboard.  */
    private final int CONTACT_ITEM_COPY = 2;
    /**   The Title of the contacts on the top menu.  */
    private TextView mContactsTitle;
    /**   The invite Button .  */
    private Button mInviteFriendView;
    /**   The settings key marking that the smart contacts dialog was already shown.  */
    private static final String SMART_CONTACT_DIALOG_SHOWN_KEY = "hasShownSmartContactDialogKey";
    /**   Clipboard helper matching the platform API level, used to copy a selected contact. */
    final private Api10 mApi;

    /**
     * The no-argument form builds a fragment that is not started for sharing media.
     */
    public RightContactsFragment() {
        this(false);
    }

    public RightContactsFragment(boolean startedForShareMedia) {
        super(startedForShareMedia);
        // HONEYCOMB is API 11, where ClipData and the content ClipboardManager appear; older
        // devices use the text ClipboardManager in Api10.
        mApi = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new Api11() : new Api10();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mContactsTitle = (TextView)view.findViewById(R.id.txtContactsTitle);
        mInviteFriendView = (Button)view.findViewById(R.id.inviteFriendView);
        mInviteFriendView.setVisibility(View.VISIBLE);
        // The flag is set to true as soon as the view is built, so the invite click below takes
        // the onInviteFriendClicked branch unless something clears the flag later.
        MFlashContext.instance().smartContactsAllowedByUser.set(true);

        mContactsTitle.setVisibility(View.VISIBLE);
        mInviteFriendView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mInviteFriendView.setText(getString(R.string.invite));

        mInviteFriendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Boolean.TRUE.equals(MFlashContext.instance().smartContactsAllowedByUser.get())) {
                    mStreamClickListener.onInviteFriendClicked();
                } else {
                    showSmartContactCheckDialog();
                }
            }
        });
        // The invite button is hidden when the fragment was started for sharing media or when the
        // device reports no telephony feature.
        if (mStartedForShareMedia || !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            mInviteFriendView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;

        Cursor cursor = getContactCursor();
        // The cursor is shared with the list, so its current position is saved, the cursor is
        // moved to the pressed row to read Phone.NUMBER, and the position is restored afterwards.
        int b = cursor.getPosition();
        cursor.moveToPosition(info.position);
        String number = getContactCursor().getString(cursor.getColumnIndex(Phone.NUMBER));
        cursor.moveToPosition(b);

        // Only one of add or remove is offered, depending on whether the number is already a
        // favorite; copy is always added.
        if (mFavoriteNumbers.contains(number)) {
            menu.add(0, CONTACT_ITEM_REMOVE_FAVORITE, 0, getString(R.string.lbl_contact_remove_favorites));
        } else {
            menu.add(0, CONTACT_ITEM_ADD_FAVORITE, 0, getString(R.string.lbl_contact_add_favorites));
        }
        menu.add(0, CONTACT_ITEM_COPY, 0, getString(R.string.lbl_event_copy));
        menu.setHeaderTitle(getString(R.string.lbl_contact_heading));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item carries only the row position, so the number is read again from the cursor
        // with the same save-and-restore of its position.
        AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
        Cursor cursor = getContactCursor();
        int b = cursor.getPosition();
        cursor.moveToPosition(info.position);
        String number = getContactCursor().getString(cursor.getColumnIndex(Phone.NUMBER));
        cursor.moveToPosition(b);
        switch (item.getItemId()) {
        case CONTACT_ITEM_ADD_FAVORITE:
            // The contains check keeps the favorite list free of duplicates, and new numbers are
            // appended at the end.
            if (!mFavoriteNumbers.contains(number)) {
                mFavoriteNumbers.add(mFavoriteNumbers.size(), number);
                refreshFavorites();
            }
            return true;
        case CONTACT_ITEM_REMOVE_FAVORITE:
            if (mFavoriteNumbers.contains(number)) {
                // number is a String, so this removes the matching entry by value; the adapter is
                // invalidated before refreshFavorites rebuilds the favorites.
                mFavoriteNumbers.remove(number);
                mFavoriteContactsAdapter.notifyDataSetInvalidated();

                refreshFavorites();
            }
            return true;
        case CONTACT_ITEM_COPY:
            mApi.copyToClipboard(number);
            return true;
        }

        // Item ids that are not handled here go to the superclass.
        return super.onContextItemSelected(item);
    }

    /**
     * Check if the smart contact dialog can be shown or not.
     */
    public void checkSmartContactDialog() {
        boolean alreadyShown;
        try {
            // parseBoolean gives true only for the text "true", ignoring case, so a missing or
            // different value counts as not shown; a read failure is logged and treated the same
            // way.
            alreadyShown = Boolean.parseBoolean(Instance.Settings.getPrivateValue(SMART_CONTACT_DIALOG_SHOWN_KEY,
                    SMART_CONTACT_DIALOG_SHOWN_KEY));
        } catch (Exception e) {
            Log.error(TAG, e);
            alreadyShown = false;
        }

        // Ask only once, and only if the user has not allowed smart contacts yet
        if (!alreadyShown && !Boolean.TRUE.equals(MFlashContext.instance().smartContactsAllowedByUser.get())) {
            showSmartContactCheckDialog();
            // Stored right after the dialog is shown, so it is offered at most once, whatever the
            // user answers.
            Instance.Settings.setPrivateValue(SMART_CONTACT_DIALOG_SHOWN_KEY, SMART_CONTACT_DIALOG_SHOWN_KEY,
                    String.valueOf(true));
        }
        // The dialog is asynchronous, so this branch sees the flag as it was before the user
        // answers; the positive button applies the Invite look itself.
        if (Boolean.TRUE.equals(MFlashContext.instance().smartContactsAllowedByUser.get())) {
            mContactsTitle.setVisibility(View.VISIBLE);
            mInviteFriendView.setText(getString(R.string.invite));
        } else {
            mContactsTitle.setVisibility(View.GONE);
            mInviteFriendView.setText(getString(R.string.find));
            mInviteFriendView.setCompoundDrawablesWithIntrinsicBounds(
                    Theme.loadDrawable("theme:mflash_free.png"), null, null, null);
            // Padding values are in pixels and leave room on both sides of the button, which now
            // carries a drawable at its start.
            mInviteFriendView.setPadding(15, 0, 15, 0);
        }
    }

    protected void showSmartContactCheckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(cz.dorvezo.gui.audience.R.string.smart_contacts));
        builder.setMessage(getString(cz.dorvezo.gui.audience.R.string.smart_contacts_message));
        builder.setPositiveButton(getString(cz.dorvezo.gui.audience.R.string.check), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepting sets the shared flag and restores the Invite look from onCreateView,
                // without the Find icon.
                MFlashContext.instance().smartContactsAllowedByUser.set(true);
                mContactsTitle.setVisibility(View.VISIBLE);
                mInviteFriendView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mInviteFriendView.setText(getString(R.string.invite));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(cz.dorvezo.gui.audience.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the user must pick one of the two buttons; Cancel leaves the flag
        // unchanged.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Base clipboard helper that uses the text ClipboardManager available at every API level;
     * Api11 overrides it.
     */
    private static class Api10 {
        void copyToClipboard(String contact) {
            Context c = AndroidUtil.getContext();
            android.text.ClipboardManager cmb = (android.text.ClipboardManager)c
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(contact);
        }
    }

    @TargetApi(11)
    private static class Api11 extends Api10 {
        @Override
        void copyToClipboard(String text) {
            Context c = AndroidUtil.getContext();
            android.content.ClipboardManager cmb = (ClipboardManager)c
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is a plain-text ClipData with the description label "label".
            cmb.setPrimaryClip(ClipData.newPlainText("label", text));
        }
    }

    /**
     * Open the system's add contact screen.
     */
    @Override
    protected void addBuddy() {
        final Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        startActivity(intent);
    }

}

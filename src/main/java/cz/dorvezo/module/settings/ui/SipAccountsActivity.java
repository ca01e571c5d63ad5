/*
 * Shows the stored SIP accounts in two lists, enabled and disabled, and lets the user reorder them
 * or move them between the lists by dragging. On resume the stored order is first rearranged so
 * disabled accounts come last. Both lists are then rebuilt from storage, without the GSM entry
 * unless the device is a GSM phone. A button toggles drag mode on both lists. The DragController
 * reports start, movement and end back here; on drop the account is moved in the registration
 * order and saved with a disabled flag matching the list it landed in.
 */
package cz.dorvezo.module.settings.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.ali.XML;
import cz.dorvezo.content.URL;
import cz.dorvezo.dragdrop.DragController;
import cz.dorvezo.dragdrop.DragLayer;
import cz.dorvezo.dragdrop.DragScrollView;
import cz.dorvezo.dragdrop.DragSource;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.account.data.ListData;
import cz.dorvezo.module.settings.ui.components.SipAccountListView;
import cz.dorvezo.util.Util;

import java.util.List;

public class SipAccountsActivity extends SettingsBaseActivity  implements DragController.OnDragListener {

    private final static int DIALOG_ERROR_NEW_ACCOUNT = 1;
    private SipAccountListView mEnabledListView;
    private SipAccountListView mDisabledListView;
    private LinearLayout mAddAccountView;
    private DragController mDragController = null;
    private DragScrollView mDragScrollView = null;
    private DragLayer mDragLayer = null;
    private ImageButton mButtonEnableDrag = null;
    private LinearLayout mIconLegendTextLayoutView;

    /**
     * Shared drag state for both lists. It starts false, matching the setDragMode(false) calls in
     * onCreate, and flips on each press of the drag button.
     */
    private boolean mIsDragMode = false;

    @Override
    public void setScrollableRootView(boolean scrollable) {
        // Scrolling and clickability are switched together. This needs the scroll view that
        // onCreate looks up.
        mDragScrollView.setScrollable(scrollable);
        mDragScrollView.setClickable(scrollable);
    }

    private void createProvidersActivity() {
        Util.startWhitelabelAccountDialog(this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sorting runs before the refresh, so the lists are built from the reordered accounts.
        sortAccountList();
        refreshLists();
    }

    protected boolean showGSMAccount() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Only the GSM phone type shows the GSM entry; a missing telephony service or any other
        // phone type hides it.
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
            return false;
        }
        return true;
    }

    protected void removeGSM(List<ListData> dataList) {
        if(dataList == null) return;
        // Removes just the first entry of type "gsm" and stops, so the loop never runs on indices
        // shifted by the removal. A null list is left alone.
        for(int i=0; i<dataList.size(); i++) {
            ListData d = dataList.get(i);
            if(d.mType != null && d.mType.equals("gsm")) {
                dataList.remove(i);
                break;
            }
        }
    }

    private void refreshLists() {
        List<ListData> enabled = Util.getEnabledAccounts();
        List<ListData> disabled = Util.getDisabledAccounts();

        if (showGSMAccount() == false) {
            removeGSM(enabled);
            removeGSM(disabled);
        }

        mEnabledListView.setListData(enabled);
        mDisabledListView.setListData(disabled);
        boolean bothEmpty = enabled.isEmpty() && disabled.isEmpty();
        mEnabledListView.setBothEmpty(bothEmpty);
        mDisabledListView.setBothEmpty(bothEmpty);

        // With no accounts in either list the drag button is hidden with INVISIBLE, which still
        // keeps its space in the layout.
        mButtonEnableDrag.setVisibility(bothEmpty ? View.INVISIBLE : View.VISIBLE);
        mEnabledListView.fillData();
        mDisabledListView.fillData();
    }

    private void sortAccountList() {
        XML[] accounts = Util.getAccounts();
        // With no accounts, or only one, there is nothing to reorder.
        if (accounts == null || accounts.length < 2) return;
        int moved = 0;
        // The loop reads the snapshot array, which is not reordered, so moved turns a snapshot
        // index into the current one. With A(disabled), B, C(disabled), D: A goes last, giving B,
        // C, D, A. C, at snapshot index 2, is now at 2 - 1 = 1 and goes last, giving B, D, A, C,
        // with A kept before C.
        for (int i=0;i<accounts.length;i++) {
            String disabled = accounts[i].getAttribute("disabled");
            if ("1".equals(disabled)) {
                // Each account marked disabled "1" is moved to the last position; each move shifts
                // the accounts after it one place up.
                Instance.Registration.moveAccount(i - moved++, accounts.length-1);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_ERROR_NEW_ACCOUNT:
            return Util.createAlertDialog(this,
                    Integer.valueOf(R.string.error),
                    Integer.valueOf(R.string.can_not_create_account),
                    null, null, Integer.valueOf(R.string.ok), null);
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected View createMainView() {
        // Inflating with a null root gives the layout's root no parent layout params. The base
        // onCreate then pads it.
        return getLayoutInflater().inflate(R.layout.sip_accounts, null);
    }

    @Override
    protected View decorateMainView(View mainView) {
        // Returned unwrapped, because scrolling comes from the DragScrollView inside the layout
        // rather than from the base class's ScrollView.
        mainView.setBackgroundColor(Color.WHITE);
        return mainView;
    }

    @Override
    protected void onCreate(Bundle state) {
        // The base onCreate has already set the inflated layout as content, so the findViewById
        // calls below can find its views.
        super.onCreate(state);

        mIconLegendTextLayoutView = (LinearLayout) findViewById(R.id.sip_accounts_icon_legend_text_layout);

        // enabled
        mEnabledListView = (SipAccountListView) findViewById(R.id.sip_accounts_enabled);

        // Disabled
        mDisabledListView = (SipAccountListView) findViewById(R.id.sip_accounts_disabled);
        mDisabledListView.setEnabledType(false);
        mDisabledListView.setEmptyGroupStringResource(R.string.no_disabled_account);

        // Drag button
        mButtonEnableDrag = (ImageButton) findViewById(R.id.sip_account_button_drag_enable);
        // Each press flips drag mode on both lists together and rebuilds their rows.
        mButtonEnableDrag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SipAccountsActivity.this.mIsDragMode = !SipAccountsActivity.this.mIsDragMode;
                SipAccountsActivity.this.mEnabledListView.setDragMode(SipAccountsActivity.this.mIsDragMode);
                SipAccountsActivity.this.mDisabledListView.setDragMode(SipAccountsActivity.this.mIsDragMode);
                SipAccountsActivity.this.mEnabledListView.fillData();
                SipAccountsActivity.this.mDisabledListView.fillData();
            }
        });
        mEnabledListView.setDragMode(false);
        mDisabledListView.setDragMode(false);

        refreshLists();

        // Set up the DragScrollView and the DragController
        mDragScrollView = (DragScrollView) findViewById(R.id.sip_account_scroll_view);
        mDragScrollView.setClickable(false);

        mDragController = new DragController(this);
        mDragController.setAlphaBg(208);
        mDragController.setDrawBg(false);
        mDragController.setDragListener(this);

        // The DragLayer comes from the XML layout
        mDragLayer = (DragLayer) findViewById(R.id.sip_account_drag_layer);
        mDragLayer.setDragController(mDragController);

        mEnabledListView.setDragController(mDragController);
        mDisabledListView.setDragController(mDragController);

        // The click listener goes on the outer row, the same view that trackSelection gave its
        // highlight listener. updateTheme puts this row on screen, so it must run after this line.
        mAddAccountView = createChildRow(getString(R.string.add_new_provider), true);
        mAddAccountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createProvidersActivity();
            }
        });

        updateTheme();
    }

    private void updateLegendImageView(int id, URL res) {
        ImageView newAccountImage = (ImageView)findViewById(id);
        newAccountImage.setImageDrawable(res.asDrawable());
        newAccountImage.getLayoutParams().height = Util.getRowImageSize();
        newAccountImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }

    /**
     * Adds views each time it runs, so it is called once, from onCreate.
     */
    private void updateTheme() {
        LinearLayout addNewLayout = (LinearLayout) findViewById(R.id.sip_accounts_add_new);
        addNewLayout.addView(mAddAccountView);
        addNewLayout.addView(mControlFactory.createSeparatorView());

        mIconLegendTextLayoutView.addView(mControlFactory.createSeparatorView());
        mIconLegendTextLayoutView.addView(mControlFactory.createRowTitleView(getString(R.string.icon_legend)));

        mButtonEnableDrag.setBackgroundColor(Color.WHITE);

        updateTextSize(R.id.enabled_accounts, ControlFactory.TEXT_SUBTITLE_SIZE);
        updateTextSize(R.id.enabled_accounts_title, ControlFactory.TEXT_SUBTITLE_SIZE);
        updateTextSize(R.id.disabled_accounts, ControlFactory.TEXT_SUBTITLE_SIZE);

        // Icon legend texts
        updateTextSize(R.id.sip_outgoing, TEXT_SMALL_SIZE);
        updateTextSize(R.id.sip_incoming, TEXT_SMALL_SIZE);
        updateTextSize(R.id.sip_incoming_bgr, TEXT_SMALL_SIZE);
        updateTextSize(R.id.sip_incoming_push, TEXT_SMALL_SIZE);

    }

    private void updateTextSize(int id, int size) {
        TextView tv = (TextView)findViewById(id);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv.setTextColor(Color.BLACK);
    }

    // DragController.OnDragListener methods

    @Override
    public void onDragStart(DragSource dragSource, Object dragData, int xOffset) {
        // The enabled list is asked first. The disabled list is asked only if the enabled list
        // returns false.
        if (!mEnabledListView.updateChildViewInDragStart((ListData)dragData))
            mDisabledListView.updateChildViewInDragStart((ListData)dragData);
    }

    @Override
    public void onDragging(int x, int y) {
        mEnabledListView.updateChildViewInDragging(x, y);
        mDisabledListView.updateChildViewInDragging(x, y);
    }

    @Override
    public void onDragEnd(Object dragData) {
        setScrollableRootView(true);
        // Both indices become positions in the stored account order: enabled accounts come first,
        // a disabled-list index is offset by the enabled list's size, and -1 means neither list
        // has one. With 3 enabled accounts, dragging from disabled index 1 gives start 4, and
        // dropping at enabled index 0 gives end 0.
        int startDrag = mEnabledListView.getFirstIndexDrag();
        if (startDrag == -1)
            startDrag = mDisabledListView.getFirstIndexDrag() == -1 ? -1
                    : mDisabledListView.getFirstIndexDrag() + mEnabledListView.getListData().size();
        int endDrag = mEnabledListView.getLastIndexDrag();
        if (endDrag == -1)
            endDrag = mDisabledListView.getLastIndexDrag() == -1 ? -1
                    : mDisabledListView.getLastIndexDrag() + mEnabledListView.getListData().size();

        // The stored order changes only when both ends are known and differ.
        if (startDrag != endDrag && startDrag != -1 && endDrag != -1)
            Instance.Registration.moveAccount(startDrag, endDrag);

        // The account is found by the dragged item's id and cloned, and the disabled flag is set
        // on the clone that gets saved.
        XML originalAccount = Instance.Registration.findAccount(((ListData)dragData).mId).clone();

        // The list that accepts the drop decides the flag: the enabled list writes "0" and the
        // disabled list writes "1". If neither accepts it, the drag is undone in whichever list
        // holds the item.
        if (mEnabledListView.updateChildViewInDragEnd((ListData)dragData)) {
            originalAccount.setAttribute("disabled", "0");
            Util.saveAccount(originalAccount);
        } else {
            if (mDisabledListView.updateChildViewInDragEnd((ListData)dragData)) {
                originalAccount.setAttribute("disabled", "1");
                Util.saveAccount(originalAccount);
            } else if(!mEnabledListView.undoDrag((ListData)dragData))
                mDisabledListView.undoDrag((ListData)dragData);
        }
        // Both lists are rebuilt from storage so they show the saved order and flags.
        refreshLists();
    }

    @Override
    public String getTrackingTag() {
        return "SIP Accounts";
    }
}

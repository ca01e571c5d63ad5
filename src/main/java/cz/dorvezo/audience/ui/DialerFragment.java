/*
 * Drives the dialer screen: keypad buttons, hardware keys and a repeating delete button edit the
 * number held by a TextWithSwKeyboardLayout, whose change callback updates the country flag and,
 * after a one-second pause in typing, looks up the matching contact and call rate. Each keypad
 * digit plays a DTMF tone while its button is held, is appended, and is then checked against a set
 * of *#...# service codes and the IDD prefix rewrite. The matched StreamParty is the shared state:
 * every number change clears it, matchContact rebuilds it, the contact tap handler reads it, and
 * throughCall hands it to the hosting activity through DialerFragmentListener. Lifecycle callbacks
 * register for dial-method updates, lock portrait while resumed and cancel pending handler work.
 */
package cz.dorvezo.audience.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.audience.CentralFragment;
import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.components.AutoAdjustFontTextView;
import cz.dorvezo.components.TextWithSwKeyboardLayout;
import cz.dorvezo.components.TextWithSwKeyboardLayout.ChangeInterface;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.gui.theme.Theme;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Instance.Audio;
import cz.dorvezo.libsoftphone.callback.RateCallback;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.Rate;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.module.settings.ui.PrefKeyDialog;
import cz.dorvezo.module.settings.ui.PushTestActivity;
import cz.dorvezo.module.settings.ui.SipLogActivity;
import cz.dorvezo.util.TextUtil;
import cz.dorvezo.util.Util;

import java.util.Locale;

public class DialerFragment extends CentralFragment implements DialMethodUtils.DialMethodChangeListener, OnClickListener, OnLongClickListener, OnTouchListener, RateCallback {
    /**
     * Lower bound the delete-repeat delay is compared against, and also the step each repeat
     * subtracts from that delay.
     */
    private static final long MIN_DELETE_REPEAT_TIME = 80;
    public static final Log.Tag TAG = new Log.Tag(DialerFragment.class);

    protected AutoAdjustFontTextView mContact;
    protected ProgressBar mContactProgress;
    private View mBackgroundLayout;
    private TextView mCountryText;
    private ImageView mFlagImage;
    private LinearLayout mCountryLayout;
    private View mButtonDelete;
    protected DialerFragmentListener mDialerFragmentListener;
    private TextView mDialMethodView;

    protected View mCallMenu;
    private TextView mRateView;
    private Drawable mSmartDrawable;
    private String mAccountId;
    /**
     * Prefix for theme flag images; updateScrossAndFlag appends the lower-cased flag code and
     * ".png".
     */
    private String mAssetFlagsPath = "theme:flags/flag_";
    /**
     * Result of the last contact match for the current number. Null means no match has run yet,
     * because every number change resets it; the contact tap handler and throughCall both do
     * nothing while it is null.
     */
    protected StreamParty mStreamParty;
    protected TextWithSwKeyboardLayout mTextDial;
    /**
     * Canonized form of the number last passed to matchContact, used for the rate query and the
     * smart-contact check.
     */
    protected CanonizedPhoneNumber mDialedCanonizedPhoneNumber;

    /**
     * Non-null only while a delete repeat is scheduled on the shared handler, so a second
     * ACTION_DOWN cannot start a second repeat chain.
     */
    Runnable mDeleteRunnable;
    /**
     * Posted with a one-second delay by onNumberChanged and removed on every change, so a contact
     * lookup runs only after typing pauses.
     */
    Runnable mMatchRunnable = new Runnable() {
        @Override
        public void run() {
            matchContact();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Account 0 is the one passed to StreamParty.match for contact lookups and the one the
        // rate query uses.
        mAccountId = Instance.Registration.getAccountId(0);
        mSmartDrawable = Theme.loadDrawable("theme:mflash_free.png");

        View v = inflater.inflate(R.layout.dialer, container, false);

        mBackgroundLayout = v.findViewById(R.id.dial_layout);
        mButtonDelete = v.findViewById(R.id.dial_cross);
        mFlagImage = (ImageView) v.findViewById(R.id.dial_flag);
        mCountryText = (TextView) v.findViewById(R.id.dial_country);
        mContact = (AutoAdjustFontTextView) v.findViewById(R.id.contact);
        mContactProgress = (ProgressBar) v.findViewById(R.id.contact_progress);
        mCountryLayout = (LinearLayout) v.findViewById(R.id.dial_country_layout);
        mRateView = (TextView) v.findViewById(R.id.txt_call_rate);
        mDialMethodView = (TextView) v.findViewById(R.id.txt_dial_method);
        mTextDial = (TextWithSwKeyboardLayout) v.findViewById(R.id.dial_text);

        // Every change to the dial field, from the user or set by code, goes through
        // onNumberChanged, which resets the match and restarts the debounce.
        mTextDial.setChangeListener(new ChangeInterface() {
            @Override
            public void changed(boolean userChange, String canonicField, String flag) {
                onNumberChanged(userChange, canonicField, flag);
            }
        });

        OnKeyListener key = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are consumed; key-up and repeats pass through unchanged.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                char ch = (char) event.getUnicodeChar();
                // Characters below 32 include 0, which getUnicodeChar returns for non-printing
                // keys. Returning false leaves those keys to the default handling instead of
                // inserting them.
                if (ch < 32) {
                    return false;
                }
                // Typed characters go straight into the field with addChar, so unlike keypad taps
                // they are not checked for service codes or the IDD prefix.
                mTextDial.addChar(ch);
                return true;
            }
        };

        Util.setOnKeyListenerToAll(mBackgroundLayout, key, mTextDial.getEditText());

        mContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no match yet (an empty field) or a matched contact, a tap does nothing, so
                // only unmatched numbers open the show-or-create-contact screen.
                if (mStreamParty == null || mStreamParty.contactId > 0) {
                    return;
                }
                Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + mTextDial.getText()));
                startActivity(intent);
            }
        });

        mButtonDelete.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mButtonDelete.setPressed(true);

                        // The repeat starts only when none is running and there is something to
                        // delete. The first deletion is posted with no delay, so a tap removes one
                        // character at once.
                        if (mDeleteRunnable == null && (!mTextDial.getText().isEmpty())) {
                            mDeleteRunnable = new Runnable() {
                                // Delay between repeated deletions. Traced from 500: after each
                                // deletion it drops by 80 while it is above 80, giving 420, 340,
                                // 260, 180, 100 and then 20 ms, which then stays because 20 is not
                                // above 80.
                                int sleepTime = 500;
                                int startTimeReduce = (int) MIN_DELETE_REPEAT_TIME;

                                @Override
                                public void run() {
                                    // The chain ends by itself once the field is empty, clearing
                                    // the field so a later press can start a new one.
                                    if (mTextDial.getText().isEmpty()) {
                                        mDeleteRunnable = null;
                                        return;
                                    }

                                    mTextDial.deleteChar();

                                    if (sleepTime > MIN_DELETE_REPEAT_TIME)
                                        sleepTime -= startTimeReduce;
                                    AndroidUtil.handler.postDelayed(this, sleepTime);
                                }
                            };

                            AndroidUtil.handler.post(mDeleteRunnable);
                        }
                        // Consuming ACTION_DOWN makes the view keep delivering the matching UP or
                        // CANCEL, which is where the repeat is stopped.
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Only a real release counts as a click; a cancelled gesture just stops
                        // the repeat.
                        if (event.getAction() == MotionEvent.ACTION_UP)
                            v.performClick();

                        if (mDeleteRunnable != null) {
                            AndroidUtil.handler.removeCallbacks(mDeleteRunnable);
                            mDeleteRunnable = null;
                        }

                        mButtonDelete.setPressed(false);
                        return true;
                    default:
                        return false;
                }
            }
        });

        setButtonsListeners((ViewGroup) v.findViewById(R.id.dial_buttons));
        // Sets the dial-method label once at creation; later method changes reach this fragment
        // through onDialMethodChanged.
        mDialMethodView.setText(DialMethodUtils.getInstance().getCurrentDialMethod().value);
        mCallMenu = v.findViewById(R.id.keypad_menu);

        // INVISIBLE rather than GONE keeps the rate line's space in the layout when a subclass
        // hides it.
        mRateView.setVisibility(needToShowRate() ? View.VISIBLE : View.INVISIBLE);
        mFlagImage.setImageDrawable(Theme.loadDrawable("theme:flags/flag_pak.png"));

        return v;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Holds the DTMF tone for as long as a keypad button is pressed. Each button's tag must be
        // a non-empty String whose first character is the tone to play.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                String dtmfCode = (String) v.getTag();
                Audio.dtmfOn((byte) dtmfCode.charAt(0));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Audio.dtmfOff();
                break;
        }
        // Returning false lets the same touch go on to produce the onClick or onLongClick that
        // actually inserts the character.
        return false;
    }

    @Override
    public void onClick(View view) {
        char digit = getDigitFromButton(view);
        addDigit(digit);
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the '0' button gets this listener (see setButtonsListeners). Returning true
        // consumes the long press, so the click that would add '0' is not delivered and only '+'
        // is added.
        addDigit('+');
        return true;
    }


    public void showSpecialCodeDialog(int message) {
        showSpecialCodeDialog(AndroidUtil.getString(message));
    }

    public void showSpecialCodeDialog(String message) {
        // Plain information dialog with only an OK button; its button text size is adjusted after
        // show, once the button exists.
        AlertDialog d = Util.createAlertDialog(getActivity(), null, message, null, null, R.string.ok, null);
        d.setIcon(android.R.drawable.ic_dialog_info);
        d.show();
        TextUtil.updateTextSizeButton(d);
    }

    public boolean checkSpecialCode(String dialedNumber) {
        // The number must start with "*#", end with "#" and be longer than three characters, so
        // "*##" is rejected. For "*#06#" the code taken between the markers is "06".
        if (dialedNumber.length() > 3 && dialedNumber.startsWith("*#") && dialedNumber.endsWith("#")) {
            String code = dialedNumber.substring(2, dialedNumber.length() - 1);
            // The identifier dialog uses a fallback string when no IMEI is available and always
            // adds the unique id.
            if (code.equals("06")) {
                final String imei = Instance.System.getImei();
                showSpecialCodeDialog(String.format(AndroidUtil.getString(R.string.imei), imei == null ? AndroidUtil.getString(R.string.imei_none) : imei) + "\n" + String.format(AndroidUtil.getString(R.string.unique_id), Instance.System.getUniqueId()));
                return true;

            } else if (code.equals("5644464")) {
                // Flips the stored traffic-logging preference and reports its new state.
                final boolean enable = !Instance.preferences.trafficLogging.get();
                Instance.preferences.trafficLogging.set(enable);
                showSpecialCodeDialog(enable ? R.string.logging_enabled : R.string.logging_disabled);
                return true;

            } else if (code.equals("7469564")) {
                startActivity(new Intent(getActivity(), SipLogActivity.class));
                return true;
            } else if (code.equals("78748378")) {
                startActivity(new Intent(getActivity(), PushTestActivity.class).putExtra("INTENT_EXTRA_ID", Instance.Registration.getDefaultAccount()));
                return true;

            } else if (code.equals("2226868")) {
                // Needs a default account; without one it shows a toast instead of the dialog, but
                // the code still counts as handled.
                String accountId = Instance.Registration.getDefaultAccount();
                if (accountId == null) {
                    AndroidUtil.toast(false, R.string.no_active_account);
                } else {
                    new PrefKeyDialog(getActivity(), accountId).show();
                }
                return true;

            } else if (code.equals("7733539")) {
                // Same dialog as above, opened with a null account id.
                new PrefKeyDialog(getActivity(), null).show();
                return true;

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public char getDigitFromButton(View button) {
        String dtmfCode = (String) button.getTag();
        // Tags must be exactly one character. Anything else is logged and returned as '?', which
        // onClick passes on to addDigit as is.
        if (dtmfCode == null || dtmfCode.length() != 1) {
            Log.warning(TAG, "Expected single digit in tag, got %s", dtmfCode);
            return '?';
        }
        return dtmfCode.charAt(0);
    }

    /**
     * Runs after every keypad tap, so a service code is recognised the moment its closing '#' is
     * entered, and the field is then cleared.
     */
    private void addDigit(char digit) {
        mTextDial.addChar(digit);

        if(checkSpecialCode(mTextDial.getText()))
            mTextDial.setText("");

        // Rewrites a leading international dialling prefix into '+'. For example, with a prefix of
        // "00", the second 0 turns "00" into "+", so "0042" never appears and the field reads
        // "+42".
        final String idd = GuiContext.instance().iddPrefix.get();
        final int iddLength = idd.length();
        if (iddLength > 0 && mTextDial.getText().startsWith(idd)) {
            final String newText = "+" + mTextDial.getText().substring(iddLength);
            mTextDial.setText(newText);
        }
    }

    /**
     * Walks the view tree depth-first and wires every ImageButton as a keypad key, with '0' also
     * handling long press for '+'.
     */
    public void setButtonsListeners(ViewGroup parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof ImageButton) {
                v.setOnClickListener(this);
                v.setOnTouchListener(this);
                if (getDigitFromButton(v) == '0') {
                    v.setOnLongClickListener(this);
                }
            } else if (v instanceof ViewGroup) {
                setButtonsListeners((ViewGroup) v);
            }
        }
    }

    /**
     * A null flag hides the whole country area. A flag of the form "Name|path" shows Name with an
     * image loaded from that asset path. Any other flag is shown as text and used as a theme flag
     * name, so "DE" loads "theme:flags/flag_de.png". When no image loads, the image is hidden but
     * the text stays.
     */
    protected void updateScrossAndFlag(String flag, boolean textEmpty) {
        if (flag == null) {
            mCountryLayout.setVisibility(View.INVISIBLE);
        } else {
            int pos = flag.indexOf('|');
            Drawable flagDrawable;
            if (pos != -1) {
                String countryTextContent = flag.substring(0, pos);
                String assetPath = flag.substring(pos + 1);
                flagDrawable = new URL("asset:" + assetPath).asDrawable();
                flag = countryTextContent;
            } else {
                flagDrawable = Theme.loadDrawable(mAssetFlagsPath + flag.toLowerCase(Locale.ROOT) + ".png");
            }

            mCountryText.setText(flag);

            if (flagDrawable != null) {
                mFlagImage.setVisibility(View.VISIBLE);
                mFlagImage.setImageDrawable(flagDrawable);
            } else {
                mFlagImage.setVisibility(View.INVISIBLE);
            }

            mCountryLayout.setVisibility(View.VISIBLE);
        }

        // The delete button is visible only when there is text to delete.
        mButtonDelete.setVisibility(textEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return getString(R.string.dialer);
    }

    @Override
    public String getTrackingTag() {
        return TAG.name;
    }

    @Override
    public void onRateReceived(Rate.Record record) {
        // A null record, or one without call pricing, clears the rate line.
        if (record != null && record.call != null) {
            mRateView.setText(record.call.formatted);
        } else {
            mRateView.setText("");
        }
    }

    @Override
    public void onDialMethodChanged(DialMethodUtils.DialMethod newDialMethod) {
        // This fragment only forwards the notice; the listener re-reads the current dial method
        // itself.
        if (mDialerFragmentListener != null)
            mDialerFragmentListener.checkDialMethod();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DialMethodUtils.getInstance().addDialMethodChangeListener(this);
        // The host activity must implement DialerFragmentListener; this replaces any listener
        // given earlier through setDialerFragmentListener.
        mDialerFragmentListener = (DialerFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a pending contact lookup from running against a detached fragment.
        AndroidUtil.handler.removeCallbacks(mMatchRunnable);
        DialMethodUtils.getInstance().removeDialMethodChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialer is shown in portrait only; onPause restores sensor rotation when the activity
        // allows landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (mDialerFragmentListener != null) {
            mDialerFragmentListener.showNetWorkMeterAndDialMethod(needToShowNetwokMeter());
        }

        // On first run, open the left menu after a delay
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity.isFirstRun()) {
            AndroidUtil.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.showLeftMenu();
                }
            }, 1200 + 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cz.dorvezo.gui.Activity activity = (cz.dorvezo.gui.Activity) getActivity();
        if (activity.isLandscapeModeEnabled()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // Stops an ongoing delete repeat, because the release that would normally end it may never
        // arrive once the fragment is paused.
        if (mDeleteRunnable != null) {
            AndroidUtil.handler.removeCallbacks(mDeleteRunnable);
            mDeleteRunnable = null;
        }

        if (mDialerFragmentListener != null) {
            mDialerFragmentListener.hideNetworkMeterAndDialMethod();
        }
    }

    public void setDialerFragmentListener(DialerFragmentListener listener) {
        mDialerFragmentListener = listener;
    }

    /**
     * Clearing mStreamParty here ensures the debounced matchContact never skips a changed number
     * as already matched. While a lookup is pending, the contact line is replaced by a progress
     * bar.
     */
    public void onNumberChanged(boolean hasManualyChange, String plainText, String flag) {
        mStreamParty = null;
        boolean textEmpty = TextUtils.isEmpty(plainText);

        updateScrossAndFlag(flag, textEmpty);

        AndroidUtil.handler.removeCallbacks(mMatchRunnable);
        mContact.setText("");
        if (!textEmpty) {
            mContact.setVisibility(View.INVISIBLE);
            mContactProgress.setVisibility(View.VISIBLE);
            AndroidUtil.handler.postDelayed(mMatchRunnable, 1000);
        } else {
            mContactProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void matchContact() {
        matchContact(mTextDial.getText());
    }

    /**
     * An empty number clears the rate and the match. Otherwise the rate is queried only from three
     * characters on, with the result arriving through onRateReceived; a null return clears any
     * stale rate at once.
     */
    public void matchContact(String transportUri) {
        if (TextUtils.isEmpty(transportUri)) {
            onRateReceived(null);
            mStreamParty = null;
            return;
        }

        mDialedCanonizedPhoneNumber = CanonizedPhoneNumber.create(transportUri);

        Rate rate = null;
        if (transportUri.length() >= 3) {
            rate = Instance.Registration.queryRate(0, mDialedCanonizedPhoneNumber.getNumber(), this);
        }

        if (rate == null) {
            onRateReceived(null);
        }

        // Skips a new lookup when the same number is already matched.
        if (mStreamParty != null && mStreamParty.currentTransportUri.equals(transportUri)) {
            return;
        }

        mStreamParty = new StreamParty();
        mStreamParty.currentTransportUri = transportUri;
        mStreamParty.match(mAccountId);

        // A smart-contact hit replaces the country flag with the smart icon and clears the country
        // text.
        boolean matchFound = Instance.Contacts.Smart.check(mDialedCanonizedPhoneNumber);
        updateExtraInfo(matchFound);

        if (matchFound) {
            mCountryLayout.setVisibility(View.VISIBLE);
            mFlagImage.setVisibility(View.VISIBLE);
            mFlagImage.setImageDrawable(mSmartDrawable);
            mCountryText.setText("");
        }

        mContact.setVisibility(View.VISIBLE);
        mContactProgress.setVisibility(View.INVISIBLE);
        // A positive contactId means a contact was found: the name is shown in bold, followed by
        // its label. Otherwise the "add to contacts" prompt is shown, and a tap on it opens the
        // system contact screen.
        if (mStreamParty.contactId > 0) {
            mContact.setTextColor(getResources().getColor(R.color.stream_message_text_color));
            SpannableString spannableString = new SpannableString(mStreamParty.displayName + " " + mStreamParty.contactLabel);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, mStreamParty.displayName.length(), 0);
            mContact.setText(spannableString);
        } else {
            mContact.setTextColor(getResources().getColor(R.color.main_header_text_color));
            mContact.setText(getString(R.string.lbl_add_to_contacts));
        }
    }

    protected void toggleCallMenu() {
        final View menu = mCallMenu;

        // The animation is chosen from the visibility before the toggle: a visible menu slides
        // down as it hides, a hidden one slides up as it appears.
        int animID = (menu.getVisibility() == View.VISIBLE) ? R.anim.bottom_down : R.anim.bottom_up;
        final Animation a = AnimationUtils.loadAnimation(getActivity(), animID);
        menu.startAnimation(a);

        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        a.setDuration(400);
        a.setFillAfter(false);
    }

    /**
     * Does nothing until a match exists and a listener is set. The party is matched again with a
     * null account, and its single event stream is updated so the listener gets that stream's key.
     */
    protected void throughCall(DialAction action) {
        if (mDialerFragmentListener == null || mStreamParty == null) {
            return;
        }

        mStreamParty.match(null);
        EventStream stream = EventStream.getSingle(mStreamParty);
        stream.updateStreamParty(mStreamParty);
        mDialerFragmentListener.onCallThrough(action, stream.streamKey);
    }

    /**
     * Hook called after each smart-contact check; empty here.
     */
    protected void updateExtraInfo(boolean hasMatch) {
    }

    /**
     * Hook deciding, on each resume, whether the listener shows the network meter; true here.
     */
    protected boolean needToShowNetwokMeter() {
        return true;
    }

    /**
     * Hook read once in onCreateView to show or hide the rate line; true here.
     */
    protected boolean needToShowRate() {
        return true;
    }

    /**
     * Implemented by the host activity, which receives the network-meter and dial-method display
     * requests and the start of calls.
     */
    public interface DialerFragmentListener {
        void showNetWorkMeterAndDialMethod(boolean networkMeter);

        void hideNetworkMeterAndDialMethod();

        void checkNetworkState();

        void checkDialMethod();

        /**
         * Receives the chosen dial action and the key of the event stream built for the matched
         * number.
         */
        void onCallThrough(DialAction action, String streamKey);
    }
}

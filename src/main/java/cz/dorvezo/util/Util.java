/*
 * Static helpers with no state of their own: screen sizes derived from density, account lists read
 * from the engine's registration and turned into ListData rows, ringer-aware sound and vibration
 * checks, device checks, and builders for dialogs, titles and scaled bitmaps. The account helpers
 * work in layers. getAccounts copies every account XML by index, getAccounts(boolean) filters on
 * the disabled attribute, and getData maps each account to a row. When an account has no
 * incomingCallsMode of its own, getData falls back to the global incoming-calls preference.
 */
package cz.dorvezo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.XML;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.content.URL;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.account.data.ListData;
import cz.dorvezo.module.settings.account.ui.AccountFormActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen metrics, account helpers over {@link Instance.Registration} and small GUI helpers.
 * Accounts are XML elements: attributes id, type and disabled ("1" = disabled); children such as
 * title, incomingCallsMode ("off", "fg", "bg", "push"; the global preference when missing) and
 * callForwarding ("on"/"1").
 */
public class Util {

    public static float getScreenDensity() {
        return Utils.getScreenDensity();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel. At density 1.5, 48 dp gives 72 px; at 2.625, 32 dp gives 84
        // px.
        return Math.round(dp * getScreenDensity());
    }

    /** 48 dp in px. */
    public static int getRowHeight() {
        return dpToPx(48);
    }

    /** 32 dp in px. */
    public static int getRowImageSize() {
        return dpToPx(32);
    }

    public static int getCurrentScreenWidth() {
        return Utils.getScreenOrientationWidth();
    }

    public static int getCurrentScreenHeight() {
        return Utils.getScreenOrientationHeight();
    }

    /**
     * Current screen height less the status bar.
     */
    public static int getApplicationHeight() {
        Resources res = AndroidUtil.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and then nothing is
        // subtracted.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return getCurrentScreenHeight() - (id > 0 ? res.getDimensionPixelSize(id) : 0);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        Utils.setBackgroundDrawable(view, drawable);
    }

    /**
     * Sets the listener on root and every view below it, except the given EditText, so that keys
     * typed anywhere reach it.
     */
    public static void setOnKeyListenerToAll(View root, View.OnKeyListener listener, EditText except) {
        // Walks depth-first through every descendant. Only the given view is skipped; a null
        // except skips nothing.
        if (root != except)
            root.setOnKeyListener(listener);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                setOnKeyListenerToAll(((ViewGroup) root).getChildAt(i), listener, except);
    }

    // Accounts

    private static boolean isOn(String value) {
        // Only the exact strings "on" and "1" count; null, "off" or "true" are off.
        return "on".equals(value) || "1".equals(value);
    }

    public static boolean ifForwardOn(XML account) {
        return account != null && isOn(account.getChildValue("callForwarding"));
    }

    public static boolean incomingDisabledForAccount(XML account) {
        // Unlike ifForwardOn, this goes through getData, which reads the account right away, so
        // the account must not be null.
        return getData(account).mIncomingCallMode == ListData.IncomingCallMode.Off;
    }

    public static boolean pushNotificationsEnabledForAccount(XML account) {
        return getData(account).mIncomingCallMode == ListData.IncomingCallMode.Push;
    }

    public static ListData getData(XML account) {
        String mode = account.getChildValue("incomingCallsMode");
        // A missing child means the account has no mode of its own, so the app-wide preference
        // decides.
        if (mode == null)
            mode = Instance.preferences.incomingCallsMode.get();
        // Only "off", "push" and "bg" are matched. "fg" and any other text, such as "push2", fall
        // through to Foreground.
        ListData.IncomingCallMode incoming = mode.equals("off") ? ListData.IncomingCallMode.Off
                : mode.equals("push") ? ListData.IncomingCallMode.Push
                : mode.equals("bg") ? ListData.IncomingCallMode.Background
                : ListData.IncomingCallMode.Foreground;
        String id = account.getAttribute("id");
        // The fourth argument is true only when the account has an id and it equals the engine's
        // default account id. An account without an id never counts as the default.
        return new ListData(id, incoming, account.getChildValue("title"),
                id != null && id.equals(Instance.Registration.getDefaultAccount()), getAccountType(account));
    }

    /**
     * The type attribute ("gsm", "gv", ...), "" when there is none or no account.
     */
    public static String getAccountType(XML account) {
        String type = account == null ? null : account.getAttribute("type");
        return type == null ? "" : type;
    }

    public static XML[] getAccounts() {
        // The array is sized from the count at the time of the call; the accounts are then fetched
        // one by one by index.
        XML[] accounts = new XML[Instance.Registration.getAccountCount()];
        for (int i = 0; i < accounts.length; i++)
            accounts[i] = Instance.Registration.getAccount(i);
        return accounts;
    }

    private static List<ListData> getAccounts(boolean disabled) {
        List<ListData> result = new ArrayList<ListData>();
        // An account counts as disabled only when disabled is exactly "1". A missing attribute or
        // any other value lands in the enabled list.
        for (XML account : getAccounts())
            if (account.hasAttributeWithValue("disabled", "1") == disabled)
                result.add(getData(account));
        return result;
    }

    public static List<ListData> getEnabledAccounts() {
        return getAccounts(false);
    }

    public static List<ListData> getDisabledAccounts() {
        return getAccounts(true);
    }

    /**
     * Stores the account (the engine gives a new one an id); returns its id.
     */
    public static String saveAccount(XML account) {
        Instance.Registration.saveAccount(account);
        // The id is read after saving, so a new account returns the id the engine just set on this
        // same XML.
        return account.getAttribute("id");
    }

    public static void deleteAccount(String accountId) {
        Instance.Registration.deleteAccount(accountId);
    }

    public static boolean existsAgentWithMessagingCapability() {
        // True as soon as one enabled account exists, whatever its type.
        return !getEnabledAccounts().isEmpty();
    }

    /**
     * Opens the form for a new account. The flag has no visible use.
     */
    public static void startWhitelabelAccountDialog(Activity activity, boolean flag) {
        Intent intent = new Intent(activity, AccountFormActivity.class);
        // This extra makes the form start empty for a new account instead of editing an existing
        // one.
        intent.putExtra("INTENT_EXTRA_PLIST_TAG", AccountFormActivity.NEWACCOUNT);
        activity.startActivity(intent);
    }

    // Sound

    private static int getRingerMode() {
        return ((AudioManager) AndroidUtil.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public static boolean shouldVibrate() {
        // Vibration is allowed in both normal and vibrate ringer modes, and only silent mode stops
        // it.
        return getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    public static boolean shouldPlaySound() {
        // Sound plays only in normal mode, so vibrate mode gives vibration without sound.
        return getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void playSound(Context context, int rawResId) {
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player == null)
            return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Releases the player once playback ends, since no reference to it is kept after
                // this method returns.
                mp.release();
            }
        });
        player.start();
    }

    // Device

    public static boolean isProximitySensor() {
        SensorManager sm = (SensorManager) AndroidUtil.getSystemService(Context.SENSOR_SERVICE);
        // No sensor service and no proximity sensor both give false.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount still counts as readable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    // Dialogs and views

    /**
     * Texts are string resource ids (int or Integer), CharSequences, or null for none. A button
     * appears when its text is given.
     */
    public static AlertDialog createAlertDialog(Context context, Object title, Object message,
            Object negativeText, DialogInterface.OnClickListener negative,
            Object positiveText, DialogInterface.OnClickListener positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Each part is optional. A button is added only when its text is given, even if its
        // listener is null.
        if (title != null)
            builder.setTitle(text(context, title));
        if (message != null)
            builder.setMessage(text(context, message));
        if (negativeText != null)
            builder.setNegativeButton(text(context, negativeText), negative);
        if (positiveText != null)
            builder.setPositiveButton(text(context, positiveText), positive);
        return builder.create();
    }

    private static CharSequence text(Context context, Object text) {
        // An int resource id arrives boxed as Integer and is looked up as a string resource.
        // Anything else, such as a String, is used through toString, so a Long id would show as
        // digits.
        return text instanceof Integer ? context.getText((Integer) text) : text.toString();
    }

    public static TextView createDialogTitle(Context context, String text) {
        TextView title = new TextView(context);
        // 12 dp of padding on all four sides, in px for this screen.
        int padding = dpToPx(12);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtil.getLargeSize());
        title.setText(text);
        return title;
    }

    public static void processAddButton(Button button) {
        button.setText("+");
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtil.getLargeSize());
    }

    // Images

    public static Bitmap loadResource(int resId) {
        return BitmapFactory.decodeResource(AndroidUtil.getResources(), resId);
    }

    private static Bitmap scaleToHeight(Bitmap bitmap, int height, boolean filter) {
        if (bitmap == null)
            return null;
        // Keeps the aspect ratio, multiplying before dividing to limit integer rounding. A 200x100
        // bitmap scaled to height 48 becomes 200*48/100 = 96 px wide. The floor of 1 keeps a very
        // narrow image from reaching width 0.
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap loadAndScaleResource(int resId, int height, boolean filter) {
        return scaleToHeight(loadResource(resId), height, filter);
    }

    public static Bitmap loadAndScaleImage(URL url, int height, boolean filter) {
        return scaleToHeight(url.asBitmap(), height, filter);
    }

    /**
     * Values of all that are not among the comma-separated selected ones, joined by ",".
     */
    public static String getComplementValues(String[] all, String selected) {
        // A null selected excludes nothing. For all {"a","b","c"} and selected "b" the loop gives
        // "a,c". Matching is exact, so " b" with a space is not excluded.
        List<String> chosen = selected == null ? new ArrayList<String>() : Arrays.asList(selected.split(","));
        StringBuilder sb = new StringBuilder();
        for (String value : all) {
            if (chosen.contains(value))
                continue;
            // The comma goes only between values, never leading or trailing; an all-selected list
            // gives "".
            if (sb.length() > 0)
                sb.append(',');
            sb.append(value);
        }
        return sb.toString();
    }
}

/*
 * Intercepts native outgoing call broadcasts and, according to a stored "ask", "always" or "never"
 * status, cancels the native dial and relaunches the number as an in-app call action. A number is
 * taken only when its country area differs from the account's area. setupIfneeded derives that
 * area from the single account's username and caches it both in preferences and in sArea.
 * setStatus stores the status and enables or disables this receiver and IgnoreNextCallReceiver
 * together.
 */
package cz.dorvezo.content.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.Application;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Callee;

public class OutgoingCallReceiver extends BroadcastReceiver {
    public static final String ACTION_ASK_OUTGOING_CALL = "cz.dorvezo.audience.ASK_OUTGOING_CALL";
    public static final String ACTION_HANDLE_OUTGOING_CALL = "cz.dorvezo.audience.HANDLE_OUTGOING_CALL";
    public static final String CATCH_NEW_NATIVE_OUTGOING_CALL = "catchNewNativeOutgoingCall";
    public static final String INTENT_ACTION_IGNORE_NEXT_CALL = "cz.dorvezo.audience.ACTION_CALL_IGNORE_NEXT";
    public static final String INTENT_EXTRA_URI = "cz.dorvezo.audience.OUTGOING_CALL_URI";
    public static final String NEW_OUTGOING_CALL_RECEIVER_PREFERENCES = "NEW_OUTGOING_CALL_RECEIVER_PREFERENCES";
    public static final String NUMBER = "number";
    private static final String PREFERENCE_ACCOUNT_COUNTRY_CODE_NAME = "PREFERENCE_ACCOUNT_COUNTRY_CODE_NAME";
    private static final String PREFERENCE_ACCOUNT_COUNTRY_CODE_VALUE = "PREFERENCE_ACCOUNT_COUNTRY_CODE_VALUE";
    private static final Log.Tag TAG = new Log.Tag(OutgoingCallReceiver.class);
    private static String sArea;
    private static Runnable mTerminateRunnable;
    private static boolean sIgnoreNextCall;

    protected static Class getClassStatic() {
        return OutgoingCallReceiver.class;
    }

    /**
     * Returns false until an account area is known, loading it lazily from preferences into sArea.
     * Once the area is known, the application is started even when the number is then rejected.
     * For example, with area "CZE", a number whose area is also "CZE" gives false and stays
     * native, while one resolving to "DEU" gives true.
     */
    protected boolean shouldHandleNumber(Context context, String number) {
        if (sArea == null) {
            sArea = context.getSharedPreferences(PREFERENCE_ACCOUNT_COUNTRY_CODE_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_ACCOUNT_COUNTRY_CODE_VALUE, null);
            if (sArea == null) {
                return false;
            }
        }
        if (!Application.isApplicationRunning()) {
            Application.start(context);
        }
        Callee callee = new Callee(number);
        return !sArea.equals(callee.getArea().alpha3);
    }

    public static void setupIfneeded(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_ACCOUNT_COUNTRY_CODE_NAME, Context.MODE_PRIVATE);
        String area = sharedPreferences.getString(PREFERENCE_ACCOUNT_COUNTRY_CODE_VALUE, null);
        // The area is derived only when none is stored and exactly one account exists. With zero
        // or several accounts it stays null, and shouldHandleNumber keeps returning false.
        if (area == null && 1 == Instance.Registration.getAccountCount()) {
            int acc = Instance.Registration.getDefaultAccountIndex();
            String account = Instance.Registration.getAccount(acc).getChildValue("username");
            Callee callee = new Callee(account);
            area = callee.getArea().alpha3;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREFERENCE_ACCOUNT_COUNTRY_CODE_VALUE, callee.getArea().alpha3);
            editor.apply();
            sArea = area;
        }
        // The log shows null when no area was stored or could be derived.
        Log.debug(TAG, "Account country preference set to %s", area);
    }

    public static void sendIgnoreNextCallBroadcast() {
        // The flag is set directly and also through the broadcast, whose IgnoreNextCallReceiver
        // sets the same static flag.
        ignoreNextCall();
        Intent intent = new Intent(INTENT_ACTION_IGNORE_NEXT_CALL);
        AndroidUtil.getContext().sendBroadcast(intent);
    }

    public static void ignoreNextCall() {
        sIgnoreNextCall = true;
    }

    public static void setStatus(Context context, String newStatus) {
        AndroidUtil.getContext().getSharedPreferences(NEW_OUTGOING_CALL_RECEIVER_PREFERENCES, Context.MODE_PRIVATE).edit().putString(CATCH_NEW_NATIVE_OUTGOING_CALL, newStatus).apply();
        // Only "ask" and "always" enable the two receivers; any other value, including null,
        // disables both.
        boolean enabled = "ask".equals(newStatus) || "always".equals(newStatus);
        setComponentEnabled(context, OutgoingCallReceiver.class, enabled);
        setComponentEnabled(context, IgnoreNextCallReceiver.class, enabled);
        // Enabling may be the first point at which the account area gets derived and stored.
        setupIfneeded(context);
    }

    public static void setComponentEnabled(Context context, Class componentClass, boolean enabled) {
        ComponentName receiver = new ComponentName(context, componentClass);
        // DONT_KILL_APP keeps the application's process alive when the component state changes.
        int flag = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, flag, PackageManager.DONT_KILL_APP);
    }

    /**
     * The intent is limited to this package. FLAG_ACTIVITY_NEW_TASK is required because the
     * context may not be an Activity, for example a receiver's context.
     */
    public static void sipCall(Context context, String uri, String action) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        intent.putExtra(INTENT_EXTRA_URI, uri);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
            Log.error(TAG, "Received wrong intent: %s", intent);
            return;
        }
        Log.debug(TAG, "Received message");
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String number = bundle.getString("android.intent.extra.PHONE_NUMBER");
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // The flag is consumed once: the ignored call proceeds natively, and the following call is
        // evaluated normally.
        if (sIgnoreNextCall) {
            sIgnoreNextCall = false;
            return;
        } else if (!shouldHandleNumber(context, number)) {
            return;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(NEW_OUTGOING_CALL_RECEIVER_PREFERENCES, Context.MODE_PRIVATE);
            // With no stored status the default is "never", so no call is taken.
            String status = preferences.getString(CATCH_NEW_NATIVE_OUTGOING_CALL, "never");
            if (status.equals("ask")) {
                cancelTerminate();
                // Clearing the result data of the ordered NEW_OUTGOING_CALL broadcast cancels the
                // native dial before the in-app call is launched.
                setResultData(null);
                sipCall(context, number, ACTION_ASK_OUTGOING_CALL);
                return;
            } else if (!status.equals("always")) {
                return;
            } else {
                cancelTerminate();
                setResultData(null);
                sipCall(context, number, ACTION_HANDLE_OUTGOING_CALL);
                return;
            }
        }
    }

    /**
     * Removes the pending runnable from the shared handler and clears the reference; does nothing
     * when none is pending.
     */
    public static void cancelTerminate() {
        if (mTerminateRunnable == null) {
            return;
        }
        Log.info(TAG, "Termination canceled");
        AndroidUtil.handler.removeCallbacks(mTerminateRunnable);
        mTerminateRunnable = null;
    }

    /**
     * After clearing, onReceive reads "never", but the components stay in their current enabled
     * state and the account area preferences are kept.
     */
    public static void resetDefaults() {
        SharedPreferences preferences = AndroidUtil.getContext().getSharedPreferences(NEW_OUTGOING_CALL_RECEIVER_PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }
}

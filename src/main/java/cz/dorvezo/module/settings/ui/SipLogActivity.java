/*
 * Gathers three diagnostic texts (app and device details, the library's SIP log and the newest
 * lines of the system logcat), shows each in its own tab, and lets the user clear the logs or
 * share all three joined as a plain-text attachment. onCreate calls initControls, which builds the
 * loading dialog and buttons and starts refresh, before setupTabs fills mTabs. That order works
 * because refresh hands its results to the views only in onPostExecute, which runs on the main
 * thread after onCreate returns. The background step writes mTexts, and onPostExecute and
 * getFullText read it.
 */
package cz.dorvezo.module.settings.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SipLogActivity extends Activity {

    private static final Log.Tag TAG = new Log.Tag(SipLogActivity.class);

    private static final String SUBJECT = "SIP Log";

    private static String EMAIL;

    public static final String ACTION_STATE = "action_state";
    public static final int SEND_LOG_TO_DORVEZO = 2;
    public static final int SAVE_SIP_LOG = 4;

    public static String sSipLog;

    /**
     * -d dumps the current buffer and exits, so readLine reaches end of stream; threadtime adds
     * date, time, process and thread ids to each line.
     */
    private static final String LOGCAT_COMMAND = "/system/bin/logcat -d -v threadtime";
    private static final String TEXT_PLAIN = "text/plain";
    private static final String SEPARATOR = "\n------------------------------------------------------------\n";
    /**
     * Only the newest this many logcat lines are kept for the third tab.
     */
    private static final int LOGCAT_MAX_LINES = 4096;

    /**
     * Dialog ids passed to showDialog when there is no external cache directory or writing the
     * attachment fails.
     */
    private static final int SHARE_CACHE_DIALOG = 1;
    private static final int SHARE_ERROR_DIALOG = 2;

    /**
     * Parallel arrays indexed alike: 0 device details, 1 SIP log, 2 logcat; refresh fills mTexts
     * and copies it into mTabs when it finishes.
     */
    private TextView[] mTabs = new TextView[3];
    private String[] mTexts = new String[3];

    private ProgressDialog mLoadingDialog;
    private TabHost mTabHost;


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.sip_log);
        initControls();
        setupTabs();

        // Runs after setupTabs so every slot of mTabs already holds its view; horizontal scrolling
        // keeps long log lines from wrapping.
        for (TextView tab : mTabs) {
            tab.setHorizontallyScrolling(true);
            tab.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    private void initControls() {
        EMAIL = getString(R.string.email_support);

        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setTitle(getString(R.string.sip_log_loading_title));
        mLoadingDialog.setMessage(getString(R.string.sip_log_loading));
        mLoadingDialog.setIndeterminate(true);
        mLoadingDialog.setCancelable(true);
        // Cancelling the loading dialog finishes the activity, not just the dialog.
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                finish();
            }
        });

        Button button = (Button) findViewById(R.id.clear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear Logcat
                try {
                    // Empties the device log buffer, then calls Instance.Log.clear, and reloads
                    // all three tabs so they show the cleared state.
                    Runtime.getRuntime().exec("/system/bin/logcat -c");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Instance.Log.clear();

                refresh();
            }
        });

        button = (Button) findViewById(R.id.share);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create an email with attachment
                File cacheDir = getExternalCacheDir();
                // getExternalCacheDir returns null when external storage is not available, and
                // then no file can be attached.
                if (cacheDir == null) {
                    showDialog(SHARE_CACHE_DIALOG);
                    return;
                }

                // A fixed name, so each share overwrites the previous file: FileOutputStream
                // truncates it even when createNewFile finds it already there.
                File sipLog = new File(cacheDir, "sip.log");
                try {
                    sipLog.createNewFile();
                    sipLog.deleteOnExit();

                    OutputStream os = new FileOutputStream(sipLog);
                    try {
                        os.write(getFullText().getBytes("UTF-8"));
                    } finally {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialog(SHARE_ERROR_DIALOG);
                    return;
                }

                // The file is attached by a file URI, with the recipient from the email_support
                // string and the fixed subject; wrapping it in ACTION_CHOOSER asks the user for
                // the target app on every share.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(TEXT_PLAIN);
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sipLog));

                // Keeps a second copy of the joined text in the static sSipLog.
                sSipLog = getFullText();
                Intent clickIntent = new Intent(Intent.ACTION_CHOOSER);
                clickIntent.putExtra(Intent.EXTRA_INTENT, sendIntent);
                clickIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.sip_log_share));
                startActivity(clickIntent);
            }
        });

        refresh();
    }

    /**
     * Joins the three sections with the dashed SEPARATOR line, e.g. texts A, B, C become A,
     * separator, B, separator, C, with no separator at either end.
     */
    public String getFullText() {
        return TextUtils.join(SEPARATOR, mTexts);
    }

    public void refresh() {
        // The execute arguments arrive as ss in this order: ss[0] app version, ss[1] unique id,
        // ss[2] SIP log text; they are evaluated on the calling thread before the background work
        // starts.
        new AsyncTask<String, Void, Void>() {

            @Override
            protected void onPreExecute() {
                mLoadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(String... ss) {
                // Device
                PackageInfo packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.error(TAG, "Cannot find my own package: %s", e);
                }

                // A missing PackageInfo shows version code 0 instead of failing; the library line
                // gets a (debug) suffix when SDK.debug is set.
                mTexts[0] = "Package:   " + getPackageName() + "\n" +
                        "Version:   " + ss[0] + " " + (packageInfo == null ? 0 : packageInfo.versionCode) + "\n" +
                        "Library:   " + Instance.library + " " + SDK.build +
                        (SDK.debug ? " (debug)" : "") + "\n" +
                        "Device:    " + Build.MODEL + " (" + Build.BRAND + " " + Build.DEVICE + ")" + "\n" +
                        "UID:       " + ss[1] + "\n" +
                        "Firmware:  " + Build.FINGERPRINT + "\n" +
                        "Android:   " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";

                // SIP
                mTexts[1] = ss[2];

                // Logcat
                try {
                    Runtime runtime = Runtime.getRuntime();
                    Process process = runtime.exec(LOGCAT_COMMAND);

                    BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    List<String> lines = new ArrayList<>();
                    try {
                        String line;
                        while ((line = br.readLine()) != null) {
                            lines.add(line);
                        }
                    } finally {
                        br.close();
                        process.destroy();
                    }

                    // Keeps only the tail: with 5000 lines, subList(904, 5000) leaves the newest
                    // 4096.
                    if (lines.size() > LOGCAT_MAX_LINES) {
                        lines = lines.subList(lines.size() - LOGCAT_MAX_LINES, lines.size());
                    }

                    // Rejoins the lines with a newline between each pair and none after the last,
                    // so 2 lines give one newline.
                    StringBuilder sb = new StringBuilder();
                    Iterator<String> it = lines.iterator();
                    if (it.hasNext()) {
                        sb.append(it.next());
                    }
                    while (it.hasNext()) {
                        sb.append("\n").append(it.next());
                    }

                    mTexts[2] = sb.toString();
                    // An empty result, e.g. when logcat printed nothing, is replaced by a message
                    // so the tab is not blank.
                    if (TextUtils.isEmpty(mTexts[2])) {
                        mTexts[2] = "There are no rows in logcat";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mTexts[2] = "Error: " + e.getMessage();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread; index i of mTexts goes to the tab view with the same
                // index.
                for (int i = 0; i < mTabs.length; i++) {
                    mTabs[i].setText(mTexts[i]);
                }
                if (isAlive()) {
                    mLoadingDialog.dismiss();
                }
                super.onPostExecute(aVoid);
            }
        }.execute(
                AndroidUtil.getApplicationVersion(),
                Instance.System.getUniqueId(),
                Instance.Log.get());
    }

    /// Setup
    private Button createTabIndicator(int title) {
        // Tab indicators are plain Buttons, which the tab-change listener relies on when it casts
        // each indicator back to Button.
        Button result = new Button(this);
        result.setText(getString(title));
        result.setGravity(Gravity.CENTER);
        return result;
    }

    private void setupTabs() {
        mTabHost = (TabHost) findViewById(R.id.tabs);
        mTabHost.setup();

        mTabs[0] = (TextView) findViewById(R.id.device);
        mTabHost.addTab(
                mTabHost.newTabSpec("Device").setContent(R.id.device).setIndicator(
                        createTabIndicator(R.string.log_device_title)));

        mTabs[1] = (TextView) findViewById(R.id.siplog);
        mTabHost.addTab(
                mTabHost.newTabSpec("SipLog").setContent(R.id.siplog).setIndicator(
                        createTabIndicator(R.string.log_sip_title)));

        mTabs[2] = (TextView) findViewById(R.id.logcat);
        mTabHost.addTab(
                mTabHost.newTabSpec("LogCat").setContent(R.id.logcat).setIndicator(
                        createTabIndicator(R.string.log_logcat_title)));

        // Bolds the indicator of the selected tab, resets the others to normal and reapplies the
        // custom font with setCustomFont each time the tab changes.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabName) {
                TabWidget widget = mTabHost.getTabWidget();
                int currentTab = mTabHost.getCurrentTab();
                for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                    Button child = (Button) widget.getChildAt(i);
                    child.setTypeface(child.getTypeface(), (i == currentTab) ? Typeface.BOLD : Typeface.NORMAL);
                    setCustomFont(child);
                }
            }
        });

        // Opens on the SIP tab; the listener is registered before this switch from tab 0, so it
        // already runs once here and styles the indicators.
        mTabHost.setCurrentTab(1);
    }

    @Override
    public String getTrackingTag() {
        return TAG.name;
    }
}

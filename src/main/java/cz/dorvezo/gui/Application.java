/*
 * Boots the softphone library once, keeps the status-bar notifications up to date and routes
 * outgoing dials. start() does the one-time setup: it loads the native library, parses the
 * provisioning XML, initializes Instance, registers listeners, starts the service, ringtones and
 * the GSM call receiver, then drains queued push bundles. Later calls to start() only refresh the
 * context and drain pushes. Registration callbacks work out an icon and text and cache them in
 * mAccountNotificationBuilder and mAccountNotificationText. updateAccountNotification merges those
 * with the call-in-progress state and the IconAnimation frame. Dialing picks an account, possibly
 * an override chosen in a dialog, then reduces the action to a GSM call, an option dialog whose
 * choice comes back into dial, or a posted call event.
 */
package cz.dorvezo.gui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.XML;
import cz.dorvezo.components.OptionDialog;
import cz.dorvezo.components.SelectAccountOverrideDialog;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.URL;
import cz.dorvezo.content.receiver.IncomingGsmCallReceiver;
import cz.dorvezo.data.call.ActionWithTitle;
import cz.dorvezo.data.nrewrite.NRewriting;
import cz.dorvezo.data.provider.Contact;
import cz.dorvezo.gui.theme.Theme;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SDK;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.Callee;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.module.settings.account.data.ListData;
import cz.dorvezo.softphone.CellularCapabilities;
import cz.dorvezo.softphone.SettingsObserver;
import cz.dorvezo.softphone.Softphone;
import cz.dorvezo.softphone.gcm.GcmHandler;
import cz.dorvezo.softphone.services.RunningActivities;
import cz.dorvezo.softphone.services.SoftphoneService;
import cz.dorvezo.softphone.ui.ErrorDialogActivity;
import cz.dorvezo.util.Translator;
import cz.dorvezo.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Entry point
 */
public abstract class Application extends android.app.Application
		implements Softphone.IncomingCallListener, Softphone.IncomingMessageListener,
					Softphone.RegistrationListener, SettingsObserver, Softphone.VoicemailListener
                 , NotificationListener
{

	/**
	 * getLast() supplies the activity that hosts the account and action dialogs; start() begins
	 * the watchdog only on the push path, where it is called with a null context.
	 */
	public final RunningActivities mRunningActivities = new RunningActivities();

    /**
     * Id of the ongoing account-status notification; it differs from the public ids below, so
     * posting or cancelling it leaves SMS, update, voicemail and in-call notifications alone.
     */
    private static final int NOTIFICATION_ID = 0;

	public static final int NOTIFICATION_SMS_ID = 1;
	public static final int NOTIFICATION_NEW_UPDATE_ID = 2;
	public static final int NOTIFICATION_VOICEMAIL_ID = 3;
	public static final int NOTIFICATION_IN_CALL_ID = 4;

	public static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE";

	public static final int MISSED_CALL_NOTIFICATION_ID = 159753;

	/**
	 * Set at the top of onCreate; start(), the ringtone setup and AnimTask all dereference it, so
	 * onCreate must have run before any of them.
	 */
	public static Application sInstance;

	public static boolean sIsMessageNotification;

	private static BroadcastReceiver mIncomingGSMCallReceiver;
    /**
     * Written only by start(), which sets it before initialization; it tells later start() calls
     * to skip setup and just drain pushes.
     */
    private static boolean sRunning;
    /**
     * Starts as true until onCreate asks PowerManager; after that ScreenReceiver keeps it current.
     */
    private static boolean sScreenOn = true;

    public static final Log.Tag TAG = new Log.Tag(Application.class);

	/**
	 * Created by the subclass in onCreate and may be null, which is why registerGCM and
	 * isGcmRegistered test it first.
	 */
	private static GcmHandler sGcmHandler;

	/**
	 * Queue of push payloads waiting for the library; every access synchronizes on the vector
	 * itself, and it is also the lock held around registerGCM in start().
	 */
	private static Vector<Bundle> sPushBundle = new Vector<Bundle>();

	public NotificationManager mNotificationManager;
	/**
	 * Owned by this instance; it swaps the status icon through four frames while registration is
	 * changing.
	 */
	private IconAnimation mIconAnimation = new IconAnimation();

	private AlertDialog mCallThroughDialog;

	/**
	 * Static so observers can register before or without an instance; onSettingsChanged skips this
	 * object by identity to avoid calling itself.
	 */
	private static Set<SettingsObserver> mSettingsObservers =
		new HashSet<SettingsObserver>();

	/**
	 * Cached result of the last registration callback; a null builder means no account
	 * notification is wanted, and updateAccountNotification then cancels it unless a call is
	 * established.
	 */
	private String mAccountNotificationText;
	private NotificationCompat.Builder mAccountNotificationBuilder;

    private Softphone.VoicemailListener mVoicemailListener = null;

    /**
     * Registers fifteen bundled ringtones under their localized names; ringtone_dr and ringtone_rp
     * use WaveformAudio and the rest use CoreAudio. The context must already be set in
     * AndroidUtil.
     */
    protected static void addDefaultRingtones() {

        Resources res = AndroidUtil.getContext().getResources();
        Instance.Ringtones.registerRingtone(R.raw.ringtone_bb, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_bb), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_bl, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_bl), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_br, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_br), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_cy, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_cy), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_dd, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_dd), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_dm, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_dm), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_dr, Instance.Ringtones.Format.WaveformAudio, res.getString(R.string.ringtone_dr), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_hc, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_hc), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_jz1, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_jz1), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_jz2, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_jz2), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_jz3, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_jz3), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_op, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_op), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_ra, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_ra), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_rp, Instance.Ringtones.Format.WaveformAudio, res.getString(R.string.ringtone_rp), 0, 0);
        Instance.Ringtones.registerRingtone(R.raw.ringtone_sb, Instance.Ringtones.Format.CoreAudio, res.getString(R.string.ringtone_sb), 0, 0);
    }

    public static void initRingtones() {

        addDefaultRingtones();

        // The default handle is replaced only while it still equals "default", so once a ringtone
        // has been chosen and saved, later runs keep it.
        if (Instance.Ringtones.getDefaultCallHandle().equals("default")) {
            Instance.Ringtones.setDefaultCallHandle(R.raw.ringtone_dd);
            Instance.Ringtones.save();
        }
    }

	/**
	 * The first call initializes everything; a later call only updates the context when one is
	 * given and handles pending pushes.
	 */
	public static void start(Context context) {
		if (sRunning) {
			if (context != null)
				AndroidUtil.setContext(context);
			handlePushes();
			return;
		}

        sRunning = true;

		Context appContext = AndroidUtil.coalesce(context, AndroidUtil.getContext(), sInstance);
		AndroidUtil.setContext(appContext);
		Log.info(TAG, "Initializing library");
		// The library must be loaded before checkNatives and Instance.init; when it fails to load,
		// loadLibrary shows an error and rethrows.
		loadLibrary(appContext);
		sInstance.checkNatives();

		XML provXml = null;

		String data = (new URL("find-first:asset=Provisioning/Provisioning.xml:file.data=provisioning.xml")).asString();
		// When no provisioning data is found, provXml stays null and init proceeds without it;
		// unparsable data stops debug builds with an AssertionError and is ignored otherwise.
		if (data != null) {
			provXml = XML.parse(data);

            if (provXml == null && SDK.debug) {
                throw new AssertionError("Failed to parse Provisioning.xml");
			}
		}

		// A false result means the library was already initialized, which would break the
		// single-start rule, so this throws instead of carrying on.
		if (!Instance.init(appContext, provXml)) {
            throw new IllegalStateException("Instance was already initialized by someone else?!");
        }

        GuiContext.instance().onInitialized();
        Instance.setObserver(new Softphone());

        // A null context means handlePush started the app in the background, so the
        // running-activities watchdog is started only then.
        if (context == null) {
            sInstance.mRunningActivities.startWatchDog();
        }
        // Holding the push-queue lock keeps handlePush and handlePushes from running at the same
        // time as GCM registration.
        synchronized (sPushBundle) {
            registerGCM();
        }

        Softphone.setIncomingCallListener(sInstance);
        Softphone.addIncomingMessageListener(sInstance);

        Log.info(TAG, "Starting service");

        sInstance.startService(new Intent(sInstance, SoftphoneService.class));

        Log.debug(TAG, "Initializing ringtones");

        initRingtones();

        // Registered once, because only the first start() call reaches here; it listens for
        // PHONE_STATE broadcasts.
        mIncomingGSMCallReceiver = new IncomingGsmCallReceiver();
		sInstance.registerReceiver(mIncomingGSMCallReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));

		// Settings are migrated before Registration.updateAll so accounts register with current
		// settings; pushes queued before or during setup are handled last.
		sInstance.migrateSettings();
		Instance.Registration.updateAll();
		handlePushes();
	}

	/**
	 * Compares dot-separated numeric parts from the left and returns the first difference, so
	 * "1.10" vs "1.9" gives 10-9=1. When one string is a prefix of the other, the one with more
	 * parts wins: "1.2" vs "1.2.0" gives 2-3=-1. "1.02" equals "1.2". A non-numeric part throws
	 * NumberFormatException.
	 */
	public int compareVersion(String v1, String v2)
	{
		String[] tokens1 = v1.split("\\.");
		String[] tokens2 = v2.split("\\.");
		int minCount = tokens1.length < tokens2.length ? tokens1.length : tokens2.length;
		for (int i = 0; i < minCount; i++)
		{
			int iv1 = Integer.parseInt(tokens1[i]);
			int iv2 = Integer.parseInt(tokens2[i]);
			if (iv1 != iv2)
			{
				return iv1 - iv2;
			}
		}
		return tokens1.length - tokens2.length;
	}

    public boolean isScreenOn(){
        return sScreenOn;
    }

    public void checkForUpdate(final String url) {
        // The download runs in doInBackground and parsing runs in onPostExecute on the UI thread.
        // A null download, unparsable XML or a missing ver child ends quietly. Only a strictly
        // newer version posts the update notification.
        new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(final Void... params) {
				return (new URL(url)).asString();
			}

			@Override
			protected void onPostExecute(final String data) {
				super.onPostExecute(data);
				if (data == null)
					return;
				final XML xml = XML.parse(data);
				if (xml == null)
					return;
                String ver = xml.getChildValue("ver");
                String updateUrl = xml.getChildValue("url");
                String description = xml.getChildValue("description");
                final String currentVersion = AndroidUtil.getApplicationVersion();
                try {
                    if (ver != null && compareVersion(ver, currentVersion) > 0)
                        doNotificationUpdateAvailable(ver, description, updateUrl);
                } catch (NumberFormatException e) {
                    Log.debug(TAG, "Unparsable version string %s", ver);
                }
			}
		}.execute();
    }


	/**
	 * Empties the queue oldest first. Each Bundle becomes XML with root "pushMessage" before
	 * Instance.Push.handle. The lock is held throughout, so a concurrent handlePush waits until
	 * the queue is empty.
	 */
	protected static void handlePushes() {
		synchronized (sPushBundle) {
			while (!sPushBundle.isEmpty()) {
				final Bundle bundle = sPushBundle.remove(0);
				Log.debug(TAG, "Handling push notification %h", bundle);
				Instance.Push.handle(AndroidUtil.toXML("pushMessage", bundle));
			}
		}
	}


	/**
	 * A link error whose message ends with ": findLibrary returned null" selects the
	 * broken-install text; any other selects the crash text. The runnable shows
	 * ErrorDialogActivity, finishes a calling Activity and runs Looper.loop so the dialog can
	 * work. When the loop ends with ErrorDialogActivity.Terminator, the original error is
	 * rethrown.
	 */
	public static void loadLibrary(final Context context) {
		try {
			Instance.loadLibrary(context);
		} catch (final UnsatisfiedLinkError e) {
			final String message = e.getMessage();
            final int messageId = message != null && message.endsWith(": findLibrary returned null")
                    ? R.string.loading_error_broken : R.string.loading_error_crash;
			AndroidUtil.rendezvous(new Runnable() {
				public void run() {
					Intent ed = new Intent(context, ErrorDialogActivity.class);
					ed.putExtra("cz.dorvezo.util.ErrorDialogActivity.MESSAGE", messageId);
					context.startActivity(ed);
					if (context instanceof android.app.Activity)
						((android.app.Activity)context).finish();
					try {
						Looper.loop();
                    } catch (ErrorDialogActivity.Terminator ee) {
						throw e;
					}
				}
			});
		}
	}


	public static void registerGCM() {
		// Registers only when a handler exists and is not yet registered, so repeated start()
		// calls do not register again; the sender id comes from resources.
		if (sGcmHandler != null && !sGcmHandler.isGcmRegistered()) {
            final String senderId = AndroidUtil.getString(R.string.gcm_sender_id);
			sGcmHandler.registerGcm(senderId);
		}
	}

	/**
	 * Resolves the default account and its current state, then defers to the full overload.
	 */
	public void onRegistrationStateChanged()
	{
		final String accountId = Instance.Registration.getDefaultAccount();
		XML account = Instance.Registration.findAccount(accountId);
		RegistrationState state = Softphone.getRegistrationState(accountId);
        onRegistrationStateChanged(accountId, account, state);
	}

  	public void onCallStateChanged()
	{
		updateAccountNotification();
    }

	@Override
	public void onRegistrationStateChanged(final String accountId, final XML account, RegistrationState state) {

        if (!areNotificationsEnabled()) {
            mAccountNotificationText = "";
            mAccountNotificationBuilder = null;
            return;
        }

        // A missing account or state forces state None. None is not listed in either switch, so it
        // takes the default branch and the error icon.
        if (account == null || state == null)
            state = RegistrationState.None;
        int icon = 0;
        boolean animate = false;
        // ifForwardOn is called before the null check below, even when account is null.
        boolean callForwardingMode = Util.ifForwardOn(account);
        boolean incomingDisabled = false;
        if (account != null) {
            incomingDisabled = Util.incomingDisabledForAccount(account);
        }
        // With incoming calls disabled, PushHandshake falls to the default error icon, unlike the
        // branch below where it animates.
        if (incomingDisabled) {
            switch (state) {
                default:
                    icon = R.drawable.ico_err;
                    break;

                case Discovering:
                case Registering:
                case Unregistering:
                    animate = true;
                    break;

                case NotRegistered:
                case Registered:
                    icon = callForwardingMode ? R.drawable.ico_forward : R.drawable.ico_out;
                    break;
            }
        } else
            switch (state) {
            default:
                icon = R.drawable.ico_err;
                break;

            case PushHandshake:
            case Discovering:
            case Registering:
            case Unregistering:
                animate = true;
                break;

            case NotRegistered:
                // NotRegistered is shown as reachable by push only when the account has push
                // notifications enabled; otherwise it is shown as outgoing-only.
                icon = (account != null && Util.pushNotificationsEnabledForAccount(account)) ? (callForwardingMode ?
                        R.drawable.ico_forward : R.drawable.ico_push)
                        : R.drawable.ico_out;
                break;
            case Registered:
                icon = callForwardingMode ? R.drawable.ico_forward : R.drawable.ico_inout;
                break;
            }

        // While the icon animates, the in-call notification is cancelled, as the existing comment
        // notes.
        if (animate) {
            //Cancel "in call" notification for incomming sip if we are in "changing icon" mode
            mNotificationManager.cancel(NOTIFICATION_IN_CALL_ID);
        }

        // The animation is started or stopped only when its running state must change, so a
        // repeated animating state keeps the frame sequence going; frames advance every 500 ms.
        if (mIconAnimation.isRunning() != animate)
			if (animate)
				mIconAnimation.startAnimation(500);
			else
				mIconAnimation.stopAnimation();
		// Any exception, such as a null account or a missing title child, leaves the title empty;
		// an empty title value would give " - ", which is reset to "".
		String title = "";
		try {
			title = account.getChild("title").getValue() + " - ";
			if (title.equals(" - "))
				title = "";
        } catch (Exception x) {
		}
		mAccountNotificationText = title + Softphone.getRegistrationStateLabel(state);
		// While animating, icon stays 0 here; updateAccountNotification replaces it with the
		// current animation frame because the animation is running.
		mAccountNotificationBuilder =
			new NotificationCompat.Builder(this)
				.setContentTitle(getText(R.string.app_name))
					.setOngoing(true)
					.setSmallIcon(icon)
                    .setWhen(0);
		if (account != null) {

			ListData data = Util.getData(account);

            // Incoming mode Off, or Foreground while the app is in the background, overrides the
            // state icon and text with the outgoing icon and the idle label.
            if ((data.mIncomingCallMode == ListData.IncomingCallMode.Off)
					|| (data.mIncomingCallMode == ListData.IncomingCallMode.Foreground
						&& Instance.System.isApplicationInBackground()))
			{
                mAccountNotificationBuilder.setSmallIcon(R.drawable.ico_out);
                mAccountNotificationText = title + " " + getResources().getString(R.string.idle);
            }
        }

        updateAccountNotification();
    }

	/**
	 * Combines the cached account builder with call state. An established call adds the "call in
	 * progress" text and raises the priority to MAX. If account notifications are off, a minimal
	 * builder is created so the call is still shown. With no builder and no call, the notification
	 * is cancelled.
	 */
	public void updateAccountNotification() {

        NotificationCompat.Builder builder = (areNotificationsEnabled() ? mAccountNotificationBuilder : null);
		CharSequence extra = null;
		Integer priority = null;

        if (Softphone.existEstablishedCall()) {
			extra = getText(R.string.call_in_progress);
			if (builder == null) {
                builder =
						new NotificationCompat.Builder(this)
								.setContentTitle(getText(R.string.app_name))
								.setOngoing(true)
								.setSmallIcon(R.drawable.ico_out)
                        .setWhen(0);
            }
        }
        if (builder == null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        } else {
            if (extra == null) {
                builder.setContentText(mAccountNotificationText);
                priority = NotificationCompat.PRIORITY_DEFAULT;
			} else {
                // For example, cached text "Work - Registered" becomes "Work - Registered - "
                // followed by the call text; with empty cached text only the call text is shown.
                builder.setContentText(TextUtils.isEmpty(mAccountNotificationText) ? extra : (mAccountNotificationText + " - ") + extra);
                priority = NotificationCompat.PRIORITY_MAX;
			}
			builder.setPriority(priority);
			if (mIconAnimation.isRunning())
				builder.setSmallIcon(mIconAnimation.getCurrentAnimationFrame());

            final Notification n = builder.build();

			if (extra != null) {
				try {
					// The kind field is looked up by reflection, so platforms without it throw and
					// the notification is posted unchanged.
					Notification.class.getField("kind").set(n, new String[] {(String)Notification.class.getField("KIND_CALL").get(null)});
                } catch (Throwable t) {
					// Nothing to be done
				}
            }

			// Posting under the same id replaces the earlier status notification instead of adding
			// another.
			mNotificationManager.notify(NOTIFICATION_ID, n);
		}
	}

	public void updateNotification() {
        setNotificationEnabled(areNotificationsEnabled());
    }

	public void clearNotification(int id) {
		mNotificationManager.cancel(id);
	}

	/**
	 * Enabling recomputes from the default account; with no default account, state stays null and
	 * is forced to None, which shows the error icon. Disabling unregisters the listener and drops
	 * the builder. Either way onCallStateChanged refreshes the notification once more at the end.
	 */
	public void setNotificationEnabled(boolean enabled) {
		RegistrationState state = null;
		if (enabled) {
			final String accountId = Instance.Registration.getDefaultAccount();
			XML account = accountId == null ? null : Instance.Registration.findAccount(accountId);
			if (accountId != null)
				state = Softphone.getRegistrationState(accountId);
			onRegistrationStateChanged(accountId, account, state);
			Softphone.setNotificationListener(this);
		} else {
			Softphone.setNotificationListener(null);
			mAccountNotificationBuilder = null;
			updateAccountNotification();
		}
		onCallStateChanged();
	}

	/**
	 * The posted notification opens intent, cancels itself when tapped and is ongoing when
	 * persistent is set. defaults adds lights, plus vibration when Util.shouldVibrate allows it.
	 * The id decides which earlier notification it replaces.
	 */
	protected void showNotification(Intent intent, String title, String text, String ticker,
			NotificationCompat.InboxStyle style, boolean defaults, int id, Bitmap icon, int resource,
			boolean persistent) {
		NotificationCompat.Builder builder =
			new NotificationCompat.Builder(this)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
					.setContentText(text)
					.setContentTitle(title)
					.setLargeIcon(icon)
					.setSmallIcon(resource)
					.setTicker(ticker)
					.setAutoCancel(true);
        if (style != null)
			builder.setStyle(style);
		if (persistent)
			builder.setOngoing(true);
		boolean vibrate = Util.shouldVibrate();
        Notification n = defaults ? builder.setDefaults(Notification.DEFAULT_LIGHTS | (vibrate ? Notification.DEFAULT_VIBRATE : 0)).build()
                                : builder.build();

        try {
			Notification.class.getField("kind").set(n, new String[] {(String)Notification.class.getField("KIND_MESSAGE").get(null)});
		} catch (Throwable t) {
			// Nothing to be done
		}
        mNotificationManager.notify(id, n);
    }


	@Override
	public void onIncomingMessage(String accountId, final MessageEvent message) {

		if (Util.shouldPlaySound())
		{
			Util.playSound(this, R.raw.s1);
		}
		AndroidUtil.handler.postDelayed(new Runnable() {
			public void run() {
                doNotification(message, null);
            }
        }, 1 * 1000);
        if (Util.shouldVibrate()) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
        }
    }

	public void onMessageStateChanged(long rowID) {
	}

	/**
	 * A Timer thread advances the frame index and posts updateAccountNotification to the main
	 * looper, so the notification is always rebuilt on the main thread. isRunning is true exactly
	 * while mTimer is set.
	 */
	private static class IconAnimation {
		private static int[] FRAME_RESOURCES = {
			R.drawable.ico_changing0,
			R.drawable.ico_changing1,
			R.drawable.ico_changing2,
			R.drawable.ico_changing3
		};

		private int mAnimationFrameIndex = 0;
		private AnimTask mTask;
		private Timer mTimer;

		public int getCurrentAnimationFrame() {
            return FRAME_RESOURCES[mAnimationFrameIndex];
        }

		public void advanceAnimation() {
            // Wraps around the four frames: index 3 advances to 0.
            mAnimationFrameIndex =
                    (mAnimationFrameIndex + 1) % FRAME_RESOURCES.length;
		}

		public boolean isRunning() {
            return mTimer != null;
        }

		/**
		 * Stopping first guarantees at most one timer; the first tick comes after ms and then one
		 * every ms.
		 */
		public void startAnimation(int ms) {
			stopAnimation();
			mTimer = new Timer();
			mTask = new AnimTask(this);
			mTimer.schedule(mTask, ms, ms);
		}

		public void stopAnimation() {
			if (mTimer != null) {
                mTimer.cancel();
				mTimer = null;
			}
			if (mTask != null) {
                mTask.cancel();
				mTask = null;
			}
		}

		private static class AnimTask extends TimerTask {
			private IconAnimation mAnimation;

			public AnimTask(IconAnimation animation) {
                mAnimation = animation;
			}

			@Override
            public void run() {
                mAnimation.advanceAnimation();
                Handler mainHandler = new Handler(sInstance.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.updateAccountNotification();
                    }
                });
            }
		}
	};

	public void showVoicemailNotification() {
        // An account counts only when it has new voicemail and either its pushVoicemail value is
        // "on" or "1", or keepAwake is "always". If no account counts, the voicemail notification
        // is cancelled.
        int count = Instance.Registration.getAccountCount();
        boolean pushRequested = GuiContext.instance().keepAwake.get().equals("always");
        boolean notify = false;
        for (int i = 0; i < count; i++) {

			String accountId = Instance.Registration.getAccountId(i);
			Voicemail voicemail = Instance.Registration.getVoicemail(accountId);
			if (voicemail.newMessages > 0) {
                String pushVoicemail = Instance.Registration.getAccount(i).getChildValue("pushVoicemail");
                if ((pushVoicemail != null && (pushVoicemail.equals("on") || pushVoicemail.equals("1")))
                        || pushRequested) {
                    notify = true;
                    break;
                }
            }
        }
        if (!notify) {
            clearNotification(NOTIFICATION_VOICEMAIL_ID);
        }
    }

	@Override
	public void onCreate() {

        super.onCreate();

        Log.info(TAG, "Creating...");

        sInstance = this;

        AndroidUtil.setContext(this);
        sGcmHandler = createGcmHandler();

		Translator.init(this);

		mNotificationManager = (NotificationManager)
				getSystemService(NOTIFICATION_SERVICE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Seeds the screen flag from PowerManager; ScreenReceiver only sees later changes.
        sScreenOn = pm.isScreenOn();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(new ScreenReceiver(), filter);

        // Registers itself so settings changes reach updateNotification through onSettingsChanged.
        addSettingsObserver(this);
	}

    public abstract GcmHandler createGcmHandler();
    protected abstract boolean isLandscapeModeEnabled();
	/**
	 * Returns true here; a subclass returning false makes registration callbacks clear the account
	 * notification, leaving only the call-in-progress form.
	 */
	public boolean areNotificationsEnabled() {
        return true;
    }
    protected abstract void migrateSettings();
    public abstract void setCustomFont(TextView textView);

    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Only the two screen actions registered in onCreate reach this receiver; each sets the
           // static flag that isScreenOn reads.
           if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
               sScreenOn = false;
           }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
               sScreenOn = true;
           }
        }
    }

	@Override
	public void onLowMemory() {
        // Clears the theme caches before handing the low-memory call to the framework.
        Theme.flushCaches();

        super.onLowMemory();
    }
	private void doNotificationUpdateAvailable(String ver, String description, String url) {
        // Tapping opens the update URL through ACTION_VIEW. The notification alerts only once, has
        // high priority and cancels itself when tapped.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mNotificationManager.notify(NOTIFICATION_NEW_UPDATE_ID,
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                        .setContentTitle(getText(R.string.app_name))
                        .setContentText(description)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setOnlyAlertOnce(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.ico_inout)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification))
                        .setTicker(getText(R.string.update_available))
                        .setWhen(0)
                        .build());
    }
    /**
     * Both this and isApplicationRunning report whether start() has begun.
     */
    public static boolean isRunning() {
        return sRunning;
    }

    public static boolean isApplicationRunning() {
        return sRunning;
    }

	/**
	 * The bundle is queued under the lock before start(null) is run through rendezvous. On the
	 * first push this initializes the app and then drains the queue; afterwards it only drains.
	 */
	public static void handlePush(final Context context, final Bundle bundle) {
		synchronized (sPushBundle)
		{
			Log.debug(TAG, "Push notification %h queued for handling", bundle);
			sPushBundle.add(bundle);
		}
		AndroidUtil.rendezvous(new Runnable() {
			public void run() {
				start(null);
			}
		});
	}

	public void checkNatives() {
    }

	public static boolean isGcmRegistered() {
        // Reports false when no handler was created.
        return sGcmHandler == null ? false :
                sGcmHandler.isGcmRegistered();
    }

    /**
     * On failure while the dialog is visible, the message changes to the error text and the dialog
     * stays open. Any other case dismisses the dialog and forgets it, and a null dialog is
     * ignored.
     */
    public void onCallThroughResult(boolean success)
	{
        if (mCallThroughDialog == null)
			return;
        if (mCallThroughDialog.isShowing() && !success)
			mCallThroughDialog.setMessage(getResources().getString(R.string.error));
		else
		{
			mCallThroughDialog.dismiss();
			mCallThroughDialog = null;
        }
    }

    public void setVoicemailListener(Softphone.VoicemailListener listener) {
        mVoicemailListener = listener;
    }

    @Override
    public void onVoicemail(String accountId, Voicemail.Record record) {
        if (Instance.System.isApplicationInBackground()) {
            showVoicemailNotification();
        }
        if (mVoicemailListener != null) {
            mVoicemailListener.onVoicemail(accountId, record);
        }
    }

    public static void addSettingsObserver(final SettingsObserver observer) {
        mSettingsObservers.add(observer);
    }

    public static void removeSettingsObserver(final SettingsObserver observer) {
        mSettingsObservers.remove(observer);
    }

	@Override
	public void onSettingsChanged() {
		for (SettingsObserver observer : mSettingsObservers)
			if (observer != this)
				observer.onSettingsChanged();
        updateNotification();
    }
    /**
     * Opens the phone picker for the contact row in cursor; picking moves the cursor to that row
     * and reads its "data1" column.
     */
    public final AlertDialog createCallDialog (Context context, final Cursor cursor) {
        return Contact.Phone.getDefault(context, cursor, new Contact.Phone.OnPickListener() {
			@Override
			public void onPick(int index) {
				cursor.moveToPosition(index);
                String number = cursor.getString(cursor.getColumnIndex("data1"));
                if (TextUtils.isEmpty(number))
					return;
			}
		});
	}

	public void dial(final Context context, final CallEvent callEvent, final DialActionSet actionSet) {
        // When both the plain and the "gsm" entries are Off, nothing is dialed.
        if ((actionSet.get("") == DialAction.Off) &&
                (actionSet.get("gsm") == DialAction.Off)) {
            return;
        }

        final String nullZeroInstruments = "";
        final String gsm = "gsm";

        // A Text default is turned into the two option-dialog actions. This changes the caller's
        // actionSet.
        if (actionSet.get(nullZeroInstruments) == DialAction.Text) {
            actionSet.put(nullZeroInstruments, DialAction.ShowOptions);
            actionSet.put(gsm, DialAction.ShowGsmOptions);
        }

        final NRewriting numberRewriter = new NRewriting(Instance.Contacts.NumberRewriting
				.getRewriterRules(null));
        String defaultAccountId = Instance.Registration.getDefaultAccount();
        final ListData overrideAccount =
                getOverrideAccount(callEvent, numberRewriter);
        String accountId = overrideAccount == null ? defaultAccountId : overrideAccount.mId;

        // No overriding account: dial with the default one
        if (overrideAccount == null) {
            dial(context, callEvent, actionSet.dialActionForAccountType(Util.getAccountType(Instance.Registration
                                    .findAccount(accountId))), accountId);
            return;
        }

        // The override account is listed first and the default second, when a default exists; null
        // titles become empty strings so the list holds no nulls.
        List<String> accountNames = new ArrayList<String>();
        accountNames.add(overrideAccount.mTitle == null? nullZeroInstruments : overrideAccount.mTitle);

        if (!TextUtils.isEmpty(defaultAccountId)) {
            String defaultTitle = Instance.Registration.findAccount(defaultAccountId)
                    .getChildValue("title");
            accountNames.add(defaultTitle == null ? nullZeroInstruments : defaultTitle);
        }

        final String senderAccountId = defaultAccountId;

		(new SelectAccountOverrideDialog<String>(mRunningActivities.
                getLast(), false,
				getResources().getString(R.string.select_account),
                accountNames,
				new OptionDialog.OnOptionSelectedListener<String>() {
                    
			@Override
            public void onSingleOptionSelected(String newAccount) {
                // Choices are matched by title: the override title selects the override account
                // and anything else selects the default. The destination is rewritten with the
                // global rules, then with the chosen account's rules, and stored back as a
                // canonical URI before dialing.
                String modifiedSenderAccountId = newAccount.equals(
                        overrideAccount.mTitle) ?
                                    overrideAccount.mId : senderAccountId;

                String destination = callEvent.getRemoteUser(0)
                        .getTransportUri();
                Instance.Contacts.NumberRewriting.Result r =
                        Instance.Contacts.NumberRewriting.rewrite(null, destination);
                String number =
                        Instance.Contacts.NumberRewriting
                                .rewrite(modifiedSenderAccountId, r.number).number;
                callEvent.getRemoteUser(0)
                                        .setTransportUri(new Callee(number)
                                                .canonical());

                String type = Util.getAccountType(Instance.Registration
                        .findAccount(modifiedSenderAccountId));
                dial(context, callEvent, actionSet.dialActionForAccountType(type), modifiedSenderAccountId);
			}

            @Override
			public void onMultiOptionSelected(List<String> selections) {}
		})).
        show();
    }
    /**
     * WebCallback needs some network and a ready account; CallThrough needs only a ready account.
     * Voice, video and auto calls need a network usable for calls, and Text needs any network.
     * GsmCall, the option actions and unlisted actions are always accepted.
     */
    private boolean checkIfDialActionIsValid(Context context,
                            CallEvent callEvent, DialAction action, String accountId) {
        boolean webCallBackReady = false;
        boolean callThroughReady = false;

        switch (action) {
            case WebCallback:
                webCallBackReady =
                        (Softphone.hasAnyNetwork() == false) ? false :
                            Instance.Registration.readyForWebCallback(
                                    accountId);
                return webCallBackReady;
            case CallThrough:
                callThroughReady = Instance.Registration
                        .readyForCallThrough(accountId);
                return callThroughReady;
            case GsmCall:
            case ShowOptions:
            case ShowGsmOptions:
                return true;
            case AutoCall:
            case VideoCall:
            case VoiceCall:
                return Softphone.hasNetworkForCalls();
            case Text:
                return Softphone.hasAnyNetwork();
            default:
                return true;
        }
    }

    /**
     * Invoke the dialing service
     */
    public void dial(final Context context, final CallEvent callEvent, DialAction action,
            final String accountId) {

        // Off returns before the account is set on the event; Text returns after setting it.
        if (action == DialAction.Off) {
		   return;
        }
        XML accountDetails = Instance.Registration.findAccount(accountId);

        callEvent.setAccount(accountId);

        if (action == DialAction.Text) {
            return;
        }

        // An action that cannot run now falls back to the option dialog instead of failing.
        if (!checkIfDialActionIsValid(context, callEvent, action, accountId)) {
            action = DialAction.ShowOptions;
        }

        boolean fastNetwork = Softphone.hasAnyNetwork();
        // ShowGsmOptions becomes a direct GSM call when call-through is not ready, web callback is
        // unusable, and CellularCapabilities.canPlaceCalls reports true.
        if ((action == DialAction.ShowGsmOptions) &&
            !Instance.Registration.readyForCallThrough(accountId) &&
            (Instance.Registration.readyForWebCallback(accountId) ==
                false || fastNetwork == false)){
            if (CellularCapabilities.canPlaceCalls(context)) {
                action = DialAction.GsmCall;
            }
        }
        String accountType = Util.getAccountType(accountDetails);
        // On a "gsm" account the general option dialog becomes the GSM one, and voice, video and
        // auto calls become a GSM call. For example, VoiceCall on such an account ends in gsmCall.
        if ((accountType.equals("gsm") &&
                        (action == DialAction.ShowOptions))) {
            action = DialAction.ShowGsmOptions;
        }
        if (accountType.equals("gsm") &&
            ((action == DialAction.AutoCall) ||
            (action == DialAction.VoiceCall) ||
            (action == DialAction.VideoCall))) {
            action = DialAction.GsmCall;
        }
        // Dispatch order: GsmCall is checked first, then a "gv" account type whatever the action,
        // then the option dialogs; everything else posts the event.
        if (action == DialAction.GsmCall) {
            gsmCall(callEvent, accountId);
        } else if (accountType.equals("gv")) {
            gvCall(context, callEvent, accountId);
        } else if ((action == DialAction.ShowOptions ||
                            action == DialAction.ShowGsmOptions)) {
            showDialOptions(context, callEvent, action, accountId);
        } else {
            // VideoCall asks for video both ways and VoiceCall for audio only. AutoCall adds video
            // only when the account is ready for it. Any other action left here, such as
            // WebCallback or CallThrough, uses voiceOnly.
            Call.DesiredMedia desiredMedia;
            switch (action) {
                case VideoCall:
                    desiredMedia = Call.DesiredMedia.videoBothWays();
                    break;
                case VoiceCall:
                    desiredMedia = new Call.DesiredMedia(true, false);
                    break;
                case AutoCall:
                    desiredMedia = new Call.DesiredMedia(true, Instance.Registration.readyForVideo(accountId));
                    break;
                default:
                    desiredMedia = Call.DesiredMedia.voiceOnly();
                    break;
            }
            // The desired media is attached before posting, so the posted event carries it.
            Instance.Calls.setDesiredMedia(callEvent, desiredMedia);
            Instance.Events.post(callEvent);
        }
    }

    private void gvCall(Context context, CallEvent e, final String accountId) {

    }

    /**
     * Builds the choices in a fixed order: voice, video, GSM, web callback, call-through, message.
     * The network choices and messaging are left out in GSM-only mode. GSM entries need
     * CellularCapabilities.canPlaceCalls. The dialog is shown over the last running activity.
     */
    private void showDialOptions(final Context context_,
                            final CallEvent callEvent_, DialAction action,
                            final String accountId) {

        boolean isVideoButtonWorking =
                Instance.Registration.readyForVideo(accountId);
        boolean isSmsButtonWorking = Util.existsAgentWithMessagingCapability();
        boolean gsmCallOnly = (action == DialAction.ShowGsmOptions);
        boolean networkCalls = Softphone.hasNetworkForCalls();
        boolean fastNetwork = Softphone.hasAnyNetwork();
        Resources resources = sInstance.getResources();
        List<ActionWithTitle> avatarInstruments = new ArrayList<ActionWithTitle>();
        if (!gsmCallOnly && networkCalls) {
            avatarInstruments.add(new ActionWithTitle(DialAction.VoiceCall,
                    resources.getString(R.string.call)));
        }
        if (!gsmCallOnly && networkCalls && isVideoButtonWorking) {
            avatarInstruments.add(new ActionWithTitle(DialAction.VideoCall,
                    resources.getString(R.string.video_call)));
        }
        if (CellularCapabilities.canPlaceCalls(context_)) {
            avatarInstruments.add(new ActionWithTitle(DialAction.GsmCall,
                    resources.getString(R.string.gsm_call)));
        }
        if (fastNetwork &&
            Instance.Registration.readyForWebCallback(accountId)) {
            avatarInstruments.add(new ActionWithTitle(DialAction.WebCallback,
                    resources.getString(R.string.web_callback)));
        }
        if (CellularCapabilities.canPlaceCalls(context_) &&
                    Instance.Registration.readyForCallThrough(accountId)) {
            avatarInstruments.add(new ActionWithTitle(DialAction.CallThrough,
                    resources.getString(R.string.call_through)));
        }
        if (!gsmCallOnly && fastNetwork && isSmsButtonWorking) {
            avatarInstruments.add(new ActionWithTitle(DialAction.Text, resources.getString(R.string.send_a_message)));
        }
        // The last running activity hosts the dialog; OptionListener sends the choice back into
        // dial.
        Activity currentActivity = sInstance.mRunningActivities.getLast();
        (new OptionDialog<ActionWithTitle>(currentActivity,
                false,
				resources.getString(R.string.please_choose_an_action),
                avatarInstruments,
                new OptionListener(context_, callEvent_, accountId))).show();
    }

    /**
     * The selected action goes back through dial with the same event and account, so it is
     * validated again and an action that has become unavailable brings up the options once more.
     */
    private class OptionListener 
            implements OptionDialog.OnOptionSelectedListener<ActionWithTitle> {

        Context mContext;
        CallEvent mCallEvent;
        String mAccountId;

        public OptionListener(Context context,
                                CallEvent callEvent, String accountId) {
            this.mContext = context;
            this.mCallEvent = callEvent;
            mAccountId = accountId;
        }

        @Override
        public void onSingleOptionSelected(ActionWithTitle selection) {
            dial(mContext, mCallEvent, selection.action(), mAccountId);
        }

        @Override
        public void onMultiOptionSelected(List<ActionWithTitle> selections) {}
    }

    /**
     * The destination is rewritten first with the global rules, then with each enabled account's
     * rules in list order. The first account that is not the default, compared ignoring case, and
     * whose result sets overrideDialOutAccount is returned. A null account list gives null.
     */
    private ListData getOverrideAccount(final CallEvent callEvent,
                            final NRewriting numberRewriter) {
        Instance.Contacts.NumberRewriting.Result result =
                Instance.Contacts.NumberRewriting.rewrite(null,
                        callEvent
                        .getRemoteUser(0).getTransportUri());
        String accountId_ = Instance.Registration.getDefaultAccount();
        ListData overrideAccount = null;
        List<ListData> accountList = Util.getEnabledAccounts();

        if (accountList == null)
            return null;
        for (int i = 0; i < accountList.size(); i++) {
            ListData data = accountList.get(i);
            Instance.Contacts.NumberRewriting.Result result_ =
                    Instance.Contacts.NumberRewriting.rewrite(data.mId,
                            result.number);
            if (!data.mId.equalsIgnoreCase(accountId_) &&
                    result_.overrideDialOutAccount) {
                overrideAccount = data;
                break;
            }
        }
        return overrideAccount;
    }

    /**
     * Places the cellular call to the transport URI of the event's first remote user.
     */
    private void gsmCall(final CallEvent callEvent, final String accountId) {
		Softphone.gsmDirectCall(callEvent.getRemoteUser(0).getTransportUri());
    }
}

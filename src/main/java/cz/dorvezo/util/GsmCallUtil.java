/*
 * Places a phone call through an implementation picked once by API level: Api23 passes a tel: Uri
 * to TelecomManager.placeCall, while Api16 and Api21 start an ACTION_CALL intent aimed at a dialer
 * package that differs between them. If that package cannot handle the intent, a system app that
 * can is used, and otherwise the platform chooses. Permission errors are swallowed, so a denied
 * call fails silently.
 */
package cz.dorvezo.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.telecom.TelecomManager;

import java.util.List;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.Application;

public class GsmCallUtil 
{
	/**
	 * Set in the static block below, which checks from the newest level down so each device gets
	 * the most specific subclass.
	 */
	private final static Api16 API;
	static {
		if (Build.VERSION.SDK_INT >= 23) {
			API = new Api23();
		} else if (Build.VERSION.SDK_INT >= 21) {
			API = new Api21();
		} else {
			API = new Api16();
		}
	}
	
	public static void dialGsm(String number) {
		API.dialGsm(number);
	}
	
	private static class Api16 {
		@CheckResult public ApplicationInfo getDefaultSystemDialerApplicationInfo(String number) {
			final Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.fromParts("tel", number, null));
			intent.setPackage(getExpectedDialerPackage());
			ActivityInfo activityInfo = intent.resolveActivityInfo(AndroidUtil.getContext().getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
			// When the expected package has no matching activity, fall back to any installed
			// system app that resolves the call intent; this may return null.
			if (activityInfo == null) {
				return tryFindSystemDialerApplicationInfo(intent);
			} else {
				return activityInfo.applicationInfo;
			}
		}

		public void dialGsm(String number) {
			final Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.fromParts("tel", number, null));
			intent.setPackage(getExpectedDialerPackage());
			final ActivityInfo activityInfo = intent.resolveActivityInfo(AndroidUtil.getContext().getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
			if (activityInfo == null) {
				final ApplicationInfo applicationInfo = tryFindSystemDialerApplicationInfo(intent);
				if (applicationInfo != null) {
					intent.setPackage(applicationInfo.packageName);
				} else {
					// With no package set, resolution is left to the platform among all handlers
					// of the tel: intent.
					intent.setPackage(null);
				}
			}

			try {
				// NEW_TASK is required because the activity is started from the Application
				// context rather than from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Application.sInstance.startActivity(intent);
			} catch (SecurityException ignored) {
			}
		}

		private ApplicationInfo tryFindSystemDialerApplicationInfo(Intent intent) {
			// Clears the package on the caller's intent as a side effect, so a caller that keeps
			// using the intent must set the package again.
			intent.setPackage(null);
			final List<ResolveInfo> resolveInfos = AndroidUtil.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resolveInfos) {
				// Returns the first match flagged FLAG_SYSTEM in query order; non-system handlers
				// are skipped.
				if (resolveInfo.activityInfo.applicationInfo != null && (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					return resolveInfo.activityInfo.applicationInfo;
				}
			}
			return null;
		}

		protected String getExpectedDialerPackage() {
			return "com.android.phone";
		}

		public void requestDialerPackageChange() {
			// Not supported
		}
	}

	@AndroidUtil.RequiresApi(23)
	@TargetApi(23)
	private static class Api23 extends Api16 {
		private TelecomManager getTelecomManager() {
			return (TelecomManager) AndroidUtil.getSystemService(Context.TELECOM_SERVICE);
		}

		@Override
		public void dialGsm(String number) {
			Uri uri = Uri.fromParts("tel", number, null);
			Bundle extras = new Bundle();
			try {
				getTelecomManager().placeCall(uri, extras);
			} catch (SecurityException ignored) {
				// permission denied
			}
		}

		@CheckResult @Override public ApplicationInfo getDefaultSystemDialerApplicationInfo(String number) {
			final TelecomManager telecomManager = getTelecomManager();
			try {
				// Looks up the default dialer package reported by TelecomManager and returns null
				// when that package is not installed.
				return AndroidUtil.getContext().getPackageManager().getApplicationInfo(telecomManager.getDefaultDialerPackage(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override public void requestDialerPackageChange() {
			final Context context = AndroidUtil.getContext();
			if (context == null) {
				return;
			}
			Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
			intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.getPackageName());
			context.startActivity(intent);
		}
	}

	@AndroidUtil.RequiresApi(21)
	@TargetApi(21)
	private static class Api21 extends Api16 {
		@Override protected String getExpectedDialerPackage() {
			return "com.android.server.telecom";
		}
	}
}

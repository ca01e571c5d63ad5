/*
 * Android service that starts the application object when created and disables its notification on
 * destruction before killing the whole process.
 */
package cz.dorvezo.softphone.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cz.dorvezo.gui.Application;

public final class SoftphoneService extends Service
{
	public class Binder extends android.os.Binder
	{
		/**
		 * Hands a client bound in the same process the running service instance itself.
		 */
		public SoftphoneService getService()
		{
			return SoftphoneService.this;
		}
	}

	private final IBinder mBinder = new Binder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
    @Override
	public void onCreate()
	{
		Application.start(null);
		Application.sInstance.updateNotification();
	}

	@Override
	public void onDestroy()
	{
		Application.sInstance.setNotificationEnabled(false);
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
}

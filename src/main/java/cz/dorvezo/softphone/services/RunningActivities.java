package cz.dorvezo.softphone.services;

import android.os.Handler;

import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.libsoftphone.Instance;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RunningActivities
{
	private static final Log.Tag TAG = new Log.Tag("RunningActivities");

    /**
     * Ordered by visibility; getHighestActivityState and the WatchDog rely on STOPPED < READY <
     * RUNNING.
     */
    public static final int
		STOPPED = 0,
		READY = 1,
		RUNNING = 2;

	static class ActivityRecord
	{
		public Activity mActivity = null;
		public int mState = STOPPED;

		public ActivityRecord()
		{
		}

		public ActivityRecord(Activity activity)
		{
			mActivity = activity;
		}
	}

	public static String getTitle(int state)
	{
        switch( state )
		{
		case READY: return "Ready";
		case RUNNING: return "Running";
		case STOPPED: return "Stopped";
		default: return "<invalid>";
		}
	}

	/** 
	 * Check if activities have resumed/paused/create/destroyed state and update the global state 
	 * accordingly.
	 */
	private static class WatchDog extends Handler implements Runnable
	{
		/**
		 * Created with the default Handler constructor, so RunningActivities must be built on a
		 * thread with a Looper, and checks run on that thread.
		 */
		private RunningActivities mActivities;

		public WatchDog(RunningActivities activities)
		{
			mActivities = activities;
		}

		/**
		 * start check in given number of ms
		 * @param ms number of milliseconds to wait for the check
		 */
		public void start(int ms)
		{
			// Only one check is ever pending; a new start cancels the old one and pushes the check
			// out.
			cancel();
			postDelayed(this, ms);
		}

        @Override
        public void run()
        {
			// Compares the highest activity state with the SDK's current state and issues only the
			// calls needed to close the gap.
			int actState = mActivities.getHighestActivityState();
			int appState = 0;

            if( Instance.System.isApplicationInBackground() )
                appState = STOPPED;
            else
            if( Instance.System.isApplicationActive() )
                appState = RUNNING;
            else
                appState = READY;

			Log.debug(TAG, "activities:%s sdk:%s", getTitle(actState), getTitle(appState));

			if (actState == appState)
				return;

			switch (actState)
			{
			case STOPPED:
				switch (appState)
				{
				// No break: from running, resign active first, then enter background.
				case RUNNING: // active -> disabled
					Instance.System.applicationWillResignActive();
				case READY: // inactive -> disabled
					Instance.System.applicationDidEnterBackground();
					break;
				}
				break;
			case READY:
				switch (appState)
				{
				case STOPPED:
				  Instance.System.applicationWillEnterForeground(); // disabled -> inactive
				  break;
				case RUNNING:
				  Instance.System.applicationWillResignActive(); // active -> inactive
				  break;
				}
				break;
			case RUNNING:
				switch (appState)
				{
				case STOPPED:
					Instance.System.applicationWillEnterForeground(); // disabled -> inactive
				// Reached by fall-through from STOPPED, so the SDK is brought to foreground before
				// it becomes active.
				case READY:
					Instance.System.applicationDidBecomeActive();
				}
				break;
			}
		}
		
        public void cancel()
        {
        	removeCallbacks(this);
        }
	}
	
	/** 
	 * Link between the global state and the individual activities state
	 */
	private WatchDog mWatchDog;

	/** 
	 * All activity records, in the order they were added
	 */
	protected List<ActivityRecord> mActivityList = new ArrayList<ActivityRecord>();
	
	public RunningActivities()
	{
		mWatchDog = new WatchDog(this);
	}

	/**
	 * Start the watch dog mechanism
	 */
	public void startWatchDog()
	{
        // First check after 5 s, so activities can report their states before the SDK is moved.
        mWatchDog.start(5000);
	}

    /**
     * Add activity
     */
    public void push(Activity activity)
    {
		// Identity comparison; pushing the same instance twice throws.
		for(ActivityRecord record : mActivityList)
			if (record.mActivity == activity)
				throw new IllegalStateException("Activity "+activity.getClass().getName()+" may be added only once");
		
		mActivityList.add(new ActivityRecord(activity));
		
		// Adding an activity only reschedules the check; the new record starts as STOPPED.
		mWatchDog.start(1000); // delay by 1sec
    }
    
	/**
	 * @param cls
	 * @return the last activity on the stack that is an instance of the given class, or null
	 */
	public Activity getLast(Class<? extends Activity> cls)
	{
		for (int i = mActivityList.size() - 1; i >= 0; i--)
		{
			ActivityRecord record = mActivityList.get(i);

			if (cls.isInstance(record.mActivity))
				return record.mActivity;
		}
		
		return null;
	}

	
    /** 
     * @param cls
	 * @return the last running activity on the stack of exactly the given class, or null
	 */
	public Activity getLastRunning(Class<? extends Activity> cls)
	{
		for (int i = mActivityList.size() - 1; i >= 0; i--)
		{
			ActivityRecord record = mActivityList.get(i);
			
			// Exact class match, unlike getLast(Class) which also accepts subclasses.
			if (record.mActivity.getClass().equals(cls) && (record.mState == RUNNING))
				return record.mActivity;
		}
		
		return null;
	}

    /** 
     * @param cls
     * @return the last ready or running activity on the stack of exactly the given class, or null
	 */
	public Activity getLastReady(Class<? extends Activity> cls)
	{
		for (int i = mActivityList.size() - 1; i >= 0; i--)
		{
			ActivityRecord record = mActivityList.get(i);
			
			if (record.mActivity.getClass().equals(cls) && ((record.mState == RUNNING) || (record.mState == READY)))
				return record.mActivity;
		}
		
		return null;
	}

    /**
     * Get any last activity on the stack
     * 
     * @return the last activity, or null if there is none
     */
    public Activity getLast()
	{
		if (mActivityList.size() == 0)
			return null;
		
		return mActivityList.get(mActivityList.size() - 1).mActivity;
	}
	
	/**
	 * Remove an activity from collection
	 * 
	 * @param activity to be removed
	 */
	public void remove(Activity activity)
	{
		for(ActivityRecord record : mActivityList)
		{
			if (record.mActivity == activity)
			{
				// Removing during the for-each loop is fine only because the method returns right
				// after.
				mActivityList.remove(record);

				// Removal waits 4 s, so another activity that starts in the meantime cancels this
				// check with its own shorter one.
				mWatchDog.start(4000);
				
				return;
			}
		}
		
		throw new IllegalStateException("Removing activity "+activity.getClass().getName()+" which has not been added");
	}

	/**
	 * Finish all activities that are open. In LIFO order.
	 */
	public void finishAll()
    {
        // Walks from the end, newest first; records stay in the list until remove is called.
        ListIterator<ActivityRecord> it = mActivityList.listIterator(mActivityList.size());

        while(it.hasPrevious())
        {
        	Activity activity = it.previous().mActivity;
        	activity.finish();
        }
    }
	
	/**
	 * @return true if (at least one) activity is running (is resume state)
	 */
	public boolean isAnyActivityRunning()
	{
		for(ActivityRecord record : mActivityList)
			if (record.mState == RUNNING)
				return true;
		
		return false;
	}

	/**
	 * @return true if (at least one) activity is ready or running
	 */
	public boolean isAnyActivityReady()
	{
		for(ActivityRecord record : mActivityList)
			if ((record.mState == RUNNING) || (record.mState == READY))
				return true;
		
		return false;
	}
	
	/**
	 * @return the highest of all activities; active > inactive > disabled
	 */
	public int getHighestActivityState()
	{
		// An empty list yields STOPPED.
		int highest = STOPPED;
			
		for(ActivityRecord record : mActivityList)
			if (record.mState > highest)
				highest = record.mState;
		
		return highest;
	}

	/**
	 * Activity state change, this should be called from like a callback, for each activity that needs to update the global state
	 */
	public void activityChanged(Activity activity, int state)
	{
		for(ActivityRecord record : mActivityList)
			if (record.mActivity == activity)
			{
				boolean changed = (record.mState != state);
				record.mState = state;
				
				if (changed)
					mWatchDog.start((state == STOPPED) ? 4000 : 50);
				
				return;
			}
		
		// Every activity must be pushed before it reports state changes.
		throw new IllegalStateException("unknown activity "+activity.getClass().getName());
	}
}

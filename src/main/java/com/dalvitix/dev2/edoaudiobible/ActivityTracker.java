package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Stand-in for the outside activity-tracking and ad service, which cannot be had here. The
 * lifecycle calls only write to the log; setUpLayout asks NoAdProvider, so no ad is ever shown.
 */
public final class ActivityTracker
{
	private static final String TAG = "ActivityTracker";
	private static final AdProvider adProvider = new NoAdProvider();

	public static void onActivityCreated(Activity activity)
	{
		Log.d(TAG, "created " + activity);
	}

	public static void onActivityStarted(Activity activity)
	{
		Log.d(TAG, "started " + activity);
	}

	public static void onActivityResumed(Activity activity)
	{
		Log.d(TAG, "resumed " + activity);
	}

	public static void onActivityPaused(Activity activity)
	{
		Log.d(TAG, "paused " + activity);
	}

	public static void onActivityStopped(Activity activity)
	{
		Log.d(TAG, "stopped " + activity);
	}

	public static void onActivityDestroyed(Activity activity)
	{
		Log.d(TAG, "destroyed " + activity);
	}

	public static void onActivityRestarted()
	{
		Log.d(TAG, "restarted");
	}

	public static void onActivityBackPressed(Activity activity)
	{
		Log.d(TAG, "back pressed " + activity);
	}

	/** The ad banner hook: layout is where a banner for the slot would go. */
	public static void setUpLayout(Activity activity, LinearLayout layout, AdSlot slot)
	{
		Log.d(TAG, "setUpLayout " + activity + " " + slot + " ads: " + adProvider.isEnabledForGroup(activity, layout, slot));
	}
}

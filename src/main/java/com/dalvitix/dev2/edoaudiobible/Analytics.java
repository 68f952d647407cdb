package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service (sessions, screens and events), which cannot be had here.
 * Every call only writes to the log.
 */
public final class Analytics
{
	private static final String TAG = "Analytics";

	/** Called in onCreate. */
	public static void initialize(Context context)
	{
		Log.d(TAG, "initialize " + context);
	}

	/** Called in onStart with the kind of screen: "Audio", "Radio", "Website". */
	public static void startSession(Activity activity, String screen)
	{
		Log.d(TAG, "startSession " + activity + " " + screen);
	}

	/** Called in onStop. */
	public static void endSession(Activity activity)
	{
		Log.d(TAG, "endSession " + activity);
	}

	/** An event: category, action and an optional label. */
	public static void trackEvent(String category, String action, String label)
	{
		Log.d(TAG, "trackEvent " + category + " " + action + " " + label);
	}

	/** A screen shown outside an activity, such as the email action. */
	public static void logScreen(String screen)
	{
		Log.d(TAG, "logScreen " + screen);
	}
}

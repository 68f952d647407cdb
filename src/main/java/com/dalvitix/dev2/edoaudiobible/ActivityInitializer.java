package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the outside service's start-up step, which every screen calls last in onCreate and
 * which cannot be had here. It only writes to the log, so dialog 0 (DialogFactory) is never shown.
 */
public final class ActivityInitializer
{
	private static final String TAG = "ActivityInitializer";

	public static void initialize(Activity activity)
	{
		Log.d(TAG, "initialize " + activity);
	}
}

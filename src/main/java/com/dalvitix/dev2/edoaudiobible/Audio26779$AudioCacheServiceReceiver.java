package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts and ignores every one of them.
 */
public class Audio26779$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio26779 activity;

	@Override
	public void onReceive(Context context, Intent cacheIntent) {
		// Cache broadcasts need no handling in this activity.
	}
}

package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * playlist's cache entries in line again.
 */
public class Audio26800$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio26800 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.syncCache();
	}
}

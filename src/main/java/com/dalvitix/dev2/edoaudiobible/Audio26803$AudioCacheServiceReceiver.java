package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; each one brings the rows' cache states in line again.
 */
public class Audio26803$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio26803 activity;

	public Audio26803$AudioCacheServiceReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.syncCache();
	}

}

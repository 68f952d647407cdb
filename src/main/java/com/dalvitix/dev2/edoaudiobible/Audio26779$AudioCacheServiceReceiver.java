package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; each one brings the rows' cache states in line again.
 */
public class Audio26779$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio26779 activity;

	@Override
	public void onReceive(Context context, Intent cacheIntent) {
		activity.syncCache();
	}
}

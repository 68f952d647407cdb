package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26795$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Audio26795 activity;

	public Audio26795$AudioCacheServiceReceiver(Audio26795 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.syncCache();
	}
}

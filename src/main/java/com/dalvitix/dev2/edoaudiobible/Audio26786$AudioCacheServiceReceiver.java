package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26786$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Audio26786 activity;
	
	public Audio26786$AudioCacheServiceReceiver(Audio26786 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent broadcast) {
		activity.syncCache();
	}
}

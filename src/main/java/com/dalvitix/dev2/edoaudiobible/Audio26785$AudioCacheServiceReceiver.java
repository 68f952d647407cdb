package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache service broadcasts are received and ignored.
 */
public class Audio26785$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio26785 activity;

	@Override
	public void onReceive(Context context, Intent broadcast) {
		// Cache broadcasts need no handling here
	}
}

package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps a reference to the activity, but every broadcast it receives is ignored.
 */
public class Audio26800$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio26800 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling here.
	}
}

package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the result broadcasts from SetRingtoneService, which setAsRingtone starts. Registered in
 * onStart and unregistered in onStop.
 */
public class Audio26800$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio26800 activity;

	public Audio26800$SetRingtoneReceiver(Audio26800 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the ringtone was set.
		} else if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported here.
		}
	}
}

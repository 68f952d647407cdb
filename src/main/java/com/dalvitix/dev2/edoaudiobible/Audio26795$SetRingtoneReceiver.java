/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26795$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio26795 activity;

	/**
	 * The activity creates a new instance only when its field is null, so each start has at most
	 * one.
	 */
	public Audio26795$SetRingtoneReceiver(Audio26795 activity) {
		this.activity = activity;
	}

	/**
	 * Matches RINGTONE_SET and ERROR from SetRingtoneService; neither action changes any state
	 * here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(!"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action);
		}
	}
}

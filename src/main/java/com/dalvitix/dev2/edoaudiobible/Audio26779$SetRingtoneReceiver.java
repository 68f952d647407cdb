/*
 * Receives the ringtone service's success and error broadcasts for the activity and only sorts
 * them by action, taking no further step for either one.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26779$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Assigned once by the constructor, from the activity that registers this receiver in onStart.
	 */
	final Audio26779 activity;

	public Audio26779$SetRingtoneReceiver(Audio26779 theActivity) {
		this.activity =
			theActivity;
	}

	@Override
	public void onReceive(Context context, Intent ringtoneIntent) {
		String action = ringtoneIntent.getAction();

		// Both broadcasts are received, but neither needs any handling here.
		boolean handleMessage = false;
		if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			handleMessage = true;
		} else if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {
			handleMessage = true;
		}
		if (handleMessage) {
		}
	}
}

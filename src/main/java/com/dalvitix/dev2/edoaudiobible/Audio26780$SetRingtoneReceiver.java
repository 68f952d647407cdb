/*
 * Holds the activity given at construction and receives the ringtone service's set and error
 * broadcasts, which onStart registers and onStop unregisters; each broadcast is matched by its
 * action string.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26780$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio26780 activity;
	
	public Audio26780$SetRingtoneReceiver(Audio26780 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}

}

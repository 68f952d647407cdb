/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR actions and takes no action on either.
 * The activity registers it in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26786$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio26786 activity;
	
	public Audio26786$SetRingtoneReceiver(Audio26786 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent broadcast) {
		final String action = broadcast.getAction();
		
		if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the ringtone was set
		} else if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do on errors
		}
	}
}

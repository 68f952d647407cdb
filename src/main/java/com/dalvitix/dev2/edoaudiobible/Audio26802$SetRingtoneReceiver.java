/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; both branches are empty,
 * so neither result changes the activity.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26802$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio26802 activity;
	
	public Audio26802$SetRingtoneReceiver(Audio26802 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Actions other than these two fall through with no effect.
		if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}

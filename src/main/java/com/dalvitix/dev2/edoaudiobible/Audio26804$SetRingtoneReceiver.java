/*
 * BroadcastReceiver that Audio26804 registers in onStart for the set-ringtone service's result and
 * error actions; it keeps the Activity it was built with and compares each received action with
 * both names.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26804$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio26804 activity;

    public Audio26804$SetRingtoneReceiver(Audio26804 activity) {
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

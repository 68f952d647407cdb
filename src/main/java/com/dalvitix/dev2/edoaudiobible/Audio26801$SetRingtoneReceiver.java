/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; onReceive reads the action and changes no activity state.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26801$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio26801 activity6;

    public Audio26801$SetRingtoneReceiver(Audio26801 activity) {
        activity6 = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }
}

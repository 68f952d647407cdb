/*
 * Broadcast receiver created with the track list activity that owns it; onReceive compares the
 * incoming action with the set-ringtone service's success and error action names.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts,
 * and unregistered in onStop.
 */
public class Audio26777$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio26777 activity;

    public Audio26777$SetRingtoneReceiver(Audio26777 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant keeps a null action from throwing.
        if (!"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            boolean error = "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }
}

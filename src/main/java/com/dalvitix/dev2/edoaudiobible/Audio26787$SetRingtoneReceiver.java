/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * in onStart and unregisters in onStop; onReceive reads the action and changes nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26787$SetRingtoneReceiver
extends BroadcastReceiver {
    final Audio26787 activity;

    public Audio26787$SetRingtoneReceiver(Audio26787 audio26787) {
        this.activity = audio26787;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }
}

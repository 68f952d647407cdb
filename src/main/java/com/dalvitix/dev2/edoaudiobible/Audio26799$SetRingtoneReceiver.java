package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both SetRingtoneService outcomes are matched but take no action.
 */
public class Audio26799$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio26799 activity;

    public Audio26799$SetRingtoneReceiver(Audio26799 activity) {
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

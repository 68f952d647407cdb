/*
 * Receives the ringtone service's success and error broadcasts for the radio screen. It is
 * registered in onStart and unregistered in onStop. Both actions are accepted, and neither changes
 * the screen.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    final Radio32296 radio;

    public SetRingtoneReceiver(Radio32296 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do once the ringtone is set
        }
        else if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {
            // errors are ignored here
        }
    }
}

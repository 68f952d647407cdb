/*
 * Receives the ringtone service's set and error broadcasts for the activity passed in at
 * construction; onReceive compares the action with both names and changes nothing on the screen.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26781$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio26781 activity;

    public Audio26781$SetRingtoneReceiver(final Audio26781 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }
}

package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity's onStart registers only the other three receivers, not this one.
 */
public class Audio26782$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio26782 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}

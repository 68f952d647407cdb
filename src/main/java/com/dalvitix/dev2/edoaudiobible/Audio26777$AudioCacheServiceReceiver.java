package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26777$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Audio26777 activity;

    public Audio26777$AudioCacheServiceReceiver(Audio26777 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.syncCache();
    }
}

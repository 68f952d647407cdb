package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26796$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio26796 activity;

    public Audio26796$AudioCacheServiceReceiver(Audio26796 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio26796 cacheActivity = activity;
        cacheActivity.syncCache();
    }
}

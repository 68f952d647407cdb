package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26787$AudioCacheServiceReceiver
extends BroadcastReceiver {
    Audio26787 activity;

    public Audio26787$AudioCacheServiceReceiver(Audio26787 audio26787) {
        this.activity = audio26787;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio26787 host = this.activity;
        Audio26787.cacheUpdateFlag();
        host.syncCache();
    }
}

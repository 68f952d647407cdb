package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the cache service, acting on the activity held in its field: each broadcast brings
 * the rows' cache states in line again.
 */
public class Audio26781$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio26781 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Audio26781 activity = this.activity;
        Audio26781.isCacheTraceOn();
        activity.syncCache();
    }
}

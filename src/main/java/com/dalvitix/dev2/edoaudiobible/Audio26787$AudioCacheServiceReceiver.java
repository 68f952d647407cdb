package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On every broadcast this only calls cacheUpdateFlag; nothing on screen changes.
 */
public class Audio26787$AudioCacheServiceReceiver
extends BroadcastReceiver {
    Audio26787 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio26787 host = this.activity;
        Audio26787.cacheUpdateFlag();
    }
}

package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; onReceive ignores every intent.
 */
public class Audio26780$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio26780 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

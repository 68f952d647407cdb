package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; each one brings the rows' cache states in line again.
 */
public class Audio26780$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio26780 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.syncCache();
    }
}

package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity reference is a package-visible field rather than a constructor argument. Registered
 * in the activity's onStart for the cache service's broadcasts: each one brings the playlist's cache
 * entries in line again.
 */
public class Audio26801$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio26801 activity;

    @Override
	public void onReceive(Context context, Intent intent) {
        activity.syncCache();
    }
}

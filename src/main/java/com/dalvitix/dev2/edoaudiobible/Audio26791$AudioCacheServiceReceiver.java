package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26791$AudioCacheServiceReceiver extends BroadcastReceiver
{
  final Audio26791 activity;

  public Audio26791$AudioCacheServiceReceiver(Audio26791 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    this.activity.syncCache();
  }
}

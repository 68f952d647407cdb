package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26794$AudioCacheServiceReceiver extends BroadcastReceiver
{
  final Audio26794 activity;

  public Audio26794$AudioCacheServiceReceiver(Audio26794 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    this.activity.syncCache();
  }
}

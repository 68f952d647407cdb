package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26783$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  final Audio26783 activity;
  
  public Audio26783$AudioCacheServiceReceiver(Audio26783 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.activity.syncCache();
  }
}

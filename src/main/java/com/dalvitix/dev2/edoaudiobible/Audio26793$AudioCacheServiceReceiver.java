package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the cache service's broadcasts: each one brings the
 * rows' cache states in line again.
 */
public class Audio26793$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio26793 activity;

  public Audio26793$AudioCacheServiceReceiver(Audio26793 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    Audio26793 audio = this.activity;
    audio.syncCache();
  }
}

package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Has no constructor that takes the activity; the activity field starts as null.
 */
public class Audio26793$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio26793 activity;

  public void onReceive(Context context, Intent intent)
  {
    Audio26793 audio = this.activity;
  }
}

/*
 * A broadcast receiver that keeps a reference to the activity; its onReceive does nothing,
 * whatever intent arrives.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26784$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio26784 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}

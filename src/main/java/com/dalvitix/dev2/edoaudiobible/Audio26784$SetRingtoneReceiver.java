/*
 * Registered by the activity for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; onReceive
 * reads the action but takes no step for either one.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26784$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio26784 activity;
  
  public Audio26784$SetRingtoneReceiver(Audio26784 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
	String action = intent.getAction();
    if (!"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action) && 
      "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {}
  }
}

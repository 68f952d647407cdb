/*
 * Listens for SetRingtoneService's set and error broadcasts on behalf of the activity that
 * registers it in onStart; onReceive reads the action and compares it with both.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26783$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio26783 activity;
  
  public Audio26783$SetRingtoneReceiver(Audio26783 activity)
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

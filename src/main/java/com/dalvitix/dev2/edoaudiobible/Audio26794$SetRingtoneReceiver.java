/*
 * Listens, alongside the other receivers registered in onStart, for the ringtone service's success
 * and error broadcasts, and changes no state on the screen.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26794$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio26794 activity;

  public Audio26794$SetRingtoneReceiver(Audio26794 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Neither result is acted on.
    if (!"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action);
    }
  }
}

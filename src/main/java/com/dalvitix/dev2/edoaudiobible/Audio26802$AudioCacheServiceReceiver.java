/*
 * Broadcast receiver whose onReceive has an empty body, so any broadcast delivered to it changes
 * nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26802$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio26802 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}

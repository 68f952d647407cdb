package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity reference is a package-visible field rather than a constructor argument.
 */
public class Audio26801$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio26801 activity;

    @Override
	public void onReceive(Context context, Intent intent) {
        Audio26801 activity2 = activity;
    }
}

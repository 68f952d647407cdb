package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26796$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Package-private and set by no constructor, so it stays null unless assigned from outside the
     * class.
     */
    Audio26796 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio26796 cacheActivity = activity;
    }
}

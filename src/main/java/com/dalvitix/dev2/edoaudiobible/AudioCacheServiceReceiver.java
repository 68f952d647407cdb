package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache service broadcasts meant for the radio screen.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver 
{
    Radio32296 radio;

    /**
     * Reads the fixed download-status setting and brings the rows' cache states in line again.
     */
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Radio32296.showsDownloadStatus();
        radio.refreshCacheStates();
    }
}

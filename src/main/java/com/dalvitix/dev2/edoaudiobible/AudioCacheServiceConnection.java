/*
 * Connects an Audio26783 screen to the AudioCacheService. On connect it stores the service from
 * the binder, sets cacheServiceBound and points the service at this screen's own cache file. On
 * disconnect it clears the bound flag and drops any pending playlist task, but leaves cacheService
 * set.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio26783 activity;

    AudioCacheServiceConnection(Audio26783 audio26783) {
        this.activity = audio26783;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException here.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.switchCacheFile("Audio26783_cache.dat");
        Audio26783.isAutoStartEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheServiceBound = false;
        this.activity.pendingPlaylistTask = null;
        Audio26783.isAutoStartEnabled();
    }
}

/*
 * Connects an Audio26784 screen to the AudioCacheService. On connect it stores the service, sets
 * cacheServiceBound and switches the service to a cache file that only this screen uses. On
 * disconnect it clears the bound flag and pendingPlaylistTask; the audioCacheService field keeps
 * its old reference.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection {
    final Audio26784 activity;

    AudioCacheServiceConnection2(Audio26784 audio26784) {
        this.activity = audio26784;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.switchCacheFile("Audio26784_cache.dat");
        Audio26784.isAutoStartEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheServiceBound = false;
        this.activity.pendingPlaylistTask = null;
        Audio26784.isAutoStartEnabled();
    }
}

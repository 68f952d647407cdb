package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
    final Audio26799 audio;

    CacheServiceConnection10(Audio26799 audio26799) {
        this.audio = audio26799;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheBound = true;
        // The service is switched to this screen's cache file on every connect, right after binding.
        this.audio.cacheService.switchCacheFile("Audio26799_cache.dat");
        Audio26799.isAutoPlayEnabled();
    }

    /**
     * The pending task is dropped on disconnect, but cacheService keeps its reference.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheBound = false;
        this.audio.pendingTask = null;
        Audio26799.isAutoPlayEnabled();
    }
}

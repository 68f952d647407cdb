/*
 * Stores Radio32296's bound cache service and connected flag once binding completes, and clears
 * the flag when the service goes away.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio32296's connection to AudioCacheService (written like Radio33280's
 * CacheServiceConnection14). It points the service at this screen's cache file.
 */
final class SecondaryConnection implements ServiceConnection
{
    final Radio32296 radio;

    SecondaryConnection(Radio32296 radio32296)
    {
        radio = radio32296;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is taken to be a LocalBinder, whose service is an AudioCacheService.
        radio.audioCache = (AudioCacheService)((LocalBinder)ibinder).getService();
        radio.cacheServiceConnected = true;
        radio.audioCache.switchCacheFile("Radio32296_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag and pendingTask are reset here. audioCache keeps its last reference.
        radio.cacheServiceConnected = false;
        radio.pendingTask = null;
    }
}

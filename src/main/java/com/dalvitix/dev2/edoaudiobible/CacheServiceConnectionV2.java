/*
 * On connect, stores the AudioCacheService from the binder in an Audio26777, marks it bound and
 * switches the service to a fixed cache file; on disconnect, clears the bound flag and the pending
 * loader.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2
    implements ServiceConnection
{
    final Audio26777 audio;

    CacheServiceConnectionV2(Audio26777 audio26777)
    {
        audio = audio26777;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
        // ClassCastException.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCacheFile("Audio26777_cache.dat");
        Audio26777.isAutoPlayEnabled();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        Audio26777.clearPendingLoader(audio);
        Audio26777.isAutoPlayEnabled();
    }
}

/*
 * On connect, stores the AudioCacheService from the binder in an Audio26775, marks it bound and
 * switches the service to a fixed cache file; on disconnect, clears the bound flag and the pending
 * loader.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{
    final Audio26775 audio;

    CacheServiceConnection(Audio26775 audio1)
    {
        audio = audio1;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
        // ClassCastException.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCacheFile("Audio26775_cache.dat");
        Audio26775.isAutoPlayEnabled();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        Audio26775.clearPendingLoader(audio);
        Audio26775.isAutoPlayEnabled();
    }
}

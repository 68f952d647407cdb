/*
 * Connects the activity to the audio cache service: on connect it stores the service, sets the
 * bound flag and switches the service to this activity's named cache file; on disconnect it clears
 * the flag and drops the expanded playlist request.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection
    implements ServiceConnection
{

    SecondaryCacheServiceConnection(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.isBoundToService = true;
        audio.audioCacheService.switchCacheFile("Audio26796_cache.dat");
        // loadPlayMode is called after both connect and disconnect, and its result is discarded.
        Audio26796.loadPlayMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared before the expanded-playlist request is dropped.
        audio.isBoundToService = false;
        // audioCacheService itself is not cleared here; only the flag and the request change.
        audio.expandedPlaylistRequest = null;
        Audio26796.loadPlayMode();
    }

    final Audio26796 audio;
}

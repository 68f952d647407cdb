/*
 * Binds Audio26800 to the audio cache service. On connect it stores the service, raises
 * shuffleSupported and switches the service to the screen's own cache file. On disconnect it
 * lowers the flag and drops pendingLoader.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection
{
final Audio26800 audio;

CacheServiceConnection11(Audio26800 audio)
{
this.audio = audio;
}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.shuffleSupported = true;
        audio.cacheService.switchCacheFile("Audio26800_cache.dat");
        Audio26800.getPlaybackMode();
    }

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
    {
        audio.shuffleSupported = false;
        audio.pendingLoader = null;
        Audio26800.getPlaybackMode();
    }
}

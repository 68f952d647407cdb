/*
 * Keeps the Audio26779 screen's cache-service reference and bound flag in step with the binding.
 * On connect it stores the service, sets cacheServiceBound and switches the service to this
 * screen's own cache file. On disconnect it clears the flag and loadingTask.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio26779CacheConnection
	implements ServiceConnection
{
	Audio26779CacheConnection(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.cacheServiceBound = true;
		audio.audioCacheService.switchCacheFile("Audio26779_cache.dat");
		Audio26779.isAutoPlayEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.cacheServiceBound = false;
		audio.loadingTask = null;
		Audio26779.isAutoPlayEnabled();
	}

	final Audio26779 audio;
}

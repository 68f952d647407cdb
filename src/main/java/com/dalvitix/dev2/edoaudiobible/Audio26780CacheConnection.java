/*
 * Tracks Audio26780's binding to the cache service. On connect it stores the service, sets
 * audioCacheServiceBound and points the service at a cache file whose name differs from
 * Audio26779's. On disconnect it clears the flag and drops loadTask.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio26780CacheConnection
	implements ServiceConnection
{
	Audio26780CacheConnection(Audio26780 audio26780)
	{
		audio = audio26780;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.audioCacheServiceBound = true;
		audio.audioCacheService.switchCacheFile("Audio26780_cache.dat");
		Audio26780.isAutoPlayEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.audioCacheServiceBound = false;
		// The bound flag drops before the cache state is cleared.
		audio.loadTask = null;
		Audio26780.isAutoPlayEnabled();
	}

	final Audio26780 audio;
}

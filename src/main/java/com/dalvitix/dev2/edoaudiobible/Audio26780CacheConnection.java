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
		audio.ready = true;
		// Each screen keeps its own cache file, chosen as soon as the service binds.
		audio.audioCacheService.switchCacheFile("Audio26780_cache.dat");
		audio.getStartIndex();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.ready = false;
		// The ready flag drops before the cache state is cleared.
		audio.clearCacheState();
		audio.getStartIndex();
	}

	final Audio26780 audio;
}

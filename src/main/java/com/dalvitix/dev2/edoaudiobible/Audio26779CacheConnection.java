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
		audio.serviceConnected = true;
		// Each screen keeps its own cache file, selected as soon as the service binds.
		audio.audioCacheService.switchCacheFile("Audio26779_cache.dat");
		audio.getStartIndex();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceConnected = false;
		// The connected flag drops before the cache state is cleared.
		audio.clearCacheState();
		audio.getStartIndex();
	}

	final Audio26779 audio;
}

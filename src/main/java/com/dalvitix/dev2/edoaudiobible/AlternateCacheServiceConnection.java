/*
 * Tracks the cache service binding for an Audio26794 screen. On connect it stores the service,
 * marks it bound and points it at this screen's cache file; on disconnect it clears the flag and
 * calls onCacheServiceLost.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlternateCacheServiceConnection	implements ServiceConnection
{
	final Audio26794 audio;
	
	AlternateCacheServiceConnection(Audio26794 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		audio.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
		audio.cacheServiceBound = true;
		// The file name is fixed per screen class; Audio26793 uses its own.
		audio.cacheService.switchCacheFile("Audio26794_cache.dat");
		Audio26794.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		audio.cacheServiceBound = false;
		audio.onCacheServiceLost();
		Audio26794.getPlayMode();
	}
}

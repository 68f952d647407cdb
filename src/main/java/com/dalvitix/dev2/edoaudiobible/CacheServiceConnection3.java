/*
 * Links Audio26781 to the cache service. On connect it keeps the service from the binder, marks
 * the activity active and loads the cache file. On disconnect it clears the active flag and the
 * pending loader.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// The cache service connection
final class CacheServiceConnection3 implements ServiceConnection
{
	final Audio26781 audio;

	CacheServiceConnection3(Audio26781 aAudio)
	{
		audio = aAudio;
	}

	/**
	 * The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw.
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		// Get a reference to the service 
		audio.audioCacheService = (AudioCacheService)(((ServiceBinder)service).getService());
		audio.active = true;

		// Load cache state
		audio.audioCacheService.switchCacheFile("Audio26781_cache.dat");

		Audio26781.isCacheTraceOn();
	}

	public final void onServiceDisconnected(ComponentName className) 
	{
		audio.active = false;
		Audio26781.clearPendingLoader(audio);

		Audio26781.isCacheTraceOn();
	}
}

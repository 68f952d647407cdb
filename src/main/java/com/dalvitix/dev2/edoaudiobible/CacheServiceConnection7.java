/*
 * Tracks the cache service binding for an Audio26793 screen, with bindRequested serving as the
 * bound flag. On connect it stores the service and switches it to this screen's cache file. On
 * disconnect it clears the flag and drops buildTask.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection
{
	final Audio26793 audio;
	
	CacheServiceConnection7(Audio26793 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		audio.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
		audio.bindRequested = true;
		// The file name is fixed per screen class; Audio26794 uses its own.
		audio.audioCacheService.switchCacheFile("Audio26793_cache.dat");
		Audio26793.getPlayMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		audio.bindRequested = false;
		// The flag is cleared before the pending build task is dropped.
		audio.buildTask = null;
		Audio26793.getPlayMode();
	}
}

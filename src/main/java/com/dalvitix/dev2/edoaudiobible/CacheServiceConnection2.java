/*
 * Binds the Audio26778 screen to AudioCacheService, storing the service, setting cacheBound and
 * pointing the service at this screen's own cache file; on disconnect it clears cacheBound and the
 * screen's cache state.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
	private final Audio26778 audio;
	
	CacheServiceConnection2(Audio26778 audio)
	{
		this.audio = audio;
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
		final ServiceBinder binder = (ServiceBinder)service;
		audio.audioCacheService = (AudioCacheService)binder.getService();
		audio.cacheBound = true;
		audio.audioCacheService.switchCacheFile("Audio26778_cache.dat");
		Audio26778.getSavedPlayMode();
	}

	public void onServiceDisconnected(ComponentName name)
	{
		audio.cacheBound = false;
		Audio26778.clearCacheState(audio);
		Audio26778.getSavedPlayMode();
	}
}

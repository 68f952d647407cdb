package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this screen's own cache file.
 */
final class CacheServiceConnection8 implements ServiceConnection {
	final Audio26795 audioActivity;
	
	CacheServiceConnection8(Audio26795 audioActivityRef) {
		audioActivity = audioActivityRef;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audioActivity.cacheServiceBound = true;
		
		// Switch the active file to the cache file
		audioActivity.audioCacheService.switchCacheFile("Audio26795_cache.dat");
		
		Audio26795.isAutoPlayEnabled();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		audioActivity.cacheServiceBound = false;
		// On disconnect the bound flag is cleared before the pending request is dropped.
		audioActivity.expandedPlaylistRequest = null;
		
		Audio26795.isAutoPlayEnabled();
	}
	
}

/*
 * Tracks binding to the audio cache service for the second activity. On connect it stores the
 * service, sets connected and selects its own cache file. On disconnect it clears connected and
 * drops any pending task.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection
	implements ServiceConnection
{
	final Audio26798 activity;

	SecondCacheServiceConnection(Audio26798 activity)
	{
		this.activity = activity;
	}
	
    @Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
        	
		// The binder must be a ServiceBinder returning an AudioCacheService, or the casts throw.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService(); 
		
		activity.connected = true;
		
		activity.audioCacheService.switchCacheFile("Audio26798_cache.dat");
		
		Audio26798.restoreListPosition();
	}
	
    @Override
	public final void onServiceDisconnected(ComponentName className) 
	{
    	// The flag is cleared first, so the cache is already unbound when the pending task is dropped.
    	activity.connected = false;
    	
		activity.pendingTask = null;
		
		Audio26798.restoreListPosition();
	}   
}

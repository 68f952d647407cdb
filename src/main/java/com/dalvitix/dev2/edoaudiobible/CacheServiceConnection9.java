/*
 * Tracks binding to the audio cache service. On connect it stores the service, marks it bound and
 * selects this activity's cache file. On disconnect it clears the flag and notifies the activity.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
	implements ServiceConnection
{
	final Audio26797 activity;

	CacheServiceConnection9(Audio26797 activity)
	{
		this.activity = activity;
	}
	
    @Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
        	
		// The binder must be a ServiceBinder returning an AudioCacheService, or the casts throw.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService(); 
		
		activity.isCacheBound = true;
		
		activity.audioCacheService.switchCacheFile("Audio26797_cache.dat");
		
		Audio26797.restoreListPosition();
	}
	
    @Override
	public final void onServiceDisconnected(ComponentName className) 
	{
    	activity.isCacheBound = false;
    	
		Audio26797.onCacheDisconnected(activity);
		
		Audio26797.restoreListPosition();
	}   
}

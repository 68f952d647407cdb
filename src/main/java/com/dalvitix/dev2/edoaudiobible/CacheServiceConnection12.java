/*
 * Links the Audio26801 activity to the cache service. On connect it stores the service, sets
 * cacheBound, switches the service to this activity's own cache file and calls getPlayMode. On
 * disconnect it clears cacheBound and expandTask, then calls getPlayMode again.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
	
	final Audio26801 activity;
	
	CacheServiceConnection12(final Audio26801 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, final IBinder service) {
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		
		this.activity.cacheBound = true;
		
		this.activity.cacheService.switchCacheFile("Audio26801_cache.dat");
		
		this.activity.getPlayMode();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The flag is cleared first, so it is already false when the pending task is dropped.
		this.activity.cacheBound = false;
		
		this.activity.expandTask = null;
		
		this.activity.getPlayMode();
	}
	
}

/*
 * Links the Audio26802 activity to the cache service. On connect it stores the service, sets
 * serviceReady, switches the service to this activity's own cache file and calls getPlayMode. On
 * disconnect it clears serviceReady and the service reference, then calls getPlayMode again.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection implements ServiceConnection {
	
	final Audio26802 activity;
	
	LegacyCacheServiceConnection(final Audio26802 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, final IBinder service) {
		this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		
		this.activity.serviceReady = true;
		
		this.activity.audioCacheService.switchCacheFile("Audio26802_cache.dat");
		
		this.activity.getPlayMode();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The flag is cleared first, so it is already false when the service reference is dropped.
		this.activity.serviceReady = false;
		
		this.activity.audioCacheService = null;
		
		this.activity.getPlayMode();
	}
	
}

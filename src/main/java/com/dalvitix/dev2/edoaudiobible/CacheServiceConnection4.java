package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

	final Audio26782 activity;

	CacheServiceConnection4(Audio26782 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Same ServiceBinder cast as the playback connection. The cache file is loaded on every
		// connect, before access$4600 runs.
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.activity.cacheServiceBound = true;
		this.activity.cacheService.load("Audio26782_cache.dat");
		Audio26782.access$4600();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.activity.cacheServiceBound = false;
		Audio26782.access$7400(this.activity);
		Audio26782.access$4600();
	}
}

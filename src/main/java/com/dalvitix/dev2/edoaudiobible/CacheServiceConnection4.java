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
		// connect, before isAutoPlayEnabled runs.
		this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.activity.cacheServiceBound = true;
		this.activity.audioCacheService.switchCacheFile("Audio26782_cache.dat");
		Audio26782.isAutoPlayEnabled();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.activity.cacheServiceBound = false;
		Audio26782.clearPendingLoader(this.activity);
		Audio26782.isAutoPlayEnabled();
	}
}

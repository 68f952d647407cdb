package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection
{
    final Radio33280 activity;

    CacheServiceConnection14(Radio33280 radioactivity)
    {
        activity = radioactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        LocalBinder binder = (LocalBinder)ibinder;
        activity.audioCacheService = (AudioCacheService)binder.getService();
        activity.pendingFlag = true;
        // The cache file is selected right after binding, before any lookup goes through
        // audioCacheService.
        activity.audioCacheService.switchCacheFile("Radio33280_cache.dat");
        Radio33280.isShowEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.pendingFlag = false;
        // The cache flag is cleared before the pending task is dropped.
        activity.pendingTask = null;
        Radio33280.isShowEnabled();
    }
}

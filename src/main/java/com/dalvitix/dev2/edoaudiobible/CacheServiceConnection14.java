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
        activity.cacheService = (AudioCacheService)binder.getService();
        activity.cacheBound = true;
        // The cache file is selected right after binding, before any lookup goes through
        // cacheService.
        activity.cacheService.switchCacheFile("Radio33280_cache.dat");
        Radio33280.access$4400();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheBound = false;
        // The cache flag is cleared before access$7100 runs.
        Radio33280.access$7100(activity);
        Radio33280.access$4400();
    }
}

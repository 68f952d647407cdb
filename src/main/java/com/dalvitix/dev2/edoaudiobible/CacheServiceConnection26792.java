/*
 * Links Audio26792 to its cache service: on connect it stores the service, marks it bound and
 * switches it to that screen's cache file; on disconnect it clears the bound flag and notifies the
 * screen.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26792
  implements ServiceConnection
{
  final Audio26792 audio;

  CacheServiceConnection26792(Audio26792 audio)
  {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
    // throw ClassCastException.
    this.audio.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.audio.cacheServiceBound = true;
    this.audio.cacheService.switchCacheFile("Audio26792_cache.dat");
    Audio26792.loadPlayMode();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.audio.cacheServiceBound = false;
    this.audio.onCacheServiceLost();
    Audio26792.loadPlayMode();
  }
}

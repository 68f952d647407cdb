/*
 * Connects Audio26791 to AudioCacheService. On connect it stores the service, marks it bound and
 * switches it to the screen's cache file; on disconnect it clears the flag and calls the screen's
 * onCacheServiceLost. Both paths end by calling Audio26791.loadPlayMode.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26791
  implements ServiceConnection
{
  final Audio26791 audio;

  CacheServiceConnection26791(Audio26791 audio)
  {
    this.audio = audio;
  }

  /**
   * Binds the cache service and points it at this screen's own cache file, Audio26791_cache.dat.
   */
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
    // ClassCastException.
    this.audio.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.audio.cacheServiceBound = true;
    this.audio.cacheService.switchCacheFile("Audio26791_cache.dat");
    Audio26791.loadPlayMode();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // The flag is cleared first, so onCacheServiceLost runs with cacheServiceBound already false.
    this.audio.cacheServiceBound = false;
    this.audio.onCacheServiceLost();
    Audio26791.loadPlayMode();
  }
}

/*
 * Binds the activity to the cache service. On connect it stores the service, sets serviceFlag and
 * switches the service to this activity's cache file. On disconnect it clears the flag and drops
 * the pending task.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
   final Audio26804 activity;

   CacheServiceConnection13(Audio26804 audio) {
      this.activity = audio;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.serviceFlag = true;
      this.activity.audioCacheService.switchCacheFile("Audio26804_cache.dat");
      Audio26804.isAutoPlayEnabled();
   }

   public final void onServiceDisconnected(ComponentName name) {
      // The audioCacheService reference itself is not cleared.
      this.activity.serviceFlag = false;
      // On disconnect the flag and this activity's pending task are both dropped.
      this.activity.pendingTask = null;
      Audio26804.isAutoPlayEnabled();
   }
}

/*
 * Binds Audio26787 to the audio cache service. Connection stores the service, sets the ready flag
 * and switches the service to this activity's cache file name. Disconnection clears the flag and,
 * through a static helper, the pending playlist reference.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection 
{

   /* package */ CacheServiceConnectionB( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onServiceConnected( ComponentName p_nompetoigwer, IBinder p_service ) {

      activity.audioCacheService = (AudioCacheService)( (ServiceBinder)p_service ).getService();
      activity.serviceReady = true;
      activity.audioCacheService.switchCacheFile( "Audio26787_cache.dat" );
      Audio26787.cacheUpdateFlag();
   }

   
   public final void onServiceDisconnected( ComponentName p_nompetoigwer ) 
   {
      activity.serviceReady = false;
      Audio26787.clearPendingPlaylistRef( activity );
      Audio26787.cacheUpdateFlag();
   }

   final Audio26787 activity;
}

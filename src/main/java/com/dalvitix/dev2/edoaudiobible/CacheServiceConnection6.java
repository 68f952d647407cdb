/*
 * Binds Audio26786 to the audio cache service. On connection it stores the service, sets the
 * requested flag and switches the service to this activity's own cache file name. On disconnection
 * it clears that flag and drops any pending share.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection 
{

   /* package */ CacheServiceConnection6( Audio26786 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onServiceConnected( ComponentName p_nompetoigwer, IBinder p_service ) 
   {
      activity.audioCacheService = (AudioCacheService)( (ServiceBinder)p_service ).getService();
      activity.serviceRequested = true;
      activity.audioCacheService.switchCacheFile( "Audio26786_cache.dat" );
      Audio26786.isAutoPlayEnabled();
   }

   public final void onServiceDisconnected( ComponentName p_nompetoigwer ) 
   {
      activity.serviceRequested = false;
      activity.pendingShare = null;
      Audio26786.isAutoPlayEnabled();
   }

   final Audio26786 activity;
}

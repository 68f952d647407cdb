package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection 
{

   /* package */ CacheServiceConnection5( Audio26785 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onServiceConnected( ComponentName p_name, IBinder p_service ) 
   {
      activity.audioCacheService = (AudioCacheService)( (ServiceBinder)p_service ).getService();
      activity.serviceRequested = true;
      // Points the cache at this activity's own file, so its entries stay apart from the other
      // screens'.
      activity.audioCacheService.switchCacheFile( "Audio26785_cache.dat" );
   }

   public final void onServiceDisconnected( ComponentName p_name ) 
   {
      // audioCacheService stays set after disconnect; only the flag is cleared.
      activity.serviceRequested = false;
      activity.pendingShare = null;
   }

   final Audio26785 activity;
}

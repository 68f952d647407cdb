/*
 * Handles the audio service binding for Audio26787. It stores the service, sets the connected flag
 * and refreshes the seek bar, then reconciles playlists. A matching, non-empty service playlist is
 * adopted by the activity and its adapter, a null or empty one is overwritten with the activity's
 * playlist, and a non-matching one leaves both untouched. Disconnection only clears the connected
 * flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionB implements ServiceConnection 
{

   /* package */ AudioServiceConnectionB( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onServiceConnected( ComponentName p_name, IBinder p_service ) 
   {
      activity.audioService = (AudioService)( (ServiceBinder)p_service ).getService();
      activity.serviceConnected = true;
      activity.refreshSeekBar();
      
         Audio26787.positionUpdateFlag();
         // When the service reports Paused, the progress ticker is stopped through the activity's
         // static helper.
         if( activity.audioService.getPlayerState() == PlayerState.Paused )
         {
         
         Audio26787.stopProgressTicker(activity);
         }
         
      if( activity.currentPlaylist != null && activity.audioService != null )
      {
         Playlist troFrList = activity.audioService.getPlaylist();
          
          
         if( troFrList != null && troFrList.size() != 0 )
         {
            if( activity.currentPlaylist.matches( troFrList ) )
            {
                activity.currentPlaylist = troFrList;            
                activity.audioService.setPlayerType( 0 );
                activity.audioService.setAutoPlay(Audio26787.cacheUpdateFlag() );
                Audio26787.cacheUpdateFlag();
                 
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if( adapter != null )
                {
                	adapter.setPlaylist( troFrList );
                }
            }
          
         }
         else
         {
            activity.audioService.setPlaylist( activity.currentPlaylist );
            activity.audioService.setPlayerType( 0 );
            activity.audioService.setAutoPlay(Audio26787.cacheUpdateFlag() );
         }
         Audio26787.cacheUpdateFlag();
         // A pending list sync plays the first track and then clears the flag, so it runs once per
         // request.
         if( activity.needsListSync )
         {
            Audio26787.playFirstTrack( activity );
            Audio26787.clearListSyncFlag( activity );
         }
      }
      
      // Indicators are refreshed on every connection, even when the activity has no playlist.
      Audio26787.refreshIndicators(activity);
   }

   public final void onServiceDisconnected( ComponentName p_name ) 
   {
      activity.serviceConnected = false;
   }

   final Audio26787 activity;
}

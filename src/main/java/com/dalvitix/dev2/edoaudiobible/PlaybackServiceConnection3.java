/*
 * Connects Audio26785 to the playback service: on connect it stores the service, marks it bound,
 * updates the seek bar and reconciles playlists. A matching non-empty service playlist replaces
 * the screen's object, so both share one instance. A missing or empty one is replaced by the
 * screen's playlist. A pending resume then plays track 0, indicators update last, and
 * disconnecting only clears the bound flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection 
{

   /* package */ PlaybackServiceConnection3( Audio26785 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onServiceConnected( ComponentName p_name, IBinder p_service ) 
   {
      activity.audioService = (AudioService)( (ServiceBinder)p_service ).getService();
      activity.serviceBound = true;
      activity.updateSeekBar();

      if( activity.audioService.getPlayerState() == PlayerState.Paused )
      {
         activity.startProgressTicker();
      }

      if( activity.playlist != null && activity.audioService != null )
      {
         // Sync the activity's playlist with the one held by the service
         Playlist servicePlaylist = activity.audioService.getPlaylist();

         if( servicePlaylist != null && servicePlaylist.size() != 0 )
         {
            // Matching compares only ids, so a non-empty service playlist with another id is left
            // untouched.
            if( activity.playlist.matches( servicePlaylist ) ) 
            {
               activity.playlist = servicePlaylist;
               activity.audioService.setPlayerType( 0 );
               activity.audioService.setAutoPlay( Audio26785.debugLogging );

               PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
               if( adapter != null )
               {
                  adapter.setPlaylist( servicePlaylist );
               }
            }
         }
         else
         {
            activity.audioService.setPlaylist( activity.playlist );
            activity.audioService.setPlayerType( 0 );
            activity.audioService.setAutoPlay( Audio26785.debugLogging );
         }

         // The flag is cleared after playing, so a later reconnect does not start track 0 again.
         if( activity.resumePending )
         {
            activity.playTrack( 0 );
            activity.resumePending = false;
         }
      }

      activity.updateIndicators();
   }

   public final void onServiceDisconnected( ComponentName p_name ) 
   {
      activity.serviceBound = false;
   }

   final Audio26785 activity;
}

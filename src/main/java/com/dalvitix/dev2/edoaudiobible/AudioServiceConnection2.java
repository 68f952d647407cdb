package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Bind callback for the audio service. It hands the service to the activity and reconciles the two
 * playlists.
 */
final class AudioServiceConnection2 implements ServiceConnection 
{

   /* package */ AudioServiceConnection2( Audio26786 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onServiceConnected( ComponentName p_name, IBinder p_service ) 
   {
      // The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
      // ClassCastException.
      activity.audioService = (AudioService)( (ServiceBinder)p_service ).getService();
      activity.serviceBound = true;
      activity.onAudioServiceBound();
      
         Audio26786.access$3900();
         
         
         if( activity.audioService.getState() == PlayerState.Paused )
         {
         
         Audio26786.access$6400(activity);
         }
         

      if( activity.playlist != null && activity.audioService != null )
      {
         // Sync the activity's playlist with the one held by the service
         Playlist troFrList = activity.audioService.getPlaylist();
          
          
         // If the service's playlist is non-empty but not equivalent, neither side's playlist is
         // replaced.
         if( troFrList != null && troFrList.size() != 0 )
         {
            if( activity.playlist.isEquivalentTo( troFrList ) ) 
            {
               // Adopting the service's instance makes both sides share one playlist object.
               activity.playlist = troFrList;
               activity.audioService.setPlaylistOperation( 0 );
               activity.audioService.updateOptions(Audio26786.access$4600() );
               Audio26786.access$4600();
                 
               PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
               if( adapter != null )
               {
                  adapter.setPlaylist( troFrList );
               }
            }
          
         }
         else
         {
            // An empty or missing service playlist is replaced by the activity's.
            activity.audioService.setPlaylist( activity.playlist );
            activity.audioService.setPlaylistOperation( 0 );
            activity.audioService.updateOptions(Audio26786.access$4600() );
         }
         
         Audio26786.access$4600();
         if( activity.resumePending )
         {
            Audio26786.access$7200( activity );
            Audio26786.access$7300( activity );
         }
      }
      
      Audio26786.access$6700(activity);
   }

   public final void onServiceDisconnected( ComponentName p_name ) 
   {
      // Only the flag drops; audioService keeps its last reference.
      activity.serviceBound = false;
   }

   final Audio26786 activity;
}

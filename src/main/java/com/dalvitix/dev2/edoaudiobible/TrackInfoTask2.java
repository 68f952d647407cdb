/*
 * Runs in the background to bring the cache service's records for Audio26787's current playlist in
 * line with settings and playback. It clears downloaded flags for files no longer kept, requests
 * queued downloads, and sets playing, streaming, paused or stopped states. doInBackground returns
 * whether a record changed. Unless the task is cancelled, onPostExecute then refreshes the list
 * adapter on the UI thread. The activity's fields are read directly while it runs.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask2 extends AsyncTask 
{
   /* package */ TrackInfoTask2( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   protected final Object doInBackground(Object p_params[]) 
   {
      // Set only for changes that affect the list; requesting a download does not set it.
      boolean changed = false;

      // Without a playlist or cache service nothing is checked and false is returned.
      if( activity.currentPlaylist != null && activity.audioCacheService != null )
      {
         boolean keepOffline = Settings.isCacheEnabled();
         boolean downloadAll = Settings.isAutoDownloadEnabled();

         // With no audio service, only downloaded flags are checked; play states stay as they are.
         if( activity.audioService != null )
         {
            // When the service holds another playlist, AudioItem.empty() stands in for the
            // selected track, and the checks below also require playlistMatchFound.
            boolean playlistMatchFound = activity.currentPlaylist.matches( activity.audioService.getPlaylist() );
            AudioItem selectedTrack = playlistMatchFound ? activity.audioService.getCurrentItem() : AudioItem.empty();

            int numTracks = activity.currentPlaylist.size();
            // The cancel flag is checked before each track, so a cancelled task stops at the next
            // track.
            for( int t = 0; t < numTracks && !isCancelled(); t++ )
            {
               AudioItem currentTrack = activity.currentPlaylist.getItem( t );
               // Null entries are skipped.
               if( currentTrack != null )
               {
                  String trackUrl = currentTrack.getUri();
                  boolean isSelectedTrack = currentTrack.isSameAs( selectedTrack );

                  if( activity.audioCacheService.hasItem( trackUrl ) )
                  {
                     CacheItem cacheItem = activity.audioCacheService.getItem( trackUrl );

                     // Clears the downloaded flag unless keep-offline is on and the cached file
                     // exists. With keep-offline off, every downloaded entry is cleared.
                     if( cacheItem.isDownloaded() && !( keepOffline && Audio26787.isCached( activity, trackUrl ) ) )
                     {
                        activity.audioCacheService.setItemDownloaded( trackUrl, false );
                        changed = true;
                     }

                     CacheState cacheState = cacheItem.getState();

                     // Only queued tracks that are downloadable and not live are requested; the
                     // rest stay QUEUED.
                     if( downloadAll && cacheState == CacheState.QUEUED )
                     {
                        if( currentTrack.isDownloadable() && !currentTrack.getType().isLive() )
                        {
                           activity.audioCacheService.requestDownload( currentTrack.getUri(), false, false );
                        }
                     }
                     else if( ( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING ) && ( !playlistMatchFound || !isSelectedTrack ) )
                     {
                        // A record still marked PLAYING or STREAMING for a track other than the
                        // service's current one is reset to STOPPED.
                        activity.audioCacheService.setItemStatus( trackUrl, CacheState.STOPPED );
                        changed = true;
                     }
                  }

                  // This runs even when the cache service has no record for the track. If the
                  // service is neither playing nor paused, the selected track's state is left as
                  // it was.
                  if( playlistMatchFound && isSelectedTrack )
                  {
                     if( activity.audioService.isPlaying() )
                     {
                        // isStreaming picks STREAMING over PLAYING for the selected track.
                        if( activity.audioService.isStreaming() )
                        {
                           activity.audioCacheService.setItemStatus( trackUrl, CacheState.STREAMING );
                        }
                        else
                        {
                           activity.audioCacheService.setItemStatus( trackUrl, CacheState.PLAYING );
                        }
                        changed = true;
                     }
                     else if( activity.audioService.isPaused() )
                     {
                        activity.audioCacheService.setItemStatus( trackUrl, CacheState.PAUSED );
                        changed = true;
                     }
                  }
               }
            }
         }
         else
         {
            int numTracks = activity.currentPlaylist.size();
            for( int t = 0; t < numTracks && !isCancelled(); t++ )
            {
               AudioItem currentTrack = activity.currentPlaylist.getItem( t );
               if( currentTrack != null )
               {
                  String trackUrl = currentTrack.getUri();

                  // Same rule as the first loop: the flag is cleared unless keep-offline is on and
                  // the file is cached.
                  if( activity.audioCacheService.hasItem( trackUrl ) && activity.audioCacheService.getItem( trackUrl ).isDownloaded()
                        && !( keepOffline && Audio26787.isCached( activity, trackUrl ) ) )
                  {
                     activity.audioCacheService.setItemDownloaded( trackUrl, false );
                     changed = true;
                  }
               }
            }
         }
      }

      // Boxed so onPostExecute can cast the result back to Boolean.
      return Boolean.valueOf( changed );
   }

   protected final void onPostExecute( Object p_result ) 
   {
      // No refresh after cancel or when nothing changed; a null adapter is skipped.
      if( !isCancelled() && (Boolean)p_result )
      {
         BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
         if( adapter != null )
         {
            adapter.notifyDataSetChanged();
         }
      }
   }

   final Audio26787 activity;
}

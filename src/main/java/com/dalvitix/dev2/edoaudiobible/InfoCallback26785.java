/*
 * Receives the stream details that ExpandPlaylistTask reads for an Audio26785 item, builds the
 * track info texts into the activity's fields and shows dialog 2. It first removes dialog 3 and
 * clears pendingTrackItem, and it clears trackInfoTask, so no request is left pending.
 */
package com.dalvitix.dev2.edoaudiobible;

final class InfoCallback26785 implements MetadataListener 
{
   final AudioItem item;

   /* package */ InfoCallback26785( Audio26785 p_activity, AudioItem p_item ) 
   {
      activity = p_activity;
      item = p_item;
   }

   @Override
   public final void onStreamMetadata( StreamMetadata p_metadata ) 
   {
      activity.removeDialog( 3 );
      activity.pendingTrackItem = null;

      // Null and the shared empty instance, which the task gives when the host fails or answers
      // otherwise, both fall back to the bare item title with no stream text.
      if( p_metadata != null && p_metadata != StreamMetadata.empty() )
      {
         String delim = System.getProperty( "line.separator" );

         if( p_metadata.getSongTitle().length() > 0 )
         {
            // A non-empty song title goes below the item title after one blank line.
            activity.trackInfoTitle = item.getTitle() + delim + delim + p_metadata.getSongTitle();
         }
         else
         {
            activity.trackInfoTitle = item.getTitle();
         }

         // A status of 0 reads offline and any other value reads online; the following lines give
         // current with unique listeners, then peak, max and bitrate, one per line.
         activity.trackInfoShoutcast =
               ( p_metadata.getStatus() != 0 ? activity.getString( R.string.metadata_status_online ) : activity.getString( R.string.metadata_status_offline ) ) + delim
               + activity.getString( R.string.metadata_current_listeners, p_metadata.getCurrentListeners(), p_metadata.getUniqueListeners() ) + delim
               + activity.getString( R.string.metadata_peak_listeners, p_metadata.getPeakListeners() ) + delim
               + activity.getString( R.string.metadata_max_listeners, p_metadata.getMaxListeners() ) + delim
               + activity.getString( R.string.metadata_bitrate, p_metadata.getBitrate() );
      }
      else
      {
         activity.trackInfoTitle = item.getTitle();
         activity.trackInfoShoutcast = "";
      }

      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.trackInfoTask = null;
      activity.showDialog( 2 );

      Analytics.trackEvent( "Audio", "Show Track Info", "7.html" );
   }

   final Audio26785 activity;
}

/*
 * Takes the tags read for a track in Audio26787. It closes dialog 3 and clears the pending item
 * through the activity's static helpers. It copies the item's title and description and the tags
 * into the trackInfo fields, resets the scroll, and marks the info as showing. The async task is
 * dropped before dialog 2 opens and the event is logged.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoCallback2 implements TrackMetadataListener 
{

   /* package */ TrackInfoCallback2( Audio26787 p_activity, AudioItem p_item ) 
   {
      activity = p_activity;
      item = p_item;
   }

   @Override
   public final void onTrackMetadata( TrackMetadata p_metadata ) 
   {
      activity.removeDialog( 3 );
      Audio26787.clearPendingTrackInfoItem( activity );

      activity.trackInfoTitle = item.getTitle();

      // A null result means the file could not be read, so the three tag fields become empty
      // strings.
      if( p_metadata != null )
      {
         activity.trackInfoArtist = p_metadata.getArtist();
         activity.trackInfoAlbum = p_metadata.getAlbum();
         activity.trackInfoYear = p_metadata.getYear();
      }
      else
      {
         activity.trackInfoArtist = "";
         activity.trackInfoAlbum = "";
         activity.trackInfoYear = "";
      }

      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      Audio26787.resetTrackInfoScroll( activity );
      activity.showingTrackInfo = true;
      Audio26787.clearTrackInfoAsyncTask( activity );
      activity.showDialog( 2 );

      Analytics.trackEvent( "Audio", "Show Track Info", "MediaMetadata" );
   }

   final Audio26787 activity;
   final AudioItem item;
}

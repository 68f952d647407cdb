/*
 * The pending item and async task are cleared before any field is written, and the tag fields are
 * set empty, not left from an earlier lookup. showingTrackInfo is set before dialog 2 opens, and
 * the logged label marks the error path.
 */
package com.dalvitix.dev2.edoaudiobible;

/**
 * Fallback when metadata cannot be read. Shows dialog 2 with only the item's title and
 * description.
 */
final class TrackInfoErrorTask3 implements Runnable 
{

   /* package */ TrackInfoErrorTask3( Audio26787 p_activity, AudioItem p_item ) 
   {
      activity = p_activity;
      item = p_item;
   }

   public final void run()
   {
      activity.removeDialog( 3 );
      Audio26787.clearPendingTrackInfoItem( activity );
      Audio26787.clearTrackInfoAsyncTask( activity );

      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      Audio26787.resetTrackInfoScroll( activity );
      activity.showingTrackInfo = true;

      activity.showDialog( 2 );

      Analytics.trackEvent( "Audio", "Show Track Info", "Error (AssetFileDescriptor)" );
   }

   final Audio26787 activity;
   final AudioItem item;
}

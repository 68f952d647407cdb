/*
 * Closes Audio26785's dialog 3 and clears pendingTrackItem and trackInfoTask, so no request is
 * left pending. It then fills the track info fields, sets showingTrackInfo, shows dialog 2 and
 * logs the fallback as an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

/**
 * Fallback when metadata cannot be read. Shows dialog 2 with only the item's title and description.
 */
final class ItemErrorRunnable implements Runnable 
{

   /* package */ ItemErrorRunnable( Audio26785 p_activity, AudioItem p_item ) 
   {
      activity = p_activity;
      item = p_item;
   }

   public final void run()
   {
      activity.removeDialog( 3 );
      activity.pendingTrackItem = null;
      activity.trackInfoTask = null;

      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      // Set before showDialog, so the flag is already true when dialog 2 is created.
      activity.showingTrackInfo = true;

      activity.showDialog( 2 );

      Analytics.trackEvent( "Audio", "Show Track Info", "Error (AssetFileDescriptor)" );
   }

   final Audio26785 activity;
   final AudioItem item;
}

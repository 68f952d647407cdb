/*
 * Shows a basic track-info dialog from the item alone. It removes dialog 3 and clears the pending
 * item and task. It then fills the title and subtitle from the item, leaves the other fields
 * empty, resets the scroll to the top, shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ErrorInfoRunnable2 implements Runnable 
{

   /* package */ ErrorInfoRunnable2( Audio26786 p_activity, AudioItem p_item ) 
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
      activity.trackInfoSubtitle = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;

      activity.showDialog( 2 );

      Analytics.trackEvent( "Audio", "Show Track Info", "Error (AssetFileDescriptor)" );
   }

   final Audio26786 activity;
   final AudioItem item;
}

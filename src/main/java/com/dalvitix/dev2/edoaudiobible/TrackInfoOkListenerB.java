package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any button; which button was pressed is ignored.
 */
final class TrackInfoOkListenerB implements DialogInterface.OnClickListener 
{

   /* package */ TrackInfoOkListenerB( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onClick( DialogInterface p_dialog, int p_which ) 
   {
      activity.showingTrackInfo = false;
   }

   final Audio26787 activity;
}

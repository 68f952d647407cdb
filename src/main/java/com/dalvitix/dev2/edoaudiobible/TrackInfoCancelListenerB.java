/*
 * When the dialog it is attached to is cancelled, it clears Audio26787's showingTrackInfo, as
 * TrackInfoOkListenerB does for a button press.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TrackInfoCancelListenerB implements DialogInterface.OnCancelListener 
{

   /* package */ TrackInfoCancelListenerB( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onCancel( DialogInterface p_dialog ) 
   {
      activity.showingTrackInfo = false;
   }

   final Audio26787 activity;
}

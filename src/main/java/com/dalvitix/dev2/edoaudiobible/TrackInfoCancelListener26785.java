/*
 * When the dialog it is attached to is cancelled, it clears Audio26785's showingTrackInfo, as
 * TrackInfoOkListener26785 does for a button press.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TrackInfoCancelListener26785 implements DialogInterface.OnCancelListener 
{

   /* package */ TrackInfoCancelListener26785( Audio26785 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onCancel( DialogInterface p_dialog ) 
   {
      activity.showingTrackInfo = false;
   }

   final Audio26785 activity;
}

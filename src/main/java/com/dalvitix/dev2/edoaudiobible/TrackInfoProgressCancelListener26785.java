package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener26785 implements DialogInterface.OnCancelListener 
{

   /* package */ TrackInfoProgressCancelListener26785( Audio26785 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onCancel( DialogInterface p_dialog ) 
   {
      // With no task, nothing runs, and dialog 3 is not removed here.
      if( activity.trackInfoTask != null )
      {
         // true lets the task's thread be interrupted as well as flagged cancelled.
         activity.trackInfoTask.cancel( true );

         activity.trackInfoTask = null;
         activity.pendingTrackItem = null;
         activity.removeDialog( 3 );
      }
   }

   final Audio26785 activity;
}

/*
 * Handles a cancel of Audio26787's dialog while a track-info task runs: cancels the task with
 * interruption, clears the task and pending item through the activity's static helpers, then
 * removes dialog 3.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class ProgressCancelListenerB implements DialogInterface.OnCancelListener 
{

   /* package */ ProgressCancelListenerB( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onCancel( DialogInterface p_dialog ) 
   {
      // With no task in flight, a cancel changes nothing.
      if( activity.trackInfoAsyncTask != null )
      {
         activity.trackInfoAsyncTask.cancel( true );

         Audio26787.clearTrackInfoAsyncTask( activity );
         Audio26787.clearPendingTrackInfoItem( activity );
         activity.removeDialog( 3 );
      }
   }

   final Audio26787 activity;
}

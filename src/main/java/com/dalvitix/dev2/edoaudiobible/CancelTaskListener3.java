/*
 * On cancel, interrupts and forgets the running track-info task, drops the pending item and
 * removes dialog 3; with no task running, nothing happens, and the dialog is not removed.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener 
{

   /* package */ CancelTaskListener3( Audio26786 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onCancel( DialogInterface p_dialog ) 
   {
      if( activity.trackInfoTask != null )
      {
         activity.trackInfoTask.cancel( true );

         activity.trackInfoTask = null;
         activity.pendingTrackItem = null;
         activity.removeDialog( 3 );
      }
   }

   final Audio26786 activity;
}

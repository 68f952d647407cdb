/*
 * Blinks Audio26785's current-time view. Each run shows the view when hasPendingCallback is set
 * and hides it otherwise, then flips the flag, so successive runs alternate. A null view skips the
 * run and leaves the flag as it was.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressTickCallback2 implements Runnable 
{

   /* package */ ProgressTickCallback2( Audio26785 p_activity ) 
   {
      activity = p_activity;
   }

   public final void run() 
   {
      if( activity.timeCurrentView != null )
      {
         if( activity.hasPendingCallback )
         {
            activity.timeCurrentView.setVisibility( android.view.View.VISIBLE );
         }
         else
         {
            activity.timeCurrentView.setVisibility( android.view.View.INVISIBLE );
         }
         activity.hasPendingCallback = !activity.hasPendingCallback;
      }
   }

   final Audio26785 activity;
}

/*
 * Flips the current-time view between visible and invisible on each run, using the activity's
 * cacheEnabled flag as the blink phase. Nothing happens while that view is null.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TickCallback implements Runnable 
{

   /* package */ TickCallback( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void run() 
   {
      if( activity.currentTimeView != null )
      {
         if( activity.cacheEnabled )
         {
            activity.currentTimeView.setVisibility( android.view.View.VISIBLE );
         }
         else
         {
            activity.currentTimeView.setVisibility( android.view.View.INVISIBLE );
         }
         activity.cacheEnabled = !activity.cacheEnabled;
      }
   }

   final Audio26787 activity;
}

/*
 * Shows or hides the current-time view according to the blink flag, then flips the flag so the
 * next run does the opposite; a null view leaves the flag unchanged.
 */
package com.dalvitix.dev2.edoaudiobible;

final class BlinkRunnable5 implements Runnable 
{

   /* package */ BlinkRunnable5( Audio26786 p_activity ) 
   {
      activity = p_activity;
   }

   public final void run() 
   {
      if( activity.timeCurrentView != null )
      {
         if( activity.blinkVisible )
         {
            activity.timeCurrentView.setVisibility( android.view.View.VISIBLE );
         }
         else
         {
            activity.timeCurrentView.setVisibility( android.view.View.INVISIBLE );
         }
         activity.blinkVisible = !activity.blinkVisible;
      }
   }

   final Audio26786 activity;
}

/*
 * Copies the audio service's position into Audio26785's seek bar and current-time label, showing
 * 0:00 for -1. While playing, it posts seekTickRunnable again after a second. The service and the
 * seek bar must both be present; otherwise the run does nothing and the loop ends.
 */
package com.dalvitix.dev2.edoaudiobible;

final class SeekTickRunnable implements Runnable 
{

   /* package */ SeekTickRunnable( Audio26785 p_activity ) 
   {
      activity = p_activity;
   }

   public final void run() {
      if( activity.audioService != null && activity.seekBar != null )
      {
         int progress = activity.audioService.getCurrentPosition();

         if( progress != -1 )
         {
            activity.seekBar.setProgress( progress );
            activity.setCurrentTime( TimeFormatter.format( progress ) );
         }
         else
         {
            activity.seekBar.setProgress( progress );
            activity.setCurrentTime( "0:00" );
         }

         if( activity.audioService.isPlaying() )
         {
            activity.seekBar.postDelayed( activity.seekTickRunnable, 1000 );
         }
      }
   }

   final Audio26785 activity;
}

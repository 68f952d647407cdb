/*
 * Copies the audio service's position into Audio26787's seek bar and current-time label. While
 * playback continues, it posts the activity's progressRunnable again after one second, so the loop
 * ends by itself once playing stops.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressRunnableB implements Runnable 
{

   /* package */ ProgressRunnableB( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void run() {
      if( activity.audioService != null )
      {
         if( activity.seekBar != null )
         {
            int progress = activity.audioService.getCurrentPosition();

            // A position of -1 still goes to the seek bar, but the label shows 0:00 rather than a
            // formatted -1.
            if( progress != -1 )
            {
               activity.seekBar.setProgress( progress );
               Audio26787.showCurrentTime( activity, Audio26787.formatTime( progress ) );
            }
            else
            {
               activity.seekBar.setProgress( progress );
               Audio26787.showCurrentTime( activity, "0:00" );
            }

            if( activity.audioService.isPlaying() )
            {
               activity.seekBar.postDelayed( activity.progressRunnable, 1000 );
            }
         }
         else
         {
            // With no seek bar there is nothing to update, so only this call runs and no repost is
            // made.
            Audio26787.positionUpdateFlag();
         }
      }
   }

   final Audio26787 activity;
}

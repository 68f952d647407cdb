/*
 * Seeks Audio26787's audio service on each user change of the seek bar, but only while
 * isPlayingCurrentPlaylist holds. Touch start and stop do nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener 
{

   /* package */ SeekBarListener3( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onProgressChanged( SeekBar p_seek, int progress, boolean fromUser ) 
   {
      // setProgress calls made in code report fromUser false, so the periodic position updates
      // cause no seek; a drag with no service is ignored.
      if( fromUser && activity.audioService != null )
      {
         if( activity.isPlayingCurrentPlaylist() )
         {
            activity.audioService.seekTo( progress );
         }

         // The label follows the drag even when the seek is refused.
         Audio26787.showCurrentTime( activity, Audio26787.formatTime( progress ) );
      }
   }

   public final void onStartTrackingTouch( SeekBar p_seek ) 
   {
   }

   public final void onStopTrackingTouch( SeekBar p_seek ) 
   {
   }

   final Audio26787 activity;
}

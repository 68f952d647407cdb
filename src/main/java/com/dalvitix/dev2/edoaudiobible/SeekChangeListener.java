/*
 * Seeks Audio26785's audio service as the user drags the seek bar, while isPlayingPlaylist holds.
 * Tracking start and stop are empty, so a seek follows every change rather than the release.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener 
{

   /* package */ SeekChangeListener( Audio26785 p_activity ) 
   {
      activity = p_activity;
   }

   public final void onProgressChanged( SeekBar p_seek, int progress, boolean fromUser ) 
   {
      // Code-driven setProgress calls report fromUser false and are skipped.
      if( fromUser && activity.audioService != null )
      {
         if( activity.isPlayingPlaylist() )
         {
            activity.audioService.seekTo( progress );
         }

         // The label follows the drag even when isPlayingPlaylist refuses the seek.
         activity.setCurrentTime( TimeFormatter.format( progress ) );
      }
   }

   public final void onStartTrackingTouch( SeekBar p_seek ) 
   {
   }

   public final void onStopTrackingTouch( SeekBar p_seek ) 
   {
   }

   final Audio26785 activity;
}

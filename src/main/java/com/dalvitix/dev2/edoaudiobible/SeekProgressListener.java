/*
 * For user moves with a service bound, the time label follows the new position. The service seeks
 * only when this activity's playlist is the one playing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
   final Audio26803 activity;

   SeekProgressListener(Audio26803 audio) {
      this.activity = audio;
   }

   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      // Progress set in code arrives with fromUser false and is skipped, so it never triggers a
      // seek.
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingThisPlaylist()) {
            AudioService service = this.activity.audioService;
            service.seekTo(progress);
         }

         Audio26803 audio = this.activity;
         String time = TimeFormatter.format(progress);
         audio.setCurrentTime(time);
      }

   }

   public final void onStartTrackingTouch(SeekBar bar) {
   }

   public final void onStopTrackingTouch(SeekBar bar) {
   }
}

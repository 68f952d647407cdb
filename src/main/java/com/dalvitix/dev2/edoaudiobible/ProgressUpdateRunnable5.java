/*
 * Moves the seek bar and time label to the service's playback position. While playing, it posts
 * the activity's seekBarUpdater again after 1000 ms. With a service bound but no seek bar, it
 * refreshes status instead.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class ProgressUpdateRunnable5 implements Runnable {
   final Audio26804 activity;

   ProgressUpdateRunnable5(Audio26804 audio) {
      this.activity = audio;
   }

   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getCurrentPosition();
            // A position of -1 is still passed to the bar, but the label shows 0:00 instead of a
            // formatted -1.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               Audio26804 audio = this.activity;
               String time = TimeFormatter.format(position);
               audio.setCurrentTime(time);
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               SeekBar bar = this.activity.seekBar;
               Runnable updater = this.activity.seekBarUpdater;
               bar.postDelayed(updater, 1000L);
            }
         } else {
            Audio26804.refreshStatus();
         }
      }

   }
}

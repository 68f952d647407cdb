package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/**
 * Blinks Audio26803's current-time view while playback is paused: each run shows or hides it.
 */
final class CurrentTimeToggle implements Runnable {
   final Audio26803 activity;
   private boolean visible;

   CurrentTimeToggle(Audio26803 audio) {
      this.activity = audio;
   }

   public final void run() {
      // With no view, the blink phase is not flipped.
      if(this.activity.currentTimeView != null) {
         this.activity.currentTimeView.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
         this.visible = !this.visible;
      }
   }
}

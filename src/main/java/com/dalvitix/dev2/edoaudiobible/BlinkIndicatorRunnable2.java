package com.dalvitix.dev2.edoaudiobible;

final class BlinkIndicatorRunnable2 implements Runnable {
   final Audio26804 activity;

   BlinkIndicatorRunnable2(Audio26804 audio) {
      this.activity = audio;
   }

   // Toggles the visibility of the current time view on each run.
   public final void run() {
      // With no view, the blink phase is not flipped.
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkOn) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE; INVISIBLE keeps the view's space, so the
            // layout does not shift.
            this.activity.currentTimeView.setVisibility(0);
         } else {
            this.activity.currentTimeView.setVisibility(4);
         }

         this.activity.blinkOn = !this.activity.blinkOn;
      }
   }
}

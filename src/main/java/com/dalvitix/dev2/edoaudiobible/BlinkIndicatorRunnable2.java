package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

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
            // INVISIBLE keeps the view's space, so the layout does not shift.
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.activity.blinkOn = !this.activity.blinkOn;
      }
   }
}

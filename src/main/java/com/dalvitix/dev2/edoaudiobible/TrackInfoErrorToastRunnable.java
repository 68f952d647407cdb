/*
 * Error path for track info: after dialog 3 is gone, shows the unable_to_get_track_info string as
 * a long toast, using the activity as the context.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
   final Audio26804 activity;

   TrackInfoErrorToastRunnable(Audio26804 audio) {
      this.activity = audio;
   }

   /**
    * Dialog 3 is removed first.
    */
   public final void run() {
      this.activity.removeDialog(3);
      Toast toast = Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
      toast.show();
   }
}

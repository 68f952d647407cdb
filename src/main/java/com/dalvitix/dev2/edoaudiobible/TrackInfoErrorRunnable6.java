/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast, using the
 * activity as the context.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
   final Audio26803 activity;

   TrackInfoErrorRunnable6(Audio26803 audio) {
      this.activity = audio;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Toast toast = Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
      toast.show();
   }
}

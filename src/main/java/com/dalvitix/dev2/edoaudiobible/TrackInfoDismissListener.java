/*
 * When the dialog it listens to is cancelled, sets the activity's showingTrackInfo flag to false,
 * as the button path does.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnCancelListener {
   final Audio26804 activity;

   TrackInfoDismissListener(Audio26804 audio) {
      this.activity = audio;
   }

   public final void onCancel(DialogInterface dialog) {
      Audio26804 audio = this.activity;
      audio.showingTrackInfo = false;
   }
}

/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, the same as the button
 * path does.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TrackInfoDismissCancelListener implements DialogInterface.OnCancelListener {
   final Audio26803 activity;

   TrackInfoDismissCancelListener(Audio26803 audio) {
      this.activity = audio;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}

/*
 * Clears showingTrackInfo on a click of any button of the dialog this listener is attached to.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TrackInfoConfirmListener implements DialogInterface.OnClickListener {
   final Audio26803 activity;

   TrackInfoConfirmListener(Audio26803 audio) {
      this.activity = audio;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}

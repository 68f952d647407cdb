/*
 * Marks the activity's track-info dialog as no longer showing on a click of any button of the
 * dialog this listener is set on.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TrackInfoConfirmClickListener implements DialogInterface.OnClickListener {
   final Audio26804 activity;

   TrackInfoConfirmClickListener(Audio26804 audio) {
      this.activity = audio;
   }

   public final void onClick(DialogInterface dialog, int which) {
      Audio26804 audio = this.activity;
      audio.showingTrackInfo = false;
   }
}

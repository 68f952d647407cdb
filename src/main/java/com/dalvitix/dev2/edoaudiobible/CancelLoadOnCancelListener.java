/*
 * On cancel, interrupts the running info task with cancel(true), forgets it and the pending item,
 * and removes dialog 3. Nothing happens when no task is set.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener implements DialogInterface.OnCancelListener {
   final Audio26803 activity;

   CancelLoadOnCancelListener(Audio26803 audio) {
      this.activity = audio;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         this.activity.infoTask = null;
         this.activity.pendingTrackItem = null;
         this.activity.removeDialog(3);
      }

   }
}

/*
 * When Audio26792's loading dialog is cancelled, cancels the pending track info task with true,
 * cancels its timeout, clears the task and removes dialog 3; with no task it does nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TrackTaskCancelListener26792
  implements DialogInterface.OnCancelListener
{
  final Audio26792 audio;

  TrackTaskCancelListener26792(Audio26792 audio)
  {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      this.audio.cancelTrackInfoTimeout();
      this.audio.clearTrackInfoTask();
      this.audio.removeDialog(3);
    }
  }
}

/*
 * Clears Audio26792's trackInfoShown flag when the track info dialog is cancelled, marking it as
 * no longer shown.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener26792
  implements DialogInterface.OnCancelListener
{
  final Audio26792 audio;

  DialogCancelListener26792(Audio26792 audio)
  {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.audio.trackInfoShown = false;
  }
}

/*
 * Clears Audio26791's trackInfoShown flag when the track info dialog is cancelled, marking it as
 * no longer shown.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener26791
  implements DialogInterface.OnCancelListener
{
  final Audio26791 audio;

  DialogCancelListener26791(Audio26791 audio)
  {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.audio.trackInfoShown = false;
  }
}

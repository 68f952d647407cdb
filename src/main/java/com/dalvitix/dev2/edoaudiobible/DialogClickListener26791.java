/*
 * Clears Audio26791's trackInfoShown flag when a dialog button is clicked, whichever button it
 * was.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogClickListener26791
  implements DialogInterface.OnClickListener
{
  final Audio26791 audio;

  DialogClickListener26791(Audio26791 audio)
  {
    this.audio = audio;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.audio.trackInfoShown = false;
  }
}

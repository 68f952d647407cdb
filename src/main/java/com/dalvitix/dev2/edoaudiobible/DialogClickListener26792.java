/*
 * Clears Audio26792's trackInfoShown flag when a dialog button is clicked, whichever button it
 * was.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogClickListener26792
  implements DialogInterface.OnClickListener
{
  final Audio26792 audio;

  DialogClickListener26792(Audio26792 audio)
  {
    this.audio = audio;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.audio.trackInfoShown = false;
  }
}

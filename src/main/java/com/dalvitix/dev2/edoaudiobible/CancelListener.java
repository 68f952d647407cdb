/*
 * Clears the trackInfoShown flag on its Audio26775 when the dialog is cancelled, for example by
 * the back key.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio26775 audio;

    CancelListener(Audio26775 audio1)
    {
        audio = audio1;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.trackInfoShown = false;
    }
}

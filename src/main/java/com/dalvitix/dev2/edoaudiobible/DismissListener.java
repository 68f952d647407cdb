/*
 * Clears the trackInfoShown flag on its Audio26775 for any dialog button, since the button index
 * is ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DismissListener
    implements android.content.DialogInterface.OnClickListener
{
    final Audio26775 audio;

    DismissListener(Audio26775 audio1)
    {
        audio = audio1;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.trackInfoShown = false;
    }
}

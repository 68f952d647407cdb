/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, as
 * the matching click handler does.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class PrimaryClearPlayingOnCancel
    implements android.content.DialogInterface.OnCancelListener
{

    PrimaryClearPlayingOnCancel(Audio26795 audio26795)
    {
        audio = audio26795;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio26795 audio;
}

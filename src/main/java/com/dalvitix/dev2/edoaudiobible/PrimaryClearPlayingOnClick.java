/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is pressed, since the
 * button index is ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class PrimaryClearPlayingOnClick
    implements android.content.DialogInterface.OnClickListener
{

    PrimaryClearPlayingOnClick(Audio26795 audio26795)
    {
        audio = audio26795;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio26795 audio;
}

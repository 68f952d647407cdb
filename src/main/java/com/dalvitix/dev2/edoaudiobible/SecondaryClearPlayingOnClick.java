/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is pressed, since the
 * button index is ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class SecondaryClearPlayingOnClick
    implements android.content.DialogInterface.OnClickListener
{

    SecondaryClearPlayingOnClick(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio26796 audio;
}

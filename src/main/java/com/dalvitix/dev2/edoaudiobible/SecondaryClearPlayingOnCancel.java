/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, as
 * the matching click handler does.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class SecondaryClearPlayingOnCancel
    implements android.content.DialogInterface.OnCancelListener
{

    SecondaryClearPlayingOnCancel(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio26796 audio;
}

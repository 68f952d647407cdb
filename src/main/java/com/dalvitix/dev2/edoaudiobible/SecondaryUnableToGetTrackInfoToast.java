/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; the track info
 * fields and the pending request are left unchanged.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class SecondaryUnableToGetTrackInfoToast
    implements Runnable
{

    SecondaryUnableToGetTrackInfoToast(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio26796 audio;
}

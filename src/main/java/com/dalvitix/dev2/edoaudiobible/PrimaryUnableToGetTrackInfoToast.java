/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; the track info
 * fields are left unchanged.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class PrimaryUnableToGetTrackInfoToast
    implements Runnable
{

    PrimaryUnableToGetTrackInfoToast(Audio26795 audio26795)
    {
        audio = audio26795;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio26795 audio;
}

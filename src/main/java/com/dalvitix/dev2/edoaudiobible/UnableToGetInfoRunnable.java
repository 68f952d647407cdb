/*
 * Reports on its Audio26775 that track info could not be fetched, using the
 * unable_to_get_track_info string resource as the toast text.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class UnableToGetInfoRunnable
    implements Runnable
{
    final Audio26775 audio;

    UnableToGetInfoRunnable(Audio26775 audio1)
    {
        audio = audio1;
    }

    public final void run()
    {
        audio.removeDialog(3);
        // Closes dialog 3 and shows a long toast.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

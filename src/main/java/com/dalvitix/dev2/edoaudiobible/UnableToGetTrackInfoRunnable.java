/*
 * Removes dialog 3 and shows the unable_to_get_track_info text as a long toast, using audio as the
 * Toast context.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable
{
final Audio26800 audio;

UnableToGetTrackInfoRunnable(Audio26800 audio)
{
this.audio = audio;
}

	@Override
	public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

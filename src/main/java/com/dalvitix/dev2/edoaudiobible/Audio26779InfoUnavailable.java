/*
 * Runnable that tells the user that track info could not be obtained, using a long toast on the
 * Audio26779 screen.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class Audio26779InfoUnavailable
	implements Runnable
{
	Audio26779InfoUnavailable(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		// Dialog 3 is closed first.
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audio26779 audio;
}
